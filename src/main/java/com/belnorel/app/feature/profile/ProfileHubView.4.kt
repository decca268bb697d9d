package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.LocalAppContentIsActive
import com.belnorel.app.shared.pullStretchScene
import com.belnorel.app.shared.rememberReduceMotion
import java.time.LocalDateTime

@Composable
private fun SceneBlock(
    width: Dp,
    height: Dp,
    stretch: () -> Float,
    profiles: List<HomeProfile>,
    featured: List<HomeProfile>,
    members: List<FamilyArchiveScene.Member>,
    bonds: List<FamilyArchiveScene.Bond>,
    climate: FamilyArchiveScene.Climate,
    profile: HomeProfile,
    time: LocalDateTime,
    onSelectName: (String) -> Unit,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onShare: () -> Unit,
) {
    // The scene animates only while the app content is active and the
    // system does not ask for reduced motion.
    val active = LocalAppContentIsActive.current && !rememberReduceMotion()
    // The outer box keeps the fixed size, and only the inner box stretches.
    Box(modifier = Modifier.size(width, height), contentAlignment = Alignment.TopStart) {
        // pull-to-stretch: the whole scene grows as a unit.
        Box(
            modifier = Modifier
                .size(width, height)
                .pullStretchScene(height, stretch),
            contentAlignment = Alignment.TopStart,
        ) {
            // Receives the same active flag, so its animation stops with the rest.
            FamilyArchiveSceneView(
                members = members,
                bonds = bonds,
                width = width,
                height = height,
                climate = climate,
                onSelectName = onSelectName,
                onOpen = onOpen,
                time = time,
                isActive = active,
            )
            // Drawn after the scene, so it lies on top and stretches with it. The top 58% stays
            // clear, then it fades to paperDeep so the caption stays readable. For a 400dp height:
            // clear to 232dp, 55% alpha at 312dp, opaque at 400dp.
            Box(
                modifier = Modifier
                    .size(width, height)
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.0f to Color.Transparent,
                                0.58f to Color.Transparent,
                                0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                                1.0f to BiographyStyle.paperDeep,
                            ),
                        ),
                    ),
            )
        }
        // Sits outside the stretched box, so the caption keeps its size and stays pinned
        // bottom-start with 24dp sides and 14dp bottom inset.
        SceneCaption(
            profiles = profiles,
            featured = featured,
            profile = profile,
            onEdit = onEdit,
            onShare = onShare,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 24.dp)
                .padding(bottom = 14.dp),
        )
    }
}

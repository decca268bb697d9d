/*
 * Draws the pair scene at the top of the match page. SceneBlock stacks a pull-stretched scene
 * layer, a bottom gradient fade and a caption aligned to the bottom. It shows
 * RelationshipPairSceneView when a book exists, otherwise an empty family scene, and picks the
 * caption from the book, the phase and the mode. RelationshipPairSceneView turns the book into two
 * scene members, one bond between them and a climate, each remembered per book, then passes them
 * to FamilyArchiveSceneView.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.profile.FamilyArchiveSceneView
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.shared.pullStretchScene
import java.time.LocalDateTime

/**
 * The pair scene at the top of the match page: the two people's figures joined by the book's bond,
 * their name tags and the partner switch; while loading, failed or without a book, a line and the
 * matching action instead.
 */
@Composable
internal fun SceneBlock(
    pageWidth: Float,
    sceneHeight: Float,
    pullDp: () -> Float,
    book: RelationshipPairBook?,
    phase: RelationshipPairViewModel.Phase,
    mode: RelationshipPairViewModel.Mode,
    profile: HomeProfile,
    partner: HomeProfile?,
    copy: TodayCopy,
    focus: RelationshipPairFocus?,
    canSwitchPartner: Boolean,
    canOpenBios: Boolean,
    onOpenBiography: (HomeProfile) -> Unit,
    onCreateProfile: () -> Unit,
    onSwitchPartner: () -> Unit,
    onRetry: () -> Unit,
) {
    // pageWidth and sceneHeight arrive as plain dp numbers and are wrapped into Dp here.
    val width = pageWidth.dp
    val height = sceneHeight.dp
    // The pull is multiplied by this density, so a 10dp pull at density 3.0 passes 30 to
    // pullStretchScene.
    val density = LocalDensity.current.density
    // Only the inner box carries the stretch modifier, so the caption, a sibling in this outer
    // box, keeps its place at the bottom centre.
    Box(Modifier.size(width, height), contentAlignment = Alignment.BottomCenter) {
        Box(Modifier.size(width, height).pullStretchScene(height) { pullDp() * density }) {
            // Without a book, an empty scene with no members or bonds still provides the backdrop.
            book?.let { RelationshipPairSceneView(it, pageWidth, sceneHeight) }
                ?: FamilyArchiveSceneView(members = emptyList(), bonds = emptyList(), width = width, height = height)
            // The overlay stays transparent over the top 60% of the scene, then fades to paperDeep
            // at the bottom edge, under the caption.
            Box(
                Modifier.size(width, height).background(
                    Brush.verticalGradient(0.6f to Color.Transparent, 1f to BiographyStyle.paperDeep),
                ),
            )
        }
        val modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 14.dp)
        // Order matters: a present book wins over a Failed phase, and Failed wins over Empty mode.
        // Every other case shows the loading line with no button and a no-op action.
        when {
            book != null -> SceneCaption(
                book = book,
                copy = copy,
                enabled = canOpenBios,
                showSwap = canSwitchPartner,
                onPersonClick = { index -> (if (index == 0) profile else partner)?.let(onOpenBiography) },
                onSwap = onSwitchPartner,
                modifier = modifier,
            )
            // Failed shows its own message with a retry button that calls onRetry.
            phase is RelationshipPairViewModel.Phase.Failed -> SceneNotice(phase.message, "再试一次", onRetry, modifier)
            mode == RelationshipPairViewModel.Mode.Empty -> SceneNotice("再建一位家人的档案，就能看你们合不合。", "加一位", onCreateProfile, modifier)
            else -> SceneNotice("正在合两个人的日子…", null, {}, modifier)
        }
    }
}

/**
 * Renders a centred line and, when action is non-null, a seal button under it. With a null action,
 * onAction is never used.
 */
@Composable
private fun SceneNotice(text: String, action: String?, onAction: () -> Unit, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = BiographyStyle.ink2, style = TodayType.serif(14f))
        action?.let { BiographySealButton(it, onClick = onAction) }
    }
}

/**
 * The pair drawn as two figures of the family scene joined by the book's bond (closeness, bridge,
 * gorge, fog, tone), under a sky coloured by the book's element shares.
 */
@Composable
internal fun RelationshipPairSceneView(
    book: RelationshipPairBook,
    width: Float,
    height: Float,
    modifier: Modifier = Modifier,
    interactive: Boolean = true,
) {
    // The time is captured once per book, so recompositions reuse it and a new book takes a fresh
    // one.
    val now = remember(book) { LocalDateTime.now() }
    val members = remember(book) {
        // Person a gets index 0, id "a" and the anchor flag, and person b gets id "b". The bond
        // below refers to the members by these ids.
        listOf(book.a, book.b).mapIndexed { i, person ->
            FamilyArchiveScene.Member(
                id = if (i == 0) "a" else "b",
                name = person.name,
                style = BiographyFigureStyle.forDayMaster(person.dayMaster),
                role = null,
                isAnchor = i == 0,
                level = person.level,
            )
        }
    }
    val bonds = remember(book) {
        // A single bond links a to b and carries every scene value from the book.
        listOf(FamilyArchiveScene.Bond("a", "b", book.scene.closeness, book.scene.bridge, book.scene.gorge, book.scene.fog, RelationshipPairTone(book.scene.tone)))
    }
    val climate = remember(book) {
        // Percents become fractions by matching element names exactly, so 35 becomes 0.35. Any
        // element missing from the list falls back to 0.2. If a name appears twice, associate
        // keeps the last one.
        val shares = book.scene.elements.associate { it.name to it.percent / 100.0 }
        FamilyArchiveScene.Climate(shares["木"] ?: 0.2, shares["火"] ?: 0.2, shares["土"] ?: 0.2, shares["金"] ?: 0.2, shares["水"] ?: 0.2)
    }
    // interactive controls only whether the scene is animated.
    FamilyArchiveSceneView(
        members = members,
        bonds = bonds,
        width = width.dp,
        height = height.dp,
        modifier = modifier,
        climate = climate,
        time = now,
        animated = interactive,
    )
}

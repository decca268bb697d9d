/*
 * Builds the scrolling archive page in two stacked parts. The first is a scene block sized by page
 * width and scene height. Below it, a deep-paper column holds the paper section and then the tail.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.shared.TopPullStretchState
import java.time.LocalDateTime

@Composable
internal fun ColumnScope.ScrollColumnContent(
    ctx: FamilyArchiveCtx,
    pageW: Dp,
    sceneH: Dp,
    pullStretch: TopPullStretchState,
    sceneMembers: List<FamilyArchiveScene.Member>,
    sceneBonds: List<FamilyArchiveScene.Bond>,
    climate: FamilyArchiveScene.Climate,
    now: LocalDateTime,
) {
    SceneBlock(
        ctx = ctx,
        pageW = pageW,
        sceneH = sceneH,
        pullPx = { pullStretch.pullPx },
        members = sceneMembers,
        bonds = sceneBonds,
        climate = climate,
        now = now,
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep)
            .padding(bottom = 56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Paper(ctx = ctx, pageW = pageW)
        // Only the tail gets the 24 dp horizontal inset. Paper is placed with no extra padding.
        Box(modifier = Modifier.padding(horizontal = 24.dp)) { Tail() }
    }
}

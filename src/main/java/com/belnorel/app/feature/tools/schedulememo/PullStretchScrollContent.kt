/*
 * Builds the scrolling body of the schedule memo page as a column-scoped composable. A scene block
 * that reacts to the top pull stretch comes first, followed by a paper-coloured column holding the
 * memo paper and a closing disclaimer. The scene's top inset is the safe-area top plus 34 dp, so a
 * 24 dp safe top gives 58 dp. Heights reach the scene as raw dp floats via value.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.TopPullStretchState

internal fun PullStretchScrollContent(
    ctx: ScheduleMemoPageContext,
    pageW: Dp,
    sceneH: Dp,
    safeTop: Dp,
    pullStretch: TopPullStretchState,
    book: SchedulePickBook?,
    copy: TodayCopy,
): @Composable ColumnScope.() -> Unit = {
    val topInset: Dp = safeTop + 34.dp
    // Reads the pull distance lazily so the scene follows the stretch without recomposing.
    val pullPx: () -> Float = remember(pullStretch) { { pullStretch.pullPx } }
    SceneBlock(
        ctx = ctx,
        width = pageW,
        heightDp = sceneH.value,
        topInset = topInset.value,
        pullPx = pullPx
    )
    Column(
        modifier = Modifier.fillMaxWidth().background(color = BiographyStyle.paperDeep).padding(bottom = 56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The paper takes the full page width, and a null book is passed on unchanged.
        Paper(ctx = ctx, book = book, f = pageW)
        // The disclaimer is looked up in copy by key, with the built-in sentence passed alongside
        // it.
        Tail(
            text = copy.t(
                "disclaimer",
                "择期备忘只是把传统历书与你的八字讲成人话，挑日子时有个参考；日子最终看你和家里人的安排。"
            )
        )
    }
}

/*
 * Scrolls the season screen so the section matching the view model's pending lifestyle anchor sits
 * just below the top inset and app bar, after waiting for layout to settle.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.season.SeasonLifestyleAnchor
import com.belnorel.app.feature.season.SeasonViewModel
import java.util.HashMap
import kotlin.math.max
import kotlinx.coroutines.flow.first

internal suspend fun scrollToLifestyleAnchor(
    viewModel: SeasonViewModel,
    anchors: HashMap<String, LayoutCoordinates>,
    density: Density,
    scroll: ScrollState,
    scope: BoxWithConstraintsScope,
    insets: SafeInsets,
) {
    val k = when (viewModel.takePendingLifestyleAnchor()) {
        // Top leaves the scroll position unchanged.
        SeasonLifestyleAnchor.Top -> return
        SeasonLifestyleAnchor.Dish -> "season-dish"
        SeasonLifestyleAnchor.Doing -> "season-do"
        SeasonLifestyleAnchor.Strip -> "season-strip"
    }
    // Wait until the content is scrollable and both anchors are laid out.
    snapshotFlow {
        // A maxValue of zero or less means there is no scroll range yet, so keep waiting.
        if (scroll.maxValue <= 0) return@snapshotFlow false
        val target = anchors[k]?.isAttached == true
        val top = anchors["season-top"]?.isAttached == true
        target && top
    }.first { it }
    val target = anchors[k] ?: return
    val top = anchors["season-top"] ?: return
    // Vertical offset of the target, measured in the top anchor's coordinates.
    val y = top.localPositionOf(target, Offset.Zero).y
    val toolbarH = target.size.height.toFloat()
    val viewportH = with(density) { (scope.maxHeight - insets.bottom).toPx() }
    val ph = with(density) { (insets.top + AppTopBarMetrics.height + 14.dp).toPx() }
    // Guards the division below against a zero or negative viewport height.
    val denom = max(viewportH, 1f)
    // Example: y=1200, ph=200, viewportH=2000, toolbarH=100 gives 1200 - 0.1*1900 = 1010.
    val ry = (y - ph / denom * (viewportH - toolbarH)).toInt()
    // A target near the top yields a negative offset, which is clamped to zero.
    scroll.scrollTo(ry.coerceAtLeast(0))
}

/*
 * Draws one selectable slip for a wish-oracle method, styled by whether the shared state's current
 * method equals this slip's method. Tapping the slip logs an analytics click and asks the state to
 * select its method, so each slip that reads the same state restyles on the next recomposition.
 * The selected slip springs upward, gets a stronger shadow, a cream fill, a vermilion border and
 * dot, and darker text. The method name is stacked vertically, one character per row.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable

/**
 * slipWidth is a plain Float read as dp; it sets the slip's width and its corner radii.
 */
@Composable
internal fun Slip(state: WishOracleState, method: WishOracleMethod, slipWidth: Float) {
    val selected = state.method == method
    // The first two corner radii are half the width, so the slip is rounded into an arch on those
    // corners, while the other two stay at 5dp; for example, slipWidth 40 gives radii of 20, 20, 5
    // and 5dp.
    val shape = ContinuousRoundedRectShape(Dp(slipWidth * 0.5f), Dp(slipWidth * 0.5f), Dp(5f), Dp(5f))
    // A negative y offset moves the slip up, so the selected slip rises by 8dp, and the spring
    // animates between 0 and -8dp whenever the selection changes.
    val lift by animateDpAsState(
        targetValue = Dp(if (selected) -8f else 0f),
        animationSpec = SwiftUIAnimation.spring(0.36f, 0.8f),
        label = "slipLift",
    )
    // The offset comes before the width, shadow, background, border and click modifiers, so the
    // shadow, fill and tap area all rise with the slip; the unbounded bottom-aligned height lets
    // the slip keep its natural height.
    val modifier = Modifier
        .wrapContentHeight(Alignment.Bottom, unbounded = true)
        .offset(y = lift)
        .width(Dp(slipWidth))
        .iosShadow(
            color = hex("2B2A52", if (selected) 0.1f else 0.03f),
            radius = Dp(if (selected) 10f else 3f),
            y = Dp(if (selected) 6f else 2f),
            shape = shape,
        )
        .background(if (selected) hex("FBF8F1") else BiographyStyle.paper.copy(alpha = 0.7f), shape)
        .border(
            width = if (selected) Dp(1f) else Dp(0.7f),
            color = if (selected) BiographyStyle.vermilion.copy(alpha = 0.45f) else BiographyStyle.hair,
            shape = shape,
        )
        .semantics(mergeDescendants = true) {
            // Merged semantics let a screen reader announce the full name once, rather than
            // reading each character in its own row.
            contentDescription = ChineseScript.display(method.rawValue)
            this.selected = selected
        }
        .plainClickable {
            Analytics.click("slip_select_method")
            state.selectMethod(method)
        }
    // The outer column stacks the dot above the characters, and both are centred horizontally.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .size(6.dp)
                .background(if (selected) BiographyStyle.vermilion else BiographyStyle.hair, CircleShape),
        )
        Column(
            modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One character per row: the method name is written vertically
            method.rawValue.forEach { ch ->
                Box(modifier = Modifier.height(16.dp), contentAlignment = Alignment.Center) {
                    // Each character sits in a 16dp row, with 3dp spacing between rows; for
                    // example, a three-character name takes 3×16 + 2×3 = 54dp, plus 20dp of
                    // padding.
                    Text(
                        text = ch.toString(),
                        style = TodayType.serif(13f, selected),
                        color = if (selected) BiographyStyle.ink else BiographyStyle.ink2,
                        modifier = Modifier.wrapContentHeight(unbounded = true),
                    )
                }
            }
        }
    }
}

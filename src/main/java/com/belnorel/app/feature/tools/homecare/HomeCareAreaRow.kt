/*
 * Draws a full-width strip of equal-width pill chips, one for each HomeCareArea entry in
 * declaration order, and reports taps through onSelect without holding any selection state itself.
 * The caller owns both the selected area and the lights map. Fill, text and border colours animate
 * between the selected and unselected looks, and the instant flag shrinks those animations to zero
 * length. Each chip logs an analytics click before it calls onSelect, and it exposes one merged
 * accessibility node with a description and a selected flag.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.ShrinkText

// Row of home-care area chips, one per area; a small dot marks areas with a recent record.
@Composable
internal fun HomeCareAreaRow(
    area: HomeCareArea,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    instant: Boolean,
    onSelect: (HomeCareArea) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Looping over the enum entries rather than the map keys makes every area appear, even one
        // with no entry in lights.
        for (areaCandidate in HomeCareArea.entries) {
            val selectedTab = areaCandidate == area
            // A missing key counts as None, so any other light value marks the area as recently
            // recorded and shows the dot.
            val light = lights[areaCandidate] ?: HomeCareRoomLight.None
            val hasRecentRecord = light != HomeCareRoomLight.None
            // One spec drives all three colour animations: with instant true a new area repaints
            // at once, otherwise each colour eases over 220 ms.
            val colorSpec: AnimationSpec<Color> =
                if (instant) {
                    tween(durationMillis = 0)
                } else {
                    tween(durationMillis = 220, easing = easeInOut)
                }
            val targetFill = if (selectedTab) {
                BiographyStyle.ink.copy(alpha = 0.88f)
            } else {
                BiographyStyle.paper
            }
            // These calls sit inside the loop, so their state is tied to each call's position; the
            // fixed entry count and order keep each animation attached to the same chip across
            // recompositions.
            val animatedFill by animateColorAsState(
                targetValue = targetFill,
                animationSpec = colorSpec,
                label = "homeCareChipFill",
            )
            val animatedText by animateColorAsState(
                targetValue = if (selectedTab) BiographyStyle.paper else BiographyStyle.ink2,
                animationSpec = colorSpec,
                label = "homeCareChipText",
            )
            // The selected chip's border fades to transparent, so only its dark fill outlines it.
            val animatedHair by animateColorAsState(
                targetValue = if (selectedTab) Color.Transparent else BiographyStyle.hair,
                animationSpec = colorSpec,
                label = "homeCareChipHair",
            )
            // weight(1f) gives every chip an equal share of the width that remains after the 6 dp
            // gaps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp)
                    .background(animatedFill, CircleShape)
                    .border(0.6.dp, animatedHair, CircleShape)
                    .plainClickable {
                        // The click is logged and onSelect is called even when the tapped chip is
                        // already selected.
                        Analytics.click("area_row_select")
                        onSelect(areaCandidate)
                    }
                    .semantics(mergeDescendants = true) {
                        // The suffix is appended only when the dot is shown, and the whole string
                        // then goes through ChineseScript.display.
                        contentDescription = ChineseScript.display(
                            areaCandidate.title + if (hasRecentRecord) "，近日照看过" else "",
                        )
                        selected = selectedTab
                    },
                contentAlignment = Alignment.Center,
            ) {
                ShrinkText(
                    text = areaCandidate.title,
                    style = TodayType.serifFixed(13f, selectedTab),
                    color = animatedText,
                    minScale = 0.8f,
                    align = TextAlign.Center,
                )
                // The dot is pinned to the chip's top-end corner and pulled 3 dp inward and 1 dp
                // down, and its paperDeep ring keeps it distinct on both the selected and
                // unselected fills.
                if (hasRecentRecord) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = (-3).dp, y = 1.dp)
                            .size(6.dp)
                            .background(hex("E3A64A"), CircleShape)
                            .border(1.dp, BiographyStyle.paperDeep, CircleShape),
                    )
                }
            }
        }
    }
}

/*
 * Renders a collapsible section whose header toggles `state.showsArchives`, and that one flag
 * drives the header label, the chevron angle and whether the body is shown. When open, the body
 * shows a fixed note and then one row per pair in `archives`: a narrow fixed-width label and a
 * text that fills the rest of the row.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.shared.SFSymbolIcon

// The archives fold section of the oracle page: a collapsible header with a chevron
// and an animated list of archived entries.
@Composable
internal fun ArchivesFold(state: WishOracleState, archives: List<Pair<String, String>>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth()) {
        // 收起原载 / 翻看原载 header with a rotating chevron
        val chevronAngle by animateFloatAsState(
            targetValue = if (state.showsArchives) 180f else 0f,
            animationSpec = SwiftUIAnimation.spring(response = 0.36f, dampingFraction = 0.86f),
            label = "archivesChevron")
        // The whole row is the tap target, so tapping either the label or the chevron toggles the
        // section.
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.plainClickable {
// Logged before the flip with the same event name in both directions, so the event alone does not
// record whether the section opened or closed.
Analytics.click("archives_fold_shows_archives_toggle")
                    // Flipping the flag retargets the chevron animation and the visibility
                    // transition on the next composition.
                    state.showsArchives = !state.showsArchives
                }) {
            Text(if (state.showsArchives) "收起原载" else "翻看原载", color = BiographyStyle.ink2, style = TodayType.serif(13f, bold = true))
            // At 0° the chevron points down; when open it turns to 180° and points up, using the
            // same spring settings as the expand and shrink so both motions stay in step.
            SFSymbolIcon("chevron.down", size = 10.dp, tint = BiographyStyle.ink2, fontWeight = FontWeight.SemiBold, modifier = Modifier.rotate(chevronAngle))
        }
        // 旧签本体(收起态直接不渲染,不留空位 / 抽屉视觉)
        AnimatedVisibility(visible = state.showsArchives,
            enter = expandVertically(SwiftUIAnimation.spring(response = 0.36f, dampingFraction = 0.86f)) + fadeIn(tween(200, 140)),
            exit = shrinkVertically(SwiftUIAnimation.spring(response = 0.36f, dampingFraction = 0.86f)) + ExitTransition.None) {
            // On enter the fade runs 200 ms after a 140 ms delay, so the text appears once the
            // expansion has started; on exit there is no fade, only the shrink.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // This note is always shown first, so an empty `archives` list still shows it with
                // no rows after it.
                Text("旧签谱按事业、关系、财务、身心各写了一句。这是书上的原话，语气是旧的，只当资料看，不是对你的判断。",
                    color = BiographyStyle.ink3, style = TodayType.serif(12f).withLineSpacing(3f))
                // Rows appear in list order; duplicate pairs are each rendered.
                for (pair in archives) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // `alignByBaseline` lines up the first baselines of the 12 sp label and
                        // the 13 sp text, overriding the row's top alignment; the fixed 30 dp
                        // width keeps every second column starting at the same x.
                        Text(pair.first, color = BiographyStyle.ink2, style = TodayType.serifFixed(12f, bold = true),
                            modifier = Modifier.alignByBaseline().width(30.dp))
                        // `weight(1f)` gives this text all the width left after the label and
                        // spacing, so long text wraps here instead of pushing the label.
                        Text(pair.second, color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f),
                            modifier = Modifier.alignByBaseline().weight(1f))
                    }
                }
            }
        }
    }
}

package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.support.BiographyCinnabarPill
import com.belnorel.app.shared.SFSymbolIcon

import java.time.Instant

/**
 * Shared by the scheduling pill and the done toggle so both share one minimum width.
 */
val PairPillMinWidth = 124.dp

@Composable
private fun ActionSheet(env: PairPaperEnv, action: RelationshipPairBook.Action) {
    val book = env.book
    // Read once so the background, icon, label and spoken description always agree on the same
    // state.
    val actionDone = env.actionDone

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, env.cp("secAction", "这周一起做一件事")) {
            // The scheduling pill is shown only for a real book outside preview, so demo and
            // preview screens never open the schedule memo. It seeds the memo with the current
            // instant and this action's text.
            if (!book.isDemo && !env.profile.isPreview) {
                BiographyCinnabarPill(
                    "定个日子",
                    "calendar",
                    { env.onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(Instant.now(), action.doText)) },
                    accessibilityLabel = "定个日子一起做，进择期备忘",
                    preferredWidth = PairPillMinWidth,
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Gentle {
                PairText(
                    action.doText,
                    20f,
                    BiographyStyle.ink,
                    bold = true,
                    lineSpacing = 5f,
                )
            }
            Gentle {
                PairText(
                    action.why,
                    14f,
                    BiographyStyle.ink2,
                    lineSpacing = 4f,
                )
            }
        }

        // The done toggle is hidden only for demo books, so preview profiles still see it even
        // though they lack the scheduling pill.
        if (!book.isDemo) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(
                    modifier = Modifier
                        .pressable { Analytics.click("action_sheet_toggle_action_done"); env.onToggleActionDone() }
                        .background(
                            if (actionDone) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft,
                            ContinuousRoundedRectShape(12.dp),
                        )
                        .padding(horizontal = 11.dp)
                        .widthIn(min = PairPillMinWidth)
                        .height(32.dp)
                        .semantics {
                            role = Role.Button
                            // The spoken label follows the state and, once done, tells the user
                            // that tapping again undoes it.
                            contentDescription = ChineseScript.display(if (actionDone) "已记下这周做到了，再点取消" else "记下这周做到了")
                        },
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon and label share one color that flips with the done state
                    val contentColor = if (actionDone) hex("FFF3E6") else BiographyStyle.vermilion
                    SFSymbolIcon(
                        if (actionDone) "checkmark.seal.fill" else "seal",
                        size = 13.dp,
                        tint = contentColor,
                        weight = FontWeight.SemiBold,
                    )
                    PairText(
                        if (actionDone) env.cp("btnDoneOn", "已做到") else env.cp("btnDone", "做到了"),
                        13f,
                        contentColor,
                        bold = true,
                        semibold = true,
                        maxLines = 1,
                    )
                }
                // The weighted spacer takes the leftover width, keeping the toggle at the start at
                // its own width.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

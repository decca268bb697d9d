/*
 * Three private composables draw parts of the today-reference page from TodayReferenceViewModel
 * and TodayReferencePageState and keep no state of their own. The top bar's contentAlpha both
 * fades its title and gates whether its controls respond.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.TopBarProfileChip

// This file holds a part of the top-level declarations of the today-reference view:
// the placeholder body, the footer disclaimer and the top bar.

@Composable
private fun PlaceholderBody(model: TodayReferenceViewModel) {
    // Text appears only in the Loading and Idle phases. Every other phase renders nothing here.
    if (model.phase == TodayReferenceViewModel.Phase.Loading || model.phase == TodayReferenceViewModel.Phase.Idle) {
        Text(
            text = "元气在翻今天这一页",
            style = TodayType.serif(15f),
            color = BiographyStyle.ink2,
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 18.dp),
        )
    }
}

@Composable
private fun Tail(state: TodayReferencePageState) {
    // The text is looked up in state.cp under the key "disclaimer", with an inline fallback.
    // ShrinkText may scale the 11sp style down to 75%, about 8.25sp. The colour multiplies ink3's
    // own alpha by 0.8, so 0.5 becomes 0.4.
    ShrinkText(
        text = state.cp.t("disclaimer", "今日心情只是把传统历法与命理讲成人话，供安排一天时参考，不构成预测或建议。"),
        style = TodayType.serif(11f),
        color = BiographyStyle.ink3.copy(alpha = BiographyStyle.ink3.alpha * 0.8f),
        minScale = 0.75f,
        modifier = Modifier.padding(top = 36.dp),
    )
}

@Composable
private fun TopBar(state: TodayReferencePageState, contentAlpha: Float, topInset: Dp, showProfileChip: Boolean, onSwitchProfile: () -> Unit, onDismiss: () -> Unit) {
    // topInset is applied before the fixed height, so the bar sits below the inset rather than
    // inside it.
    Row(
        modifier = Modifier
            .padding(top = topInset)
            .fillMaxWidth()
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button is enabled only when contentAlpha is above 0.5, so it stays off at exactly
        // 0.5. The click is logged before onDismiss runs.
        InkTopBarBackButton(enabled = contentAlpha > 0.5f, onClick = {
            Analytics.click("top_bar_dismiss")
            onDismiss()
        })
        Text(
            text = "今日心情",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.alpha(contentAlpha),
        )
        // This weighted spacer pushes the profile chip to the trailing edge.
        Box(Modifier.weight(1f))
        // showProfileChip sets visibility, and enabled uses the same 0.5 threshold as the back
        // button.
        TopBarProfileChip(
            profile = ReferenceTopBarProfile(state.profile),
            visible = showProfileChip,
            enabled = contentAlpha > 0.5f,
            switchContentDescription = "换一个人看今天",
            onCreate = state.onCreateProfile,
            onSwitch = onSwitchProfile,
        )
    }
}

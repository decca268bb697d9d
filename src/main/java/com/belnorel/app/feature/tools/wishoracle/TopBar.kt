/*
 * Builds the wish-oracle screen's footer note and its top bar. The bar is a row holding a back
 * button, a title and a profile chip. The caller's step value sets both the title's opacity and
 * when the back button turns dark. The profile chip gets a remembered snapshot of the profile, and
 * picker state and profile creation pass straight through to it.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.TopBarProfileChip

/** 页尾说明文字。 */
@Composable
internal fun Tail(modifier: Modifier = Modifier) {
    // The note says the old methods only sort thoughts and do not predict outcomes. Text longer
    // than two lines is cut off without an ellipsis, and the 36dp top padding is added after the
    // caller's modifier.
    Text(
        "签、卦、杯都是旧法子，用来整理心思、排一个先后，不预测结果，也不替代医疗、法律与投资判断。",
        color = BiographyStyle.ink3.copy(alpha = 0.8f),
        style = TodayType.serif(11f),
        overflow = TextOverflow.Clip,
        maxLines = 2,
        modifier = modifier.padding(top = 36.dp),
    )
}

/** 顶栏：左返回、中标题、右换人。 */
@Composable
internal fun TopBar(
    profile: HomeProfile,
    step: Float,
    insetTop: Dp,
    isPickerPresented: Boolean,
    onToggle: () -> Unit,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    // Step is used unchanged as the title's alpha. At 0 the title is invisible and at 1 it is
    // fully shown.
    val alpha = step
    // Keyed on these three fields only, so changes to other profile fields keep the earlier
    // snapshot.
    val topBarProfile = remember(profile.id, profile.name, profile.isPreview) {
        WishOracleTopBarProfile(profile.id, profile.name, profile.isPreview)
    }
    // insetTop is added as top padding, so the bar sits below the status area at its fixed height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = insetTop)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .height(AppTopBarMetrics.height),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The click is logged before onDismiss runs; dark styling starts once alpha passes 0.5 (0.6
        // is dark, 0.5 is not).
        InkTopBarBackButton(
            onClick = {
                Analytics.click("top_bar_dismiss")
                onDismiss()
            },
            countsAsDark = alpha > 0.5f,
        )
        // Alpha only changes drawing, so a faded title still keeps its width in the row.
        Text("心事问签", color = BiographyStyle.ink, style = TodayType.serif(17f, true), modifier = Modifier.alpha(alpha))
        // The weighted spacer takes the leftover width, which pushes the chip to the row's end.
        Spacer(Modifier.weight(1f))
        // The chip's chevron follows whether the profile picker is open.
        TopBarProfileChip(profile = topBarProfile, expanded = isPickerPresented, onCreateProfile = onCreateProfile, onToggle = onToggle, label = "换一个人来问")
    }
}

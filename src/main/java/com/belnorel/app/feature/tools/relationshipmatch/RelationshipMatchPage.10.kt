package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton

@Composable
fun PairTail(copy: TodayCopy, topPadding: Dp = 36.dp) {
    BiographyGentle(Modifier.padding(top = topPadding)) {
        Text(
            copy.t(
                "disclaimer",
                "关系合盘只是把两份生辰讲成一幅画，亲人、朋友、同事、伙伴都可以看；供相处时参考，不判断关系好坏，也不预测结果。",
            ),
            color = BiographyStyle.ink3.copy(alpha = 0.8f),
            style = TodayType.serif(11f).withLineSpacing(3f),
        )
    }
}


@Composable
private fun PairTopBar(
    profile: HomeProfile,
    alpha: Float,
    topPadding: Dp,
    onBack: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    // Top padding comes before height, so the bar's total height is topPadding plus
    // AppTopBarMetrics.height: with a 24.dp inset and a 56.dp bar, that is 80.dp.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = topPadding)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons switch their scrim at the same alpha threshold, 0.5, so they change
        // together as the title fades in.
        InkTopBarBackButton(
            onClick = {
                Analytics.click("top_bar_dismiss")
                onBack()
            },
            showScrim = alpha > 0.5f,
        )
        Text(
            "关系合盘",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(alpha),
        )
        // The weighted spacer takes all leftover width, so the create-profile capsule sits at the
        // trailing edge even when it is the only item after the title.
        Spacer(Modifier.weight(1f))
        // Only preview profiles get the button for creating their own profile.
        if (profile.isPreview) {
            InkTopBarCapsuleButton(
                text = "建一份自己的档案",
                onClick = {
                    Analytics.click("top_bar_create_profile")
                    onCreateProfile()
                },
                showScrim = alpha > 0.5f,
            ) {
            }
        }
    }
}

package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.season.SeasonTopBarProfile
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.TopBarProfileChip

// ── 容器 ──────────────────────────────────────────────────────

/** 表单容器：阴影 + 纸色背景 + 细白描边 + 连续圆角，内容变化时带弹簧动画 */
@Composable
fun ScheduleSheet(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Order matters here. The shadow comes before the background so it shows outside the paper.
    // animateContentSize comes before padding, so the spring animates the full size including the
    // 18dp inset.
    Column(
        modifier.fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .animateContentSize(SwiftUIAnimation.spring(0.36f, 0.86f))
            .padding(horizontal = 18.dp)
            .padding(top = 18.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

// ── 章标题 ────────────────────────────────────────────────────

@Composable
fun Kicker(title: String, number: Int) {
    BiographyKicker(number, 5, title, false)
}

@Composable
fun Hairline() {
    Box(
        Modifier
            .fillMaxWidth().height(0.7.dp)
            .background(BiographyStyle.hair)
    )
}

@Composable
internal fun Tail(text: String) {
    ShrinkText(
        text,
        TodayType.serif(11f),
        BiographyStyle.ink3.copy(alpha = 0.8f),
        Modifier.padding(horizontal = 24.dp).padding(top = 36.dp),
        0.7f,
    )
}

// ── TopBar ────────────────────────────────────────────────────

@Composable
internal fun TopBar(
    context: ScheduleMemoPageContext,
    showsSwitcher: Boolean,
    onSwitch: () -> Unit,
    onBack: () -> Unit,
    topInset: Dp,
) {
    // scrimStep sets the title's opacity directly. Past 0.5 it also outlines the back button and
    // shows the switch icon, so both change at the same threshold.
    val scrim = context.state.scrimStep
    // Keyed on context.profile, so the wrapper is rebuilt only when the profile changes and not on
    // every scrim step.
    val profile = remember(context.profile) { SeasonTopBarProfile(context.profile) }
    Row(
        Modifier
            .fillMaxWidth().padding(top = topInset)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding).height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Remembered per onBack, so the button keeps the same lambda across recompositions. The
        // click is logged before navigating back.
        val onDismissTap = remember(onBack) { { Analytics.click("top_bar_dismiss"); onBack() } }
        InkTopBarBackButton(onClick = onDismissTap, outlined = scrim > 0.5f)
        Text("择期备忘", color = BiographyStyle.ink, style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(scrim))
        // This weighted spacer pushes the profile chip to the trailing edge.
        Box(Modifier.weight(1f))
        TopBarProfileChip(
            profile, showsSwitcher,
            context.onCreateProfile, onSwitch,
            showsSwitchIcon = scrim > 0.5f,
            switchContentDescription = "换一个人挑日子",
        )
    }
}

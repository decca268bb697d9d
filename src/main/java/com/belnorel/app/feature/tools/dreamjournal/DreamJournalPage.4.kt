package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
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
import java.time.Instant
import java.time.ZoneId
import kotlin.math.max

private fun dateBlockContentGlowStyle(
    shadow: Shadow,
    textStyle: TextStyle,
) = textStyle.copy(shadow = shadow)

/**
 * Example: 8dp at density 2 gives 16px, sigma 8, blur (8 - 0.5) / 0.57735 ≈ 12.99. Radii whose
 * pixel half is under 0.5 clamp to 0.
 */
internal fun dreamTextShadow(
    color: Color,
    radiusDp: Float,
    density: Float,
): Shadow =
    Shadow(
        color = color,
        offset = Offset.Zero,
        // Half the radius in pixels taken as the blur sigma, converted back to a blur radius.
        blurRadius = max(0f, (radiusDp * density / 2f - 0.5f) / 0.57735f),
    )

/**
 * The date is read in the given zone, so one instant can give different days in different zones.
 * Numbers are not zero-padded: month 3, day 7 gives "3月7日".
 */
internal fun monthDay(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
    val local = date.atZone(zone).toLocalDate()
    return "${local.monthValue}月${local.dayOfMonth}日"
}

internal fun weekday(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
    val names = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    // DayOfWeek.value runs 1 (Monday) to 7 (Sunday), so % 7 turns Sunday into index 0 and leaves
    // Monday to Saturday at 1 to 6, matching the list order.
    return names[date.atZone(zone).dayOfWeek.value % 7]
}

@Composable
private fun DreamTopBar(
    contentAlpha: Float,
    topInset: Dp,
    profile: HomeProfile,
    profileCompact: Boolean,
    onBack: () -> Unit,
    onProfileTap: () -> Unit,
    onSwitchMountain: () -> Unit,
) {
    // Rebuilt only when profile changes, not on every recomposition.
    val topBarProfile = remember(profile) { DreamTopBarProfile(profile) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = topInset)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Taps are accepted only while the content is more than half opaque.
        InkTopBarBackButton(
            onClick = { Analytics.click("top_bar_dismiss"); onBack() },
            enabled = contentAlpha > 0.5f,
        )
        Text(
            "梦境记录",
            Modifier.alpha(contentAlpha),
            color = BiographyStyle.Ink,
            style = TodayType.serif(17f, bold = true),
        )
        // Takes the leftover width so the profile chip sits at the trailing edge.
        Box(Modifier.weight(1f))
        TopBarProfileChip(
            profile = topBarProfile,
            compact = profileCompact,
            onProfileTap = onProfileTap,
            onSwitchMountain = onSwitchMountain,
            enabled = contentAlpha > 0.5f,
            contentDescription = "换一个人的山",
        )
    }
}

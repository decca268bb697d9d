package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.InkTopBarScrimMetrics
import com.belnorel.app.design.TodayType
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton

@Composable
private fun TopBar(alpha: Float, topInset: Dp, onSettingsClick: () -> Unit) {
    val statusInset = topInset
    val headerHeight = AppTopBarMetrics.height + statusInset
    val scrimHeight = headerHeight + InkTopBarScrimMetrics.fadeHeight
    // The gradient's middle stop is a Dp-by-Dp ratio. With a 56dp bar, 24dp inset and 16dp fade,
    // header is 80dp, scrim 96dp and the stop ≈0.83, so the last 16dp fades out.
    Box(
        Modifier
            .fillMaxWidth()
            .height(scrimHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Solid behind the bar, then fading out over the scrim's extra height.
        Box(
            Modifier
                .fillMaxWidth()
                .height(scrimHeight)
                .alpha(alpha)
                .background(
                    Brush.verticalGradient(
                        0f to BiographyStyle.paperDeep,
                        (headerHeight / scrimHeight) to BiographyStyle.paperDeep,
                        1f to BiographyStyle.paperDeep.copy(alpha = 0f),
                    ),
                ),
        )
        Row(
            Modifier
                .padding(top = statusInset)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding)
                .height(AppTopBarMetrics.height)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the title fades with alpha. The settings button stays fully visible and
            // clickable.
            Text(
                "我的",
                color = BiographyStyle.ink,
                style = TodayType.serif(17f, bold = true),
                modifier = Modifier.alpha(alpha),
            )
            Spacer(Modifier.weight(1f))
            // The settings button is never faded. Its icon switches to solid once alpha passes
            // 0.5.
            InkTopBarBackButton(
                onClick = {
                    Analytics.click("top_bar_open_settings")
                    onSettingsClick()
                },
                contentDescription = "设置与账号",
                glyph = InkGlyphKind.Settings,
                solidIcon = alpha > 0.5f,
            )
        }
    }
}

/**
 * The order is fixed: People, Entries, then Next, then Shelf. With all flags false the list still
 * holds People and Entries.
 */
fun profileHubSheets(
    hasNext: Boolean,
    hasMembers: Boolean,
    hasRows: Boolean,
): List<ProfileHubSheet> = buildList {
    add(ProfileHubSheet.People)
    add(ProfileHubSheet.Entries)
    if (hasNext) add(ProfileHubSheet.Next)
    // Shelf shows when either members or rows exist.
    if (hasMembers || hasRows) add(ProfileHubSheet.Shelf)
}

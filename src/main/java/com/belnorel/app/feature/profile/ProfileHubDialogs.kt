/*
 * Draws the confirmation sheet shown before a profile is deleted. It has four stacked sections: a
 * header with a close button, a card summarising the profile, a warning strip, and a row with
 * cancel and confirm buttons. It keeps no state of its own. The caller owns the `deleting` flag
 * and the `onCancel` and `onConfirm` callbacks. While `deleting` is true, every click target is
 * disabled and the confirm button shows progress. Each click logs an analytics event before it
 * calls its callback.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.SFSymbolIcon

/**
 * File-private text styles built from `sansStyle`. The 12.5 size is used for the body copy and
 * button labels, and the 11.5 medium size for the secondary meta line of the profile card.
 */
private val drawerBodyEmphasis = sansStyle(12.5f, FontWeight.Medium)
private val drawerBody = sansStyle(12.5f)
private val drawerMeta = sansStyle(11.5f, FontWeight.Medium)

@Composable
fun DeleteProfileConfirmationDialog(
    profile: HomeProfile,
    deleting: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The theme and typography are read once at the top so every section uses the same palette.
    // `borderShape` is shared by the profile card, and `buttonShape` by both bottom buttons.
    val theme = AppTheme
    val type = AppTypography
    val surface = theme.surface
    val background = theme.background
    val borderShape = ContinuousRoundedRectShape(16.dp)
    val buttonShape = ContinuousRoundedRectShape(14.dp)

    // The 18dp spacing separates the four sections. The bottom padding is slightly larger than the
    // top padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surface)
            .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 22.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        // The title column takes the remaining width through `weight(1f)`, which keeps the close
        // button pinned at the trailing edge and top-aligned with the title.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.weight(1f)) {
                Text("删除这个档案？", color = theme.textPrimary, style = type.drawerTitle)
                Text("删除后将从首页和档案列表移除", color = theme.textSecondary, style = drawerBody)
            }
            // The round close button passes `!deleting` to `plainClickable`, so it cannot be used
            // while a delete is in progress. It logs a different event name from the bottom cancel
            // button, so the two exits are counted separately, though both call `onCancel`.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .background(background, CircleShape)
                    .plainClickable(!deleting) {
                        Analytics.click("delete_profile_confirmation_dialog_cancel")
                        onCancel()
                    },
                contentAlignment = Alignment.Center
            ) {
                InkGlyph(InkGlyphKind.Close, iconSize = 13.0.dp, color = theme.textSecondary)
            }
        }

        // The profile summary card uses the page background on the surface, with a faint black
        // border at 4.5% alpha drawn in the same shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(background, borderShape)
                .border(0.6.dp, Color.Black.copy(alpha = 0.045f), borderShape)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(theme.interactionSurface, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Shows the profile's `avatarText` centred in a 42dp circle filled with the
                // interaction surface colour.
                VerbatimText(profile.avatarText, color = theme.interactionAccentText, style = type.heroTextEmphasis)
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.weight(1f)) {
                // The name is limited to one line.
                Text(
                    profile.name,
                    color = theme.textPrimary,
                    style = type.drawerSubheading,
                    maxLines = 1
                )
                // Each `ShrinkText` line joins its fields with " · ". For example, a birth summary
                // "X" and a location "Y" render as "X · Y". The text can scale down to 72% of its
                // style size before it stops shrinking.
                ShrinkText(
                    "${profile.birthSummary} · ${profile.location}",
                    color = theme.textSecondary,
                    style = drawerBody,
                    minScale = 0.72f
                )
                ShrinkText(
                    "${profile.zodiac} · ${profile.structure} · ${profile.dayMaster}",
                    color = theme.textTertiary,
                    style = drawerMeta,
                    minScale = 0.72f
                )
            }
        }

        // The warning strip uses the danger colour at 6.5% alpha as its fill and at full strength
        // for the icon. The message says that deletion is synced to the backend and cannot be
        // undone.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.danger.copy(alpha = 0.065f), ContinuousRoundedRectShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SFSymbolIcon(
                systemName = "exclamationmark.circle.fill",
                size = 12.5.dp,
                color = theme.danger,
                weight = FontWeight.Medium
            )
            Text(
                "删除会同步到后端；当前不会提供撤销。若需要保留信息，请先取消。",
                color = theme.textSecondary,
                style = drawerBody
            )
        }

        // Both buttons use `weight(1f)`, so they split the row equally, and both have a fixed
        // height of 46dp.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .background(background, buttonShape)
                    .border(0.7.dp, Color.Black.copy(alpha = 0.055f), buttonShape)
                    .plainClickable(!deleting) {
                        Analytics.click("delete_profile_confirmation_dialog_cancel_2")
                        onCancel()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("取消", color = theme.textSecondary, style = drawerBodyEmphasis)
            }
            // The confirm button fades its danger fill to 0.62 alpha while `deleting` is true. Its
            // click is disabled by the same flag, so `onConfirm` cannot fire twice during one
            // request.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .background(theme.danger.copy(alpha = if (deleting) 0.62f else 1f), buttonShape)
                    .plainClickable(!deleting) {
                        Analytics.click("delete_profile_confirmation_dialog_confirm")
                        onConfirm()
                    },
                contentAlignment = Alignment.Center
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 14dp white spinner replaces the trash icon while deleting, and the label
                    // switches to its in-progress wording. The content is white in both states so
                    // it stays readable on the danger fill.
                    if (deleting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        SFSymbolIcon(
                            systemName = "trash",
                            size = 10.5.dp,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }
                    Text(if (deleting) "删除中" else "删除档案", color = Color.White, style = drawerBodyEmphasis)
                }
            }
        }
    }
}

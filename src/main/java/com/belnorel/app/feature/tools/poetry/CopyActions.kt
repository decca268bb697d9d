/*
 * Renders a pill-shaped copy button for one famous line of a poetry entry and, beside it, a share
 * button that exists only while that line counts as copied. Copied state is read from the
 * PaperContext on every composition rather than held here, so a tap only reports the event through
 * onToggleCopy or onShareLine, and the visual change follows once the context reports the new
 * state. Each tap logs an analytics click first and then forwards the same entry and line to the
 * context. The highlighted flag only changes the copy button's look while the line is not copied.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

// Copy toggle for a famous line; once the line is copied, a share-as-card button fades in beside it.
@Composable
internal fun CopyActions(
    entry: PoetryEntry,
    line: PoetryFamousLine,
    highlighted: Boolean,
    context: PaperContext
) {
    // There is no remember here, so the toggle shows a change only when the context's answer
    // changes and this composable recomposes.
    val copied = context.isCopied(entry, line)
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Modifier order sets the geometry: pressable wraps the 6dp vertical padding around the
        // 32dp pill, 44dp tall in all, while background and border apply after the height and so
        // draw on the 32dp pill only.
        Box(
            modifier = Modifier
                .pressable {
                    Analytics.click("copy_actions_toggle_copy")
                    context.onToggleCopy(entry, line)
                }
                .padding(vertical = 6.dp)
                .height(32.dp)
                .background(
                    when {
                        // Copied wins over highlighted: when both are true the fill is the
                        // 0.92-alpha vermilion, not the soft one.
                        copied -> BiographyStyle.vermilion.copy(alpha = 0.92f)
                        highlighted -> BiographyStyle.vermilionSoft
                        else -> Color.Transparent
                    },
                    CircleShape
                )
                .border(
                    0.8.dp,
                    BiographyStyle.vermilion.copy(alpha = if (!copied && !highlighted) 0.4f else 0f),
                    CircleShape
                )
                .padding(horizontal = 14.dp)
                .semantics {
                    // When copied, the spoken label also says that another tap cancels, which the
                    // visible text leaves out.
                    contentDescription = ChineseScript.display(if (copied) "已抄下，再点一下取消" else "抄下这一句")
                    role = Role.Button
                },
            contentAlignment = Alignment.Center
        ) {
            // The text is light on the solid copied fill and vermilion on the soft or transparent
            // one.
            Text(
                if (copied) "已抄下" else "抄下这一句",
                color = if (copied) hex("FFF3E6") else BiographyStyle.vermilion,
                style = TodayType.serif(13f, true)
            )
        }
        // Both the fade-in and the fade-out last 200ms, so un-copying fades the share button out
        // instead of dropping it at once.
        AnimatedVisibility(
            visible = copied,
            enter = fadeIn(
                animationSpec = tween(durationMillis = 200, easing = easeInOut)
            ),
            exit = fadeOut(
                animationSpec = tween(durationMillis = 200, easing = easeInOut)
            )
        ) {
            Row(
                modifier = Modifier
                    .pressable {
                        Analytics.click("copy_actions_share_line")
                        // This passes the same entry and line that the copy toggle uses.
                        context.onShareLine(entry, line)
                    }
                    .padding(vertical = 6.dp)
                    .height(32.dp)
                    .border(0.8.dp, BiographyStyle.hair, CircleShape)
                    .padding(horizontal = 12.dp)
                    .semantics {
                        contentDescription = ChineseScript.display("把这一句做成图片分享")
                        role = Role.Button
                    },
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and label use ink2 and the outline uses hair, not vermilion, so this
                // button looks quieter than the copy pill.
                InkGlyph(InkGlyphKind.Share, size = 12.dp, tint = BiographyStyle.ink2)
                Text("做成句卡", color = BiographyStyle.ink2, style = TodayType.serif(13f))
            }
        }
    }
}

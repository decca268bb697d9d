/*
 * Draws the wish oracle's outlook top bar: a fixed-height strip whose paper backdrop fades in with
 * scrolling, a bottom divider, and a two-line title over a helper line. That helper line comes
 * from the profile. profileOutlookHelperText picks up to three values from it. controlValue pulls
 * one labelled line out of the tone text, and sanitizedScalar strips labels and filters out
 * placeholder or unreadable values. Rejected parts become empty strings, and the joiner drops
 * them.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.R
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlin.random.Random
import kotlinx.coroutines.flow.drop

@Composable
private fun TopBar(
    profile: HomeProfile,
    scrollValue: Float,
    topClear: Float,
    compact: Boolean,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    // compact only chooses between the two style heights; the content layout stays the same.
    val height = if (compact) BiographyStyle.compactTopBarHeight else BiographyStyle.topBarHeight
    // topClear is a plain Float turned into dp here, so the bar starts below that inset and keeps
    // its own height beneath it.
    Box(modifier = Modifier.fillMaxWidth().padding(top = topClear.dp).height(height)) {
        // The backdrop is invisible until scrollValue reaches 40, then fades in over the next 80
        // and stops at 0.94 opacity. For example, scrollValue 80 gives 0.5 × 0.94 = 0.47, and 200
        // is clamped to 0.94.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BiographyStyle.paper().copy(alpha = clamp((scrollValue - 40f) / 80f, 0f, 1f) * 0.94f)),
        )
        // The divider is drawn every time, whatever the scroll, and sits on the bar's bottom edge.
        HorizontalDivider(modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart), color = BiographyStyle.ink.copy(alpha = 0.08f))
        // This is the last child of the Box, so it draws over the fading backdrop and the divider.
        // fillMaxSize gives it the full bar height.
        BiographyTopBar(
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            onOpenHistory = onOpenHistory,
            onOpenCalendar = onOpenHistory,
            modifier = Modifier.fillMaxSize(),
            title = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The marquee scrolls a title too wide for the bar indefinitely, so it clips
                    // instead of using an ellipsis.
                    Text(
                        stringResource(R.string.wish_oracle_title),
                        modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE),
                        color = BiographyStyle.ink,
                        fontFamily = BiographyStyle.display(600),
                        fontSize = 17.sp,
                        letterSpacing = 0.sp,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Clip,
                    )
                    // The helper line is cut to one line with an ellipsis. When every part is
                    // rejected, the line is empty.
                    Text(
                        profileOutlookHelperText(profile),
                        color = BiographyStyle.ink3,
                        fontFamily = BiographyStyle.zhBody(500),
                        fontSize = 9.sp,
                        letterSpacing = 0.sp,
                        lineHeight = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
        )
    }
}

/**
 * Parts are joined in a fixed order with " · ": date, then time period, then ti64Guaxiang. For
 * example, if the date is "公历日期：X" and the tone has no usable period, only "X" is shown.
 */
@Composable
private fun profileOutlookHelperText(profile: HomeProfile): String =
    listOfNotNull(
        profile.backdrop.sanitizedScalar("公历日期"),
        controlValue(profile.tone, "时间段").sanitizedScalar("时间段"),
        profile.ti64Guaxiang?.trim()?.takeIf { isReadableOutlookValue(it) && it != "未载入" },
    ).filter { it.isNotEmpty() }.joinToString(" · ")

/**
 * If controlValue finds no value and returns the bare label "时间段", no colon splits it, and the
 * trimmed text equals bareLabel. That becomes "", so the label itself is never shown.
 */
private fun String.sanitizedScalar(bareLabel: String?): String {
    // Splits on the full-width colon first and falls back to the ASCII one; with neither, the
    // whole trimmed string is kept. "公历日期：X" gives "X". Rejected values become "", not null.
    val rawValue = substringAfter("：", substringAfter(":", this)).trim()
    // With bareLabel null, the label comparison never matches, so only the emptiness, placeholder
    // and readability checks apply.
    return rawValue.takeIf { value ->
        value.isNotEmpty() && value != bareLabel && value != "档案" && value != "多维档案" && isReadableOutlookValue(value)
    }.orEmpty()
}

/**
 * Returns the text after the label on the first line that starts with it and has a non-empty
 * value. "时间段: X" gives "X". If no line has a value but the label occurs anywhere, the label
 * itself is returned; otherwise "".
 */
private fun controlValue(source: String, label: String): String =
    source
        .lineSequence()
        .mapNotNull { rawLine ->
            val line = rawLine.trim()
            // The line is trimmed first, so an indented label line still matches.
            if (!line.startsWith(label)) return@mapNotNull null
            // The full-width colon is removed before the ASCII one, so "  时间段： 上午 " gives "上午".
            line.substring(label.length)
                .removePrefix("：")
                .removePrefix(":")
                .trim()
        }
        .firstOrNull { it.isNotEmpty() }
        ?: label.takeIf { source.contains(label) }.orEmpty()

/**
 * Rejects any value containing a brace, "(new)" or "context".
 */
private fun isReadableOutlookValue(value: String): Boolean =
    !value.contains('{') &&
        !value.contains('}') &&
        !value.contains("(new)") &&
        !value.contains("context")

/**
 * The bounds passed here are 0 and 1, so coerceIn's rule that lower must not exceed upper always
 * holds.
 */
private fun clamp(value: Float, lower: Float, upper: Float): Float = value.coerceIn(lower, upper)

/*
 * Builds three tappable one-line serif buttons for the Today screen: a full-width dial button, a
 * seal-red create-profile button, and a fill-less outlined button. Each routes taps through
 * pressable to the caller's onClick and shapes itself with a continuous rounded rectangle. Colors
 * come from the caller's TodayTone, except the profile button, which uses TodayPalette.seal and a
 * fixed light text color.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.hex
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.pressable
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight


// ── 拨号盘按钮 ──────────────────────────────────────────────────────────

/** 整宽拨号盘按钮；[accessibilityLabel] 作读屏描述。 */
@Composable
internal fun DialButton(
    title: String,
    tone: TodayTone,
    accessibilityLabel: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so its settings sit outside the fixed full width and 34dp
    // height. Background follows clip, so the fill takes the 10dp rounded shape. The label passes
    // through ChineseScript.display before it becomes the description.
    Box(
        modifier
            .fillMaxWidth()
            .height(34.dp)
            .pressable(onClick = onClick)
            .clip(ContinuousRoundedRectShape(10.dp))
            .background(tone.button)
            .semantics { contentDescription = ChineseScript.display(accessibilityLabel) },
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long title from wrapping past the 34dp height.
        Text(
            text = title,
            color = tone.buttonText,
            maxLines = 1,
            style = TodayType.serif(14f, bold = true).copy(letterSpacing = 1.sp),
        )
    }
}

// ── 建档按钮 ────────────────────────────────────────────────────────────

/** 朱砂实底建档钥；圆角连续曲线 + 朱砂投影。 */
@Composable
fun TodayCreateProfileButton(
    title: String,
    modifier: Modifier = Modifier,
    height: Dp = 38.dp,
    onClick: () -> Unit,
) {
    // One shape instance feeds both the shadow and the clip, so their outlines match.
    val shape = ContinuousRoundedRectShape(13.dp)
    // The shadow comes before clip, so it is not cut off by it. No width is set, so the Row wraps
    // its content unless the caller's modifier widens it; Arrangement.Center then centers the
    // glyph and title.
    Row(
        modifier
            .height(height)
            .pressable(onClick = onClick)
            .iosShadow(TodayPalette.seal.copy(alpha = 0.16f), radius = 5.dp, x = 0.dp, y = 2.dp, shape = shape)
            .clip(shape)
            .background(TodayPalette.seal.copy(alpha = 0.94f))
            .semantics { contentDescription = ChineseScript.display(title) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The glyph and the title share the same hex color.
        InkGlyph(InkGlyphKind.Add, iconSize = 11.dp, weight = InkGlyphWeight.Bold, color = hex("FFF3E6"))
        Spacer(Modifier.width(7.dp))
        Text(
            text = title,
            color = hex("FFF3E6"),
            maxLines = 1,
            style = TodayType.serif(14f, bold = true).copy(letterSpacing = 1.5.sp),
        )
    }
}

// ── 描边按钮 ────────────────────────────────────────────────────────────

/** 无实底、细描边的按钮；圆角连续曲线。 */
@Composable
internal fun OutlineButton(
    title: String,
    width: Dp,
    tone: TodayTone,
    onClick: () -> Unit,
) {
    // The shape is used only by the border, so the button has no fill and no clip.
    val shape = ContinuousRoundedRectShape(13.dp)
    // Width comes from the caller, while the 38dp height matches the profile button's default.
    Box(
        Modifier
            .width(width)
            .height(38.dp)
            .pressable(onClick = onClick)
            .border(0.6.dp, tone.ink.copy(alpha = 0.22f), shape),
        contentAlignment = Alignment.Center,
    ) {
        // The title uses tone.ink2, while the border uses tone.ink at 22% alpha.
        Text(
            text = title,
            color = tone.ink2,
            maxLines = 1,
            style = TodayType.serif(14f),
        )
    }
}

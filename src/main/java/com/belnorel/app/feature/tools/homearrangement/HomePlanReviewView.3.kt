package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.ui.MtText

@Composable
private fun QuietPill(text: String, symbol: HomeSymbol? = null, onClick: () -> Unit) {
    // Background, border and pressable come before padding, so the fill and the tap area cover the
    // whole 32 dp pill.
    Row(
        Modifier
            .height(32.dp)
            .background(BiographyStyle.paperDeep, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .pressable(onClick = onClick)
            .padding(horizontal = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        symbol?.let {
            HomeSymbolIcon(
                it,
                size = 11.dp,
                tint = BiographyStyle.ink2,
                weight = HomeSymbolWeight.Semibold,
            )
        }
        // One line without wrapping keeps the text within the pill's fixed height.
        MtText(
            text = text,
            style = TodayType.serif(13f, bold = true),
            color = BiographyStyle.ink2,
            maxLines = 1,
            softWrap = false,
        )
    }
}

@Composable
private fun ReviewField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    onDone: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(12.dp)
    // The placeholder reuses this style so it lines up with the typed text, and only its color
    // differs.
    val textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink)
    // ImeAction.Done puts a Done key on the keyboard, and pressing it calls onDone through the
    // actions below.
    val keyboardOptions = KeyboardOptions(
        keyboardType = keyboardType,
        imeAction = ImeAction.Done,
    )
    val keyboardActions = KeyboardActions(onDone = { onDone() })
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        textStyle = textStyle,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        cursorBrush = SolidColor(AppTheme.interactionAccent),
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, BiographyStyle.hair, shape),
        decorationBox = { inner ->
            Box(
                Modifier
                    .heightIn(min = 44.dp)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only while the value is empty and sits under the inner
                // field in the same Box, aligned to the start like the typed text.
                if (value.isEmpty()) {
                    MtText(text = placeholder, style = textStyle, color = Color(0x4D3C3C43), maxLines = 1)
                }
                // The decoration box has to call inner exactly once, or the typed text and cursor
                // are not drawn.
                inner()
            }
        },
    )
}

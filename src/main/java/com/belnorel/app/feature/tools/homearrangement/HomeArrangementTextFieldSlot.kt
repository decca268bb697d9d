/*
 * Acts as a composable decoration box: it lays out a padded Box and draws a placeholder beneath
 * the supplied inner field content.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.belnorel.app.feature.mindtrace.ui.MtText

/**
 * HomeArrangementTextField 的输入框外壳：文字为空时显示单行占位文字，
 * 竖排时更高且顶部对齐，否则垂直居中。
 */
internal class HomeArrangementTextFieldSlot(
    private val axisVertical: Boolean,
    private val text: String,
    private val placeholder: String,
    private val style: TextStyle,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(inner: @Composable () -> Unit) {
    // Minimum height is 72dp on the vertical axis and 46dp otherwise, with 12dp padding on both
    // horizontal sides.
    Box(
        modifier = Modifier
            .heightIn(min = if (axisVertical) 72.dp else 46.dp)
            .padding(horizontal = 12.dp),
        contentAlignment = if (axisVertical) Alignment.TopStart else Alignment.CenterStart,
    ) {
        // The placeholder is composed first, so the inner field, composed after it in the same
        // Box, is drawn on top.
        if (text.isEmpty()) MtText(placeholder, style, Color(0x4D3C3C43), maxLines = 1)
        inner()
    }
    }
}

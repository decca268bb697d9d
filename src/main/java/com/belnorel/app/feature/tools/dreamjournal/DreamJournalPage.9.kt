package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

/**
 * Reports every focus gain and loss through onFocus, so the caller can track which field is
 * selected.
 */
@Composable
private fun DreamField(
    model: DreamJournalViewModel,
    selected: Boolean,
    requester: FocusRequester,
    onFocus: (Boolean) -> Unit,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .semantics { contentDescription = ChineseScript.display("梦的内容") },
    ) {
        // matchParentSize sizes the slip to the text content instead of letting the slip set the
        // Box size. Drawn first, so it stays behind the text.
        DreamPaperSlip(selected, Modifier.matchParentSize())
        // One padding for both the placeholder and the field, so the hint lines up with where
        // typed text begins.
        Box(Modifier.fillMaxWidth().padding(28.dp, 15.dp, 16.dp, 15.dp)) {
            // Placeholder shown underneath the field while nothing has been written yet
            if (model.dreamText.isEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        model.t("placeholder", "把还记得的写下来，哪怕只有一句。"),
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(16f),
                    )
                    DreamGentleText(
                        model.t("placeholderHint", "不用写得通顺，画面、颜色、谁在、什么感觉，想到什么写什么。"),
                        color = BiographyStyle.ink3.copy(alpha = 0.8f),
                        fontSize = 12f,
                        lineHeight = 3f,
                    )
                }
            }
            // Drawn after the placeholder in the same Box, so the field sits on top and typing
            // replaces the hint. It starts at 5 lines tall, grows up to 12, then scrolls.
            BasicTextField(
                value = model.dreamText,
                onValueChange = { model.dreamText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester)
                    .onFocusChanged { onFocus(it.isFocused) },
                textStyle = TodayType.serif(16f).withLineSpacing(6f).copy(color = BiographyStyle.ink),
                maxLines = 12,
                minLines = 5,
                cursorBrush = SolidColor(BiographyStyle.vermilion),
            )
        }
    }
}

package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

@Composable
internal fun CompassNoteField(model: DirectionCompassViewModel, live: Boolean, onLive: (Boolean) -> Unit) {
    // Clearing focus on Done also turns `live` off.
    val focus = LocalFocusManager.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(contentAlignment = Alignment.TopStart) {
            // The placeholder sits under the field in the same Box and hides once any text exists.
            if (model.note.isEmpty()) {
                Text("想记一句就记，比如：主卧那扇窗", color = BiographyStyle.ink3.copy(alpha = 0.7f), style = TodayType.serif(15f))
            }
            // A paste over the cap is cut to its first 80 clusters, not rejected, so the tail is
            // silently lost.
            BasicTextField(
                value = model.note,
                // The note is capped at 80 grapheme clusters.
                onValueChange = { v -> model.note = if (v.graphemeCount() > 80) v.graphemePrefix(80) else v },
                modifier = Modifier.fillMaxWidth().onFocusChanged { onLive(it.isFocused) },
                textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                maxLines = 3,
                minLines = 1,
                cursorBrush = SolidColor(BiographyStyle.ink),
            )
        }
        // The underline darkens while the field is focused. The caller holds `live` and learns of
        // focus changes through onLive.
        Box(Modifier.fillMaxWidth().height(0.8.dp).background(if (live) BiographyStyle.ink.copy(alpha = 0.7f) else BiographyStyle.hair))
        val count = model.note.graphemeCount()
        // The counter appears only for the last 20 clusters before the cap. Since input is
        // truncated, it never shows more than "80 / 80".
        if (count >= 60) {
            Text("$count / 80", style = TodayType.serifFixed(11f), color = BiographyStyle.ink3)
        }
    }
}

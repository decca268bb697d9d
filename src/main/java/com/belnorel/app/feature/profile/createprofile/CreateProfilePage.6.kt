package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.SFSymbolIcon

private val CreateProfileSeal = TodayPalette.seal

/**
 * Stateless name input. The caller owns the name text and the focus flag, and applies clearing and
 * Done through the callbacks.
 */
@Composable
private fun NameField(
    tone: TodayTone,
    readOnly: Boolean,
    name: String,
    onNameChange: (String) -> Unit,
    keyboardFocused: Boolean,
    onKeyboardFocusChange: (Boolean) -> Unit,
    onClear: () -> Unit,
    onDone: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("档案名称", tone)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .createProfileGroove(active = keyboardFocused)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the width left after the 24dp clear button and the 10dp spacing, so long names
            // scroll inside the field rather than pushing the button out.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // Placeholder shown while the name is empty
                if (name.isEmpty()) {
                    Text(
                        "郭子仪",
                        color = tone.ink3,
                        style = TodayType.serif(15f)
                    )
                }
                // Declared after the placeholder so it draws on top and receives the taps.
                BasicTextField(
                    value = name,
                    onValueChange = onNameChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { f -> onKeyboardFocusChange(f.isFocused) },
                    enabled = !readOnly,
                    textStyle = TodayType.serif(15f).copy(color = tone.ink),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            onDone()
                        }
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(CreateProfileSeal)
                )
            }
            // The clear button exists only while there is text. In read-only mode it stays visible
            // but ignores presses.
            if (name.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .pressable(enabled = !readOnly, onClick = onClear)
                        .semantics {
                            contentDescription = ChineseScript.display("清空档案名称")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    SFSymbolIcon(
                        "xmark.circle.fill",
                        14.dp,
                        tone.ink3.copy(alpha = tone.ink3.alpha * 0.8f)
                    )
                }
            }
        }
    }
}

/*
 * Draws one answer row for the wish oracle: a tilted badge showing the choice letter, then a
 * single-line note field with a placeholder behind it. The note is capped at 60 graphemes before
 * it reaches the caller. The field's focus is written into the shared state's focus slot, and that
 * slot decides whether the groove behind the row is highlighted. A second function decides whether
 * the asked line is shown for a reading.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex

@Composable
internal fun ChoiceField(
    state: WishOracleState,
    choice: String,
    note: String,
    field: WishOracleField,
    onNoteChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here so that the keyboard's Done action can clear focus. Clearing focus then runs
    // onFocusChanged, which resets state.focus.
    val focusManager = LocalFocusManager.current
    Box(
        modifier
            .height(46.dp),
    ) {
        // Highlighted only while state.focus holds this row's field. matchParentSize lets it fill
        // the 46dp box without changing the box's size.
        WishOracleGroove(12.dp, state.focus == field, Modifier.matchParentSize())
        Row(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(22.dp)
                    .wishOracleTilt()
                    .background(BiographyStyle.vermilion.copy(alpha = 0.92f), ContinuousRoundedRectShape(4.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(choice, color = hex("FFF3E6"),
                    style = TodayType.serifFixed(12f, true))
            }
            // Placeholder shown while the note is empty
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // Drawn in the same Box underneath the text field, so it shows through while the
                // note is empty. Choice "A" gets one label and every other choice gets the other.
                if (note.isEmpty()) Text("${if (choice == "A") "做" else "不做"}",
                    color = BiographyStyle.ink3,
                    maxLines = 1,
                    style = TodayType.serif(15f))
                // Edits are counted in graphemes, not chars, so combined characters are never
                // split. For example, pasting 70 graphemes passes only the first 60 to
                // onNoteChange.
                BasicTextField(
                    value = note,
                    onValueChange = { onNoteChange(if (graphemeCount(it) > 60) graphemePrefix(it, 60) else it) },
                    modifier = Modifier.fillMaxWidth().onFocusChanged {
                        // Losing focus clears state.focus only if this field still owns it. When
                        // focus moves to another field, that field's claim is not wiped out,
                        // whichever callback runs first.
                        if (it.isFocused) state.focus = field else if (state.focus == field) state.focus = null
                    },
                    textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink),
                    cursorBrush = SolidColor(BiographyStyle.vermilion),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                    singleLine = true,
                )
            }
        }
    }
}

/** Whether the asked line shows: always, except for a daily reading with at most one drawn lot. */
internal fun showsAskedLine(s: WishOracleState, reading: WishOracleReading): Boolean =
    reading.method != WishOracleMethod.Daily || s.dailyStore.drawnLots.size > 1

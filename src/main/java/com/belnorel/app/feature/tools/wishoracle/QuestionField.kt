/*
 * Supplies a fixed casting note for each oracle method, plus the composable field where the
 * question is typed. QuestionField reads and writes a shared WishOracleState. It shows the
 * method's placeholder while the question is empty, caps the input length, and keeps state.focus
 * in step with the field's real focus. Other code can request focus by setting state.pendingFocus,
 * which the field acts on once and then clears.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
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

/**
 * The when is an expression with no else branch, so it must cover every WishOracleMethod; a new
 * method needs a note here before it compiles.
 */
internal fun castingNote(m: WishOracleMethod): String =
    when (m) {
        WishOracleMethod.Daily -> "签筒摇三下，让一支自己跳出来"
        WishOracleMethod.Choice -> "钱币在空中翻，落下来再看"
        WishOracleMethod.SixLines -> "从初爻到上爻，一爻一拍，天上会落下六条线"
        WishOracleMethod.Grail -> "两只杯各自落地，一平一凸算一声应"
        WishOracleMethod.Plum -> "年月日时分秒加上你的这句话，取三个数"
    }

// ---------- The question input ----------

@Composable
internal fun QuestionField(state: WishOracleState) {
    val qFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Move focus into the field when it has been requested, then clear the request.
    LaunchedEffect(state.pendingFocus) {
        if (state.pendingFocus == WishOracleField.Question) {
            // runCatching absorbs the exception requestFocus throws when the requester is not
            // attached yet, and the request is then cleared, not retried.
            runCatching { qFocus.requestFocus() }
            // Resetting the key relaunches the effect with null, which does nothing, so one
            // request focuses the field only once.
            state.pendingFocus = null
        }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // matchParentSize lets the groove follow the Box's size, which the text field sets,
        // without adding to it.
        WishOracleGroove(
            radius = 12.dp,
            focused = state.focus == WishOracleField.Question,
            modifier = Modifier.matchParentSize(),
        )
        // Placeholder shown while the question is empty.
        if (state.question.isEmpty()) {
            // Drawn before the field so the field stays on top for touches; the padding matches
            // the field's, so the placeholder lines up with the cursor.
            Text(
                text = state.method.placeholder,
                style = TodayType.serif(16f),
                color = BiographyStyle.ink3,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 13.dp),
            )
        }
        // Pasting 520 graphemes stores only the first 500; counting graphemes keeps emoji and
        // combined characters whole.
        BasicTextField(
            value = state.question,
            onValueChange = { v ->
                // At most 500 graphemes.
                state.question =
                    if (graphemeCount(v) > 500) graphemePrefix(v, 500) else v
            },
            textStyle = TodayType.serif(16f).copy(color = BiographyStyle.ink),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), // Done clears the focus.
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            maxLines = 4,
            cursorBrush = SolidColor(BiographyStyle.vermilion),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(qFocus)
                .onFocusChanged {
                    // Focus is cleared only if it still points here, so losing focus does not wipe
                    // a field that already took it.
                    if (it.isFocused) state.focus = WishOracleField.Question
                    else if (state.focus == WishOracleField.Question) state.focus = null
                }
                .padding(horizontal = 14.dp, vertical = 13.dp),
        )
    }
}

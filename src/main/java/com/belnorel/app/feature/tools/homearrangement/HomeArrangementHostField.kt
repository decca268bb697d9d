/*
 * Provides a styled text box that echoes typing at once but delays the caller's onValueChange.
 * Each keystroke stores a closure under the field's own key, and a later commitEditingLenses call
 * runs every stored closure once. Because the key is the same for each keystroke in one field,
 * only the newest text per field is delivered. Until that call happens, the typed text lives only
 * in the field's local state.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText

/** Text typed into the archive editor waits here until its field loses focus; then it goes to the draft. */
internal object HomeArrangementLensCommitCoordinator {
    /**
     * A LinkedHashMap keeps first-insertion order. Holding again under an existing key replaces
     * the closure but keeps its place, so commits run in the order the fields were first edited.
     */
    private val pending = LinkedHashMap<Any, () -> Unit>()

    fun hold(key: Any, commit: () -> Unit) {
        pending[key] = commit
    }

    /**
     * The map is copied and cleared before any closure runs. A commit that causes new holds then
     * adds them to an empty map instead of changing the one being iterated.
     */
    fun commitEditingLenses() {
        val commits = pending.values.toList()
        pending.clear()
        commits.forEach { it() }
    }
}

/** The editor's text box: shows what is typed at once and hands it on through the coordinator. */
@Composable
internal fun HomeArrangementHostField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    placeholder: String = "",
) {
    // remember(value) resets the local text whenever the caller passes a different value. As long
    // as the value stays the same, the uncommitted text is kept.
    var text by remember(value) { mutableStateOf(value) }
    // The key stays the same for as long as this field remains in the composition.
    val key = remember { Any() }
    val shape = ContinuousRoundedRectShape(12.dp)
    BasicTextField(
        value = text,
        onValueChange = { typed ->
            text = typed
            HomeArrangementLensCommitCoordinator.hold(key) { onValueChange(typed) }
        },
        modifier = modifier.background(BiographyStyle.paper, shape).border(0.8.dp, BiographyStyle.hair, shape).padding(horizontal = 12.dp, vertical = 11.dp),
        textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = singleLine,
        decorationBox = { inner ->
            Box {
                // The placeholder is drawn behind the inner text field only while the local text
                // is empty.
                if (text.isEmpty()) MtText(placeholder, TodayType.serif(15f), BiographyStyle.ink3)
                inner()
            }
        },
    )
}

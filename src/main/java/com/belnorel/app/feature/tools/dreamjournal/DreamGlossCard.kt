/*
 * Wraps reads and writes of Compose state holders in small helper functions, switches keyboard
 * focus to match a writing flag, runs the reset sequence for a new dream, and renders a card for
 * one glossed term. startNewDream works through setSealShown and setWriting, so the seal is hidden
 * at once and focus is requested only after the delay. DreamGlossCard holds no state of its own
 * and reports dismissal only through onClose.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.AppLightFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reading .value inside a composable or snapshot observer subscribes that caller to later changes,
 * so each of these readers triggers recomposition the same way a direct read would.
 */
fun readFlagOne(state: MutableState<Boolean>): Boolean = state.value

fun setWritingFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setSealShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFloat(state: MutableFloatState): Float = state.floatValue

fun setWriting(manager: FocusManager, flag: MutableState<Boolean>, writer: FocusRequester, on: Boolean) {
    // The flag is set before focus changes, so it reflects the requested mode even if taking focus
    // fails.
    setWritingFlag(flag, on)
    // requestFocus throws when the requester is not attached to a focusable node, and runCatching
    // discards that failure, leaving the flag on without focus.
    if (on) runCatching {
        writer.requestFocus()
    } else {
        // Turning writing off clears focus from the whole manager, not only from the writer's
        // field.
        manager.clearFocus()
    }
}

// Resets the editor for a new dream, then re-enters writing mode after a short pause.
fun startNewDream(
    model: DreamJournalViewModel,
    scope: CoroutineScope,
    showSeal: MutableState<Boolean>,
    manager: FocusManager,
    writing: MutableState<Boolean>,
    writer: FocusRequester,
) {
    // The model is reset first, so the editor is already empty when writing resumes.
    model.beginNew()
    setSealShown(showSeal, false)
    // The coroutine lets the caller return at once; if the scope is cancelled within the 400 ms,
    // writing mode is never re-entered, although the reset and the hidden seal remain.
    scope.launch {
        delay(400)
        setWriting(manager, writing, writer, true)
    }
}

fun readGloss(state: MutableState<DreamGloss?>): DreamGloss? = state.value

fun readFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun readHistory(state: MutableState<ToolDreamHistory>): ToolDreamHistory = state.value

fun readHits(state: MutableState<List<DreamLiveLexicon.Hit>>): List<DreamLiveLexicon.Hit> = state.value

private fun readFlagThree(state: MutableState<Boolean>): Boolean = state.value

fun writeFlagThree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFeedback(state: MutableState<AppLightFeedback>): AppLightFeedback = state.value

private fun readCoordsOne(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value

private fun readCoordsTwo(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value

private fun readTodayBook(state: MutableState<com.belnorel.app.core.api.TodayDayBook?>): com.belnorel.app.core.api.TodayDayBook? = state.value

// Card that explains a glossed term: a marker, the term, a close control and the plain explanation.
@Composable
internal fun DreamGlossCard(gloss: DreamGloss, onClose: () -> Unit) {
    // One shape instance drives the shadow, fill and border, so all three outlines match.
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The row holds the marker, the term, a flexible gap and the close control, spaced 8 dp
        // apart.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(16.dp).background(BiographyStyle.vermilion, RoundedCornerShape(2.dp)), contentAlignment = Alignment.Center) {
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, true))
            }
            // Long terms are cut to a single line so the row keeps its height.
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, true), maxLines = 1)
            // The weighted empty box takes up all remaining width, pushing the close control to
            // the row's end.
            Box(Modifier.weight(1f))
            // The 28 dp touch area is larger than the 10 dp glyph, and the analytics click is
            // logged before onClose runs.
            Box(Modifier.size(28.dp).plainClickable { Analytics.click("biography_gloss_card_close"); onClose() }, contentAlignment = Alignment.Center) {
                InkGlyph(InkGlyphKind.Close, Modifier, tint = BiographyStyle.ink3, size = 10.dp, weight = InkGlyphWeight.Bold)
            }
        }
        // The explanation has no line limit, so the card grows with the length of the text.
        DreamGentleText(gloss.plain, color = BiographyStyle.ink, size = 14f, spacing = 4f)
    }
}

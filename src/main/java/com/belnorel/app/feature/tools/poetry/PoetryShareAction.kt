/*
 * Shares a famous line as a card through the system share sheet and tracks that share in two
 * flags. PoetryShareAction forwards a tap to shareLine, which opens the share.
 * PoetryShareResetTask later reads both flags and reports an unchosen share as not completed.
 */
package com.belnorel.app.feature.tools.poetry

import android.content.Context
import androidx.compose.runtime.MutableState

internal class PoetryShareAction(
    private val context: Context,
    private val shareChosen: MutableState<Boolean>,
    private val shareOpen: MutableState<Boolean>,
) : (PoetryEntry, PoetryFamousLine) -> Unit {
    override fun invoke(
        entry: PoetryEntry,
        line: PoetryFamousLine,
    ) {
        shareLine(
            context,
            shareChosen,
            shareOpen,
            entry,
            line,
        )
    }
}

/** Opens the system share sheet with the line's card; a chosen target marks the share complete. */
internal fun shareLine(
    context: Context,
    shareChosen: MutableState<Boolean>,
    shareOpen: MutableState<Boolean>,
    entry: PoetryEntry,
    line: PoetryFamousLine,
) {
    // Resetting shareChosen before opening means a choice from an earlier share does not count for
    // this one.
    shareChosen.value = false
    shareOpen.value = true
    // The callback sets shareChosen before it reports success, so the reset task sees the choice
    // and skips reporting false.
    PoetryLineCardShare.share(context, PoetryLineCard(line.text, entry.title, entry.dynasty, entry.author)) { _ ->
        shareChosen.value = true
        PoetryLineCardShare.reportComplete(true)
    }
}

package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.Composable
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix

/** Shared look of the top-bar profile chip and its picker. */
object TopBarProfileSwitcherStyle {
    /** The picker opens, closes and turns its chevron on the presentation spring. */
    @Composable
    fun <T> pickerAnimation(): FiniteAnimationSpec<T> = AppPresentationStyle.animation()

    /** Names longer than four characters are cut to four plus an ellipsis for the compact chip. */
    fun compactName(name: String): String =
        if (name.graphemeCount() > 4) name.graphemePrefix(4) + "…" else name
}

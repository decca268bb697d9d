/*
 * Groups a poetry library, copied-line records with a check for copied state, line, gloss and
 * navigation callbacks, and a coroutine scope into one holder whose references are fixed once
 * built.
 */
package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shared.AppLightInteractionRecord

/**
 * Copy and share callbacks take an entry paired with one of its famous lines; onStep receives an
 * integer delta.
 */
class PaperContext(
    val library: PoetryAppreciationLibrary,
    val isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    val copiedRecords: List<AppLightInteractionRecord>,
    val onToggleCopy: (PoetryEntry, PoetryFamousLine) -> Unit,
    val onShareLine: (PoetryEntry, PoetryFamousLine) -> Unit,
    val onGloss: (BiographyGloss) -> Unit,
    val onDismissGloss: () -> Unit,
    val onStep: (delta: Int) -> Unit,
    val onScrollToTop: () -> Unit,
    val scope: kotlinx.coroutines.CoroutineScope,
)

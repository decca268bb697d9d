/*
 * Composable that passes every argument unchanged and in the same order to PoemSheet, adding
 * nothing of its own.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.Composable

@Composable
internal fun PaperPoemSheet(
    entry: PoetryEntry,
    showsWholePoem: Boolean,
    onShowWholePoem: () -> Unit,
    readingTab: PoetryReadingTabs,
    onReadingTab: (PoetryReadingTabs) -> Unit,
    ctx: PaperContext,
) = PoemSheet(entry, showsWholePoem, onShowWholePoem, readingTab, onReadingTab, ctx)

package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shared.AppLightInteractionRecord
import kotlinx.coroutines.CoroutineScope

// The paper layout of the poetry appreciation screen: the heading and the sheets for a poem entry,
// or the waiting and pool sheets when there is no entry.
@Composable
fun Paper(
    entry: PoetryEntry?,
    library: PoetryAppreciationLibrary,
    width: Dp,
    showingFullText: Boolean,
    onShowWholePoem: () -> Unit,
    showsPools: Boolean,
    onTogglePools: () -> Unit,
    onClosePools: () -> Unit,
    readingTab: PoetryReadingTabs,
    onReadingTab: (PoetryReadingTabs) -> Unit,
    isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    copiedRecords: List<AppLightInteractionRecord>,
    onToggleCopy: (PoetryEntry, PoetryFamousLine) -> Unit,
    onShareLine: (PoetryEntry, PoetryFamousLine) -> Unit,
    onGloss: (BiographyGloss) -> Unit,
    onDismissGloss: () -> Unit,
    onStep: (Int) -> Unit,
    onScrollToTop: () -> Unit,
    scope: CoroutineScope
) {
    // One context carries the shared callbacks and scope to every sheet, so each sheet takes a
    // single argument instead of ten.
    val context = PaperContext(
        library,
        isCopied,
        copiedRecords,
        onToggleCopy,
        onShareLine,
        onGloss,
        onDismissGloss,
        onStep,
        onScrollToTop,
        scope
    )
    if (entry != null) {
        // The heading is given the screen width minus 48dp, matching its 24dp padding on each
        // side, so a 360dp screen lays it out in 312dp.
        Heading(
            entry, width - 48.dp,
            context,
            Modifier.padding(horizontal = 24.dp).padding(top = 10.dp)
        )
        Column(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Sheet {
                PaperSheetContent(
                    entry = entry,
                    showingFullText = showingFullText,
                    onShowWholePoem = onShowWholePoem,
                    tab = readingTab,
                    onReadingTab = onReadingTab,
                    context = context
                )
            }
            Sheet {
                MoreSheet(
                    entry,
                    showsPools,
                    onTogglePools,
                    onClosePools,
                    context
                )
            }
        }
    } else {
        // Same padding and spacing as the entry column, so the sheets keep their place when an
        // entry arrives.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Sheet { WaitingSheet(library) }
            Sheet {
                // With no entry the pool section still shows, given null instead of a poem, so the
                // pools stay reachable while waiting.
                PoolSection(
                    null,
                    showsPools,
                    onTogglePools,
                    onClosePools,
                    context
                )
            }
        }
    }
}

/*
 * Lays out the scrolling body of the poetry screen inside a parent column: a stretchable scene
 * cover on top, then a paper section with the poem and a closing note. Beyond its remembered
 * callbacks it holds no state of its own. It reads the caller's MutableState holders for the whole
 * poem, pools, reading tab, gloss, share and copy feedback, and hands down lambdas that write them
 * back. Changes made from SceneBlock or Paper therefore flow up to the caller and come back down
 * on recomposition.
 */
package com.belnorel.app.feature.tools.poetry

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopPullStretchState
import kotlinx.coroutines.CoroutineScope

/**
 * Must be called inside a ColumnScope, so the cover and the paper column stack vertically in the
 * caller's scrollable column.
 */
@Composable
internal fun ColumnScope.PoetryScrollColumnContent(
    pullStretch: TopPullStretchState,
    sceneState: PoetrySceneState,
    entry: PoetryEntry?,
    library: PoetryAppreciationLibrary,
    width: Dp,
    sceneH: Dp,
    spec: PoetrySceneSpec?,
    scope: CoroutineScope,
    safe: SafeInsets,
    gloss: MutableState<BiographyGloss?>,
    isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    copiedRecords: List<AppLightInteractionRecord>,
    canLeaveTrace: Boolean,
    lightStore: AppLightInteractionStore,
    profile: HomeProfile,
    context: Context,
    dismissGloss: () -> Unit,
    scrollState: ScrollState,
    showsWholePoem: MutableState<Boolean>,
    showsPools: MutableState<Boolean>,
    readingTab: MutableState<PoetryReadingTabs>,
    copyKey: (PoetryEntry, PoetryFamousLine) -> String,
    lightFeedback: MutableState<AppLightFeedback?>,
    shareChosen: MutableState<Boolean>,
    shareOpen: MutableState<Boolean>,
) {
    // —— 主叙事区：拉伸封面 + 诗歌本身 ——
    // 封面
    SceneBlock(
        pullOffset = remember(pullStretch) { { pullStretch.pullPx } },
        state = sceneState,
        entry = entry,
        library = library,
        width = width,
        height = sceneH,
        onTap = remember(entry, spec, gloss) {
            {
                // Only the cover tap is logged; onShowGloss below opens the same gloss without an
                // analytics event.
                Analytics.click("scene_block_show_scene_gloss")
                showSceneGloss(entry, spec, gloss)
                // Ends the lambda with Unit so its value is Unit whatever showSceneGloss returns.
                Unit
            }
        },
        onStep = remember(scope, gloss, library) {
            // Remembered on scope, gloss and library, so the same callback object is reused until
            // one of those changes.
            PoetryStepCallback(scope, gloss, library)
        },
        onShowGloss = remember(entry, spec, gloss) {
            { showSceneGloss(entry, spec, gloss) }
        },
        label = sceneAccessibilityLabel(entry, spec),
    )
    // The bottom padding is 56.dp plus the safe bottom inset, so a 24.dp inset gives 80.dp of
    // space below the note.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep)
            .padding(bottom = 56.dp + safe.bottom),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Built once per change of these keys, then passed to Paper as onToggleCopy.
        val copyAction = remember(canLeaveTrace, isCopied, lightStore, profile) {
            PoetryCopyToggle(
                canLeaveTrace,
                copyKey,
                isCopied,
                lightStore,
                profile,
                lightFeedback,
            )
        }
        // Rebuilt only when the context or either share state holder changes.
        val shareAction = remember(context, shareChosen, shareOpen) {
            PoetryShareAction(context, shareChosen, shareOpen)
        }
        // Each .value read here subscribes this composable to that state, so a write from Paper
        // recomposes it. onTogglePools flips false to true to false, while showsWholePoem is only
        // ever set to true from here.
        Paper(
            entry = entry,
            library = library,
            width = width,
            showingFullText = showsWholePoem.value,
            onShowWholePoem = { showsWholePoem.value = true },
            showsPools = showsPools.value,
            onTogglePools = { showsPools.value = !showsPools.value },
            onClosePools = { showsPools.value = false },
            readingTab = readingTab.value,
            onReadingTab = { readingTab.value = it },
            isCopied = isCopied,
            copiedRecords = copiedRecords,
            onToggleCopy = copyAction,
            onShareLine = shareAction,
            onGloss = { gloss.value = it },
            onDismissGloss = dismissGloss,
            onStep = remember(scope, gloss, library) {
                // This is a different callback type from the one given to SceneBlock, though both
                // are keyed on the same scope, gloss and library.
                PoetryStepCallbackB(scope, gloss, library)
            },
            onScrollToTop = remember(scope, scrollState) {
                // Keyed on scrollState, so the action always targets the current scroll container.
                PoetryScrollToTopAction(scope, scrollState)
            },
            scope = scope,
        )
        // With maxLines = 1, any text that does not fit the width is cut to a single line.
        Text(
            "原文以通行本为准；今译与赏析为编辑整理，供阅读参考。",
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 24.dp),
            color = BiographyStyle.ink3,
            maxLines = 1,
            style = TodayType.serif(12f),
        )
    }
}

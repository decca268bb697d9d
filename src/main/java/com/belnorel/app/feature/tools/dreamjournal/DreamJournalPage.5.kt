package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.shared.AppLightInteractionRecord

// The Paper composable lays out the dream workspace: the writing or result sheets that switch
// at the top, the book section below them, then the tail and a bottom spacer.
@Composable
private fun Paper(
    model: DreamJournalViewModel,
    profile: HomeProfile,
    userSessionHasBirth: Boolean,
    showsBook: Boolean,
    liveHits: List<DreamLiveLexicon.Hit>,
    isWriting: Boolean,
    showsFullDream: Boolean,
    focusRequester: FocusRequester,
    lightRecords: List<AppLightInteractionRecord>,
    onWritingChange: (Boolean) -> Unit,
    onSetWriting: (Boolean) -> Unit,
    onShowsFullDreamChange: (Boolean) -> Unit,
    onGloss: (DreamGloss) -> Unit,
    onScrollToBook: () -> Unit,
    onStartNew: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onHistoryOpen: (ToolDreamHistory) -> Unit,
    onHistoryRemove: (ToolDreamHistory) -> Unit,
    onKept: (String) -> Unit,
    onWakeMarked: (String, String) -> Unit,
    modifier: Modifier,
    submitCompose: () -> Unit,
    userSessionForToggle: () -> UserSession,
) {
    // book is read once so the target state and the branch test see the same value in one
    // composition.
    val book = model.book
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 10.dp)
            .animateContentSize(animationSpec = tween(400, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Size changes snap here so the outer animateContentSize animates the height over 400 ms.
        // The old sheet leaves at once with no exit, and the new one fades in after 140 ms.
        AnimatedContent(
            targetState = showsBook && book != null,
            transitionSpec = {
                (
                    fadeIn(
                        animationSpec = tween(200, delayMillis = 140, easing = easeOut),
                        initialAlpha = 0f,
                    ) togetherWith ExitTransition.None
                    ).using(
                    SizeTransform(clip = false) { _, _ -> snap() },
                )
            },
            label = "dreamWorkspace",
        ) { showingBook ->
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // This repeats the null check so book smart-casts to non-null. showingBook alone
                // does not prove that to the compiler, though it only becomes true when book was
                // non-null.
                if (showingBook && book != null) {
                    ResultSheets(
                        model,
                        profile,
                        book,
                        showsFullDream,
                        lightRecords,
                        onShowsFullDreamChange,
                        onGloss,
                        onStartNew,
                        onOpenMoodJournal,
                        onKept,
                        onWakeMarked,
                        userSessionForToggle,
                    )
                } else {
                    WritingSheet(
                        model,
                        profile,
                        userSessionHasBirth,
                        liveHits,
                        isWriting,
                        focusRequester,
                        onWritingChange,
                        onSetWriting,
                        onScrollToBook,
                        onCreateProfile,
                        submitCompose,
                    )
                }
            }
        }

        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            DreamBookSection(model, onHistoryOpen, onHistoryRemove)
            // The caller's modifier applies only to this 1 dp full-width strip at the top of the
            // book section, not to the section or the page.
            Box(Modifier.fillMaxWidth().height(1.dp).then(modifier))
        }
    }
    // Tail and the spacer sit outside the Column, so they get neither its 16 dp horizontal padding
    // nor its animated size.
    Tail(model)
    // The spacer is 56 dp plus the bottom safe inset, so the last content clears the inset.
    Box(Modifier.height(56.dp + LocalAppSafeInsets.current.bottom))
}

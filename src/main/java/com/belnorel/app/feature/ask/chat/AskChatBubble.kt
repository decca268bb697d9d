/*
 * Renders one chat message at a time and fades new ones in. A user message is a tappable bubble
 * that copies its text back into the input. An answer shows its phase, its text and, once
 * streaming ends, a version switcher, its suggestions and its action row. The shown version is
 * resolved from the message's older versions, and version changes, suggestions, likes,
 * regeneration and revision go to the view model, while copying, sharing and disliking go to the
 * caller's actions. A set of seen ids owned by the caller keeps the fade to first appearance only,
 * and a helper scrolls the list to its last laid-out item.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable

/** One chat message: the user's question, or the answer with its status, suggestions and actions. */
@Composable
internal fun AskBubble(
    message: AskChatMessage,
    state: AskChatState,
    model: AskChatViewModel,
    copiedID: String?,
    actions: AskBubbleActions,
    onHeightChange: (Int) -> Unit,
) {
    // Every size change reports the bubble's height in pixels to the caller.
    val modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp).onSizeChanged { onHeightChange(it.height) }
    // A user message is drawn right-aligned; tapping it prefills the input with its text and
    // focuses the input.
    if (message.role == AskChatMessage.Role.user) {
        Box(modifier, contentAlignment = Alignment.CenterEnd) {
            Text(
                message.text,
                style = TodayType.serif(14.5f),
                color = BiographyStyle.ink,
                modifier = Modifier.widthIn(max = 300.dp).background(BiographyStyle.vermilionSoft, ContinuousRoundedRectShape(14.dp))
                    .pressable { actions.prefill(message.text); actions.focusInput() }.padding(horizontal = 14.dp, vertical = 9.dp),
            )
        }
        // Returns so that none of the answer-only parts are composed for a user message.
        return
    }
    // shownVersion indexes olderVersions; when it is null or out of range, getOrNull yields null
    // and the latest answer is shown.
    val older = message.shownVersion?.let { message.olderVersions.getOrNull(it) }
    // Each field falls back to the message's own current value, and isLatest holds only when no
    // older version was picked.
    val shown = AskShownAnswer(
        text = older?.text ?: message.text,
        capabilities = older?.capabilities ?: message.capabilities,
        suggested = older?.suggested ?: message.suggested,
        serverID = older?.serverID ?: message.serverID,
        isLatest = older == null,
    )
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        message.phase?.let { Text(it, style = TodayType.serif(12f), color = BiographyStyle.ink3) }
        if (shown.text.isNotEmpty()) AskRichText(shown.text)
        // While an answer streams, only the phase and text are shown; versions, suggestions and
        // actions wait for the end of streaming.
        if (message.isStreaming) return@Column
        if (message.olderVersions.isNotEmpty()) {
            // The latest answer counts as the last version. For example, with 2 older versions and
            // shownVersion null the label reads 3/3, and with shownVersion 0 it reads 1/3.
            val total = message.olderVersions.size + 1
            val current = (message.shownVersion ?: message.olderVersions.size) + 1
            Text(
                "第 $current/$total 版",
                style = TodayType.serif(12f),
                color = BiographyStyle.ink2,
                modifier = Modifier.pressable {
                    // current is 1-based, so current % total is the zero-based index of the
                    // following version. With total 3: from 3 it goes to 0 (1/3), from 1 to 1
                    // (2/3), and from 2 it reaches 2, which is total - 1 and maps to null, the
                    // latest.
                    val next = current % total
                    model.showVersion(if (next == total - 1) null else next, message.id)
                },
            )
        }
        for (suggestion in shown.suggested) {
            Text(suggestion, style = TodayType.serif(13f), color = BiographyStyle.vermilion, modifier = Modifier.pressable { model.submit(suggestion) })
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The copied label shows only for the message whose id matches copiedID, and the copy
            // uses the shown version's text.
            ActionText(if (copiedID == message.id) "已复制" else "复制") { actions.copy(message.id, shown.text) }
            ActionText("分享") { actions.share(message, shown.text) }
            // Feedback is offered only on the latest version, and only when the message itself has
            // a server ID.
            if (shown.isLatest && message.serverID != null) {
                // Like toggles through the model, while dislike is handed to the caller's actions.
                ActionText(if (message.feedback == "like") "已赞" else "赞") { model.toggleFeedback(message, "like") }
                ActionText(if (message.feedback == "dislike") "已踩" else "踩") { actions.dislike(message) }
            }
            // Regenerate and revise appear only under the last message in the list, and only when
            // the state allows regeneration.
            if (state.messages.lastOrNull()?.id == message.id && state.canRegenerate) {
                ActionText("换个答案") { model.regenerate() }
                ActionText("改问") { model.reviseLastQuestion() }
            }
        }
    }
}

/**
 * A small tappable label used for every entry in the action row.
 */
@Composable
private fun ActionText(label: String, onClick: () -> Unit) {
    Text(label, style = TodayType.serif(12f), color = BiographyStyle.ink3, modifier = Modifier.pressable(onClick = onClick))
}

/** Fades a message in the first time its id is seen; later compositions show it at once. */
@Composable
internal fun AskMessageAppear(id: String, seenIDs: MutableSet<String>, content: @Composable () -> Unit) {
    // An id already in the set starts fully opaque, so the animation to 1 has nothing to do; an
    // unseen id starts at 0.
    val alpha = remember(id) { Animatable(if (id in seenIDs) 1f else 0f) }
    // Keyed on the id, so the fade runs only when the id changes, and the id is marked seen before
    // the fade starts.
    LaunchedEffect(id) {
        seenIDs.add(id)
        alpha.animateTo(1f, tween(220))
    }
    // Alpha is read inside the layer block, so each frame of the fade redraws without recomposing
    // the content.
    Box(Modifier.graphicsLayer { this.alpha = alpha.value }) { content() }
}

/** Scrolls the list to its last item; [snap] jumps instead of animating. */
internal suspend fun askChatMessageAreaScrollToBottom(listState: LazyListState, currentState: State<AskChatState>, snap: Boolean) {
    // With no messages there is nothing to scroll to.
    if (currentState.value.messages.isEmpty()) return
    // The target is the last item the layout reports, which may differ from the last message if
    // the list holds other items.
    val last = listState.layoutInfo.totalItemsCount - 1
    // Before the list is laid out the item count is 0, which gives -1 here.
    if (last < 0) return
    if (snap) listState.scrollToItem(last) else listState.animateScrollToItem(last)
}

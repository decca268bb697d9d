/*
 * Hosts one chat conversation: a view model built from the seed exposes a single state flow, and
 * the layout draws the header, message list, error and quota lines and input row from that state,
 * with consent and plans sheets, the question book and the share host layered on top. User actions
 * go back to the model as calls such as submit, stopStreaming, retry, setDraft, startNew and open.
 * Local UI state covers the copied-bubble marker, the plans and book toggles, and whether the list
 * follows the stream. The model starts in a DisposableEffect whose disposable handles teardown
 * when the seed changes or the page leaves.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.ask.chat.AskBubbleActions
import com.belnorel.app.feature.ask.chat.AskChatMessage
import com.belnorel.app.feature.ask.chat.AskChatMessageItem
import com.belnorel.app.feature.ask.chat.AskChatScrollToBottom
import com.belnorel.app.feature.ask.chat.AskChatViewDisposable
import com.belnorel.app.feature.ask.chat.AskChatViewModel
import com.belnorel.app.feature.ask.chat.AskChatWelcomeItem
import com.belnorel.app.feature.ask.chat.AskConsentSheet
import com.belnorel.app.feature.ask.chat.askConsentModalConfiguration
import com.belnorel.app.feature.ask.chat.askPaperSheetModalConfiguration
import com.belnorel.app.feature.ask.quota.AskPlansSheet
import com.belnorel.app.feature.ask.quota.AskQuotaChip
import com.belnorel.app.feature.ask.quota.AskQuotaWall
import com.belnorel.app.shared.AppModal
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The chat page: builds an [AskChatViewModel] from [seed] and shows its state — messages, the
 * input, the consent gate, the quota chip and wall, the plans sheet, the question book and the
 * share host. [initialQuestion] is asked once the page opens; [subtitle] replaces the state's.
 */
@Composable
fun AskChatHost(
    seed: AskChatSeed,
    title: String,
    initialQuestion: String?,
    subtitle: String?,
    onClose: () -> Unit,
) {
    // Keyed on seed, so a new seed builds a new model and the effect below restarts for it.
    val model = remember(seed) {
        AskChatViewModel(seed.card, seed.detail, seed.conversationID, seed.profileID, seed.profileName, seed.sessionProvider)
    }
    DisposableEffect(model) {
        // start runs before the initial submit so the model is running when the question arrives.
        // The question is resubmitted only when the model is recreated, not on recomposition.
        model.start()
        initialQuestion?.let { model.submit(it) }
        AskChatViewDisposable(model)
    }
    val state by model.state.collectAsState()
    // Lets the scroll helper read the newest state from inside an effect launched with an older
    // snapshot.
    val currentState = rememberUpdatedState(state)
    val listState = rememberLazyListState()
    // Whether the list stays pinned to the bottom while replies stream. It is reset to true on
    // each new message and passed to the message items, which can change it.
    val followsStream = remember { mutableStateOf(true) }
    // IDs of messages already shown. The set survives recomposition, is handed to the message
    // items and is never cleared here.
    val seenIDs = remember { mutableSetOf<String>() }
    val shareController = rememberAskShareController()
    val clipboard = LocalClipboardManager.current
    val focusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    var copiedID by remember { mutableStateOf<String?>(null) }
    var showsPlans by remember { mutableStateOf(false) }
    var showsBook by remember { mutableStateOf(false) }
    // Built once per model. The share lambda reads model.state.value at call time, so it sees the
    // current messages rather than a snapshot. share takes the question from the message just
    // before the shared one, and only if that message is from the user. Example: messages [user q,
    // assistant a]; sharing a finds index 1 and looks at index 0, so the question is q. An unknown
    // id gives index -1, and getOrNull(-2) gives null.
    val actions = remember(model) {
        AskBubbleActions(
            copy = { label, text ->
                clipboard.setText(AnnotatedString(text))
                copiedID = label
                scope.launch { delay(1500); copiedID = null }
            },
            prefill = { model.setDraft(it) },
            share = { message, text ->
                val index = model.state.value.messages.indexOfFirst { it.id == message.id }
                val question = model.state.value.messages.getOrNull(index - 1)?.takeIf { it.role == AskChatMessage.Role.user }?.text
                shareController.share(question, text)
            },
            dislike = { model.toggleFeedback(it, "dislike") },
            focusInput = { focusRequester.requestFocus() },
        )
    }
    // A new message turns following back on, even if the user scrolled away during the previous
    // reply.
    LaunchedEffect(state.messages.size) { followsStream.value = true }
    // Keyed on the message count and the length of the last message's text, so each streamed chunk
    // scrolls again while following is on.
    LaunchedEffect(state.messages.size, state.messages.lastOrNull()?.text?.length) {
        if (followsStream.value && state.messages.isNotEmpty()) AskChatScrollToBottom(listState, currentState)()
    }

    Box(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppCloseButton(onClick = onClose)
                Column(Modifier.weight(1f)) {
                    Text(title, style = TodayType.serif(16f, true), color = BiographyStyle.ink)
                    // The subtitle parameter overrides the state's subtitle when it is non-null.
                    Text(subtitle ?: state.subtitle, style = TodayType.serif(11.5f), color = BiographyStyle.ink3, maxLines = 1)
                }
                // The chip appears only when the state has a quota and showsQuota is set; tapping
                // it opens the plans sheet.
                state.quota?.takeIf { state.showsQuota }?.let { quota -> AskQuotaChip(quota, onClick = { showsPlans = true }) }
                Text("问书", style = TodayType.serif(13f, true), color = BiographyStyle.ink2, modifier = Modifier.pressable { showsBook = true }.padding(6.dp))
                Text("新问", style = TodayType.serif(13f, true), color = BiographyStyle.ink2, modifier = Modifier.pressable { model.startNew() }.padding(6.dp))
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                if (state.isEmptyConversation) {
                    // The welcome item comes before any messages, only while the conversation is
                    // empty.
                    item { with(AskChatWelcomeItem(state, model)) { invoke() } }
                }
                val messageItem = AskChatMessageItem(state.messages, seenIDs, state, model, copiedID, actions, listState, followsStream)
                // Items are keyed by message id, so item state stays with the right message when
                // the list changes.
                items(state.messages.size, key = { state.messages[it].id }) { index -> with(messageItem) { invoke(index) } }
            }
            state.errorText?.let { error ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(error, style = TodayType.serif(12.5f), color = BiographyStyle.vermilion, modifier = Modifier.weight(1f))
                    // Retry appears only while the model holds the question that failed.
                    if (state.failedQuestion != null) {
                        Text("重试", style = TodayType.serif(12.5f, true), color = BiographyStyle.vermilion, modifier = Modifier.pressable { model.retry() })
                    }
                }
            }
            state.quotaText?.let { Text(it, style = TodayType.serif(11.5f), color = BiographyStyle.ink3, modifier = Modifier.padding(horizontal = 18.dp)) }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)
                    .background(BiographyStyle.paper, ContinuousRoundedRectShape(18.dp)).padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.weight(1f)) {
                    // The placeholder is drawn under the field while the draft is empty, and the
                    // field sits on top of it in the same Box.
                    if (state.draft.isEmpty()) Text(state.placeholder, style = TodayType.serif(14f), color = BiographyStyle.ink3)
                    BasicTextField(
                        value = state.draft,
                        onValueChange = model::setDraft,
                        textStyle = TodayType.serif(14f).copy(color = BiographyStyle.ink),
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    )
                }
                // While a reply is streaming, the action is stop. Otherwise it is send, greyed out
                // and ignored when canSend is false.
                if (state.isSending) {
                    Text("停止", style = TodayType.serif(14f, true), color = BiographyStyle.vermilion, modifier = Modifier.pressable { model.stopStreaming() }.padding(start = 10.dp))
                } else {
                    Text(
                        "发送",
                        style = TodayType.serif(14f, true),
                        color = if (state.canSend) BiographyStyle.vermilion else BiographyStyle.ink3,
                        modifier = Modifier.pressable { if (state.canSend) model.submit() }.padding(start = 10.dp),
                    )
                }
            }
        }
        // Read into a local so it can be null-checked once and passed on as non-null.
        val quota = state.quota
        if (state.isQuotaExhausted && quota != null) {
            AskQuotaWall(
                quota = quota,
                dayCount = quota.used,
                selfReadCount = state.userDataReadCount,
                onPlans = { showsPlans = true },
                onLeave = onClose,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        // The book overlays the page. Opening an item hides the book before switching
        // conversations, and deleting the current conversation starts a new one.
        AnimatedVisibility(showsBook) {
            AskQuestionBookView(
                currentID = model.conversationID,
                onOpen = { item -> showsBook = false; model.open(item.id) },
                onDeletedCurrent = { model.startNew() },
                onClose = { showsBook = false },
            )
        }
        AskShareHost(shareController)
    }
    // Presentation follows state.needsConsent; any dismissal the modal reports is forwarded as a
    // decline.
    AppModal(
        isPresented = state.needsConsent,
        onPresentedChange = { if (!it) model.declineConsent() },
        configuration = askConsentModalConfiguration,
    ) {
        AskConsentSheet(state.consent, onAccept = model::acceptConsent, onDecline = model::declineConsent)
    }
    // Opened by the quota chip or the quota wall; closing it only clears the local flag.
    AppModal(
        isPresented = showsPlans,
        onPresentedChange = { showsPlans = it },
        configuration = askPaperSheetModalConfiguration,
    ) {
        AskPlansSheet()
    }
}


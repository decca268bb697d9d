/*
 * Shows past conversations and lets the user edit them, with all state remembered locally in the
 * view. load fetches pages by a "before" cursor, either appending to the list or replacing it. On
 * each recomposition, AskQuestionBookLogic filters the items by the search text and splits them
 * into pinned rows and day sections. The row menu toggles pins and saves them at once, opens the
 * rename dialog, or asks to confirm a delete. A confirmed delete runs as AskBookDeleteAction in
 * the view's coroutine scope, and showToast puts short messages at the bottom.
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionMenu
import com.belnorel.app.shared.AppActionRole
import com.belnorel.app.shared.AppConfirmationDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The question book: past conversations, pinned first, then by day; search, pin, rename and
 * delete. [onOpen] opens one in the chat; [onDeletedCurrent] runs when the open one is deleted.
 */
@Composable
fun AskQuestionBookView(
    currentID: String?,
    onOpen: (AskConversationItem) -> Unit,
    onDeletedCurrent: () -> Unit,
    onClose: () -> Unit,
    backend: AskQuestionBookBackend = remember { AskNetworkQuestionBookBackend() },
) {
    val appSession = localAppSession.current
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<AskConversationItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // Holds the paging cursor returned by the last successful page. A reset load ignores it.
    val nextBefore = remember { mutableStateOf<String?>(null) }
    val hasMore = remember { mutableStateOf(false) }
    val loadFailed = remember { mutableStateOf(false) }
    // Separates "not loaded yet" from "loaded and empty", so the empty text appears only after the
    // first attempt finishes.
    val didLoad = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf<String?>(null) }
    val searchText = remember { mutableStateOf("") }
    // Pinned ids are read from storage once, at first composition.
    val pinnedIDs = remember { mutableStateOf(AskQuestionBookLogic.loadPinned()) }
    val renaming = remember { mutableStateOf<AskConversationItem?>(null) }
    val renameText = remember { mutableStateOf("") }
    val deleting = remember { mutableStateOf<AskConversationItem?>(null) }
    // Bundles all the paging state into one call. true reloads from the newest conversation, and
    // false fetches the page after nextBefore.
    val loadPage = { reset: Boolean ->
        load(scope, isLoading, backend, appSession, nextBefore, items, hasMore, loadFailed, didLoad, reset)
    }
    // The first page is requested once, when the view enters composition.
    LaunchedEffect(Unit) { loadPage(true) }

    // Recomputed on every recomposition from the current items and search text, so typing filters
    // at once without a network call.
    val visible = AskQuestionBookLogic.visibleItems(items.value, searchText.value)
    val pinned = AskQuestionBookLogic.pinnedItems(pinnedIDs.value, visible)
    val sections = AskQuestionBookLogic.sections(visible, pinnedIDs.value)
    val onMore = { item: AskConversationItem ->
        val isPinned = item.id in pinnedIDs.value
        AppActionMenu.present(
            "问书",
            item.title,
            listOf(
                AppActionItem(if (isPinned) "取消置顶" else "置顶", "pin") {
                    // The second value of togglePin's result is ignored. The new id set updates
                    // the screen first and is then saved.
                    val (ids, _) = AskQuestionBookLogic.togglePin(pinnedIDs.value, item.id)
                    pinnedIDs.value = ids
                    AskQuestionBookLogic.savePinned(ids)
                },
                AppActionItem("重命名", "pencil") {
                    // The field is prefilled with the current title before renaming is set, so the
                    // dialog opens showing it.
                    renameText.value = item.title
                    renaming.value = item
                },
                AppActionItem("删除", "trash", AppActionRole.Destructive) { deleting.value = item },
            ),
        )
    }

    Box(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                AppCloseButton(onClick = onClose)
                Text("问书", style = TodayType.serif(17f, true), color = BiographyStyle.ink, modifier = Modifier.padding(start = 10.dp))
            }
            Box(Modifier.fillMaxWidth().background(BiographyStyle.paper, ContinuousRoundedRectShape(12.dp)).padding(12.dp)) {
                // The placeholder is drawn under the text field and only while the search text is
                // empty.
                if (searchText.value.isEmpty()) Text("搜一搜问过的话", style = TodayType.serif(13f), color = BiographyStyle.ink3)
                BasicTextField(searchText.value, { searchText.value = it }, Modifier.fillMaxWidth(), textStyle = TodayType.serif(13f))
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // The pinned header and rows appear only when at least one visible item is pinned.
                if (pinned.isNotEmpty()) {
                    item(content = AskQuestionBookSlots.pinnedSectionHeader)
                    // Rows are keyed by conversation id, so the list keeps each row's state when
                    // items are added above it.
                    items(
                        pinned.size,
                        key = AskBookKey({ it.id }, pinned),
                        contentType = AskBookContentTypeFn(AskBookContentType, pinned),
                    ) { index -> AskBookItemContent(pinned, currentID ?: "", onOpen, onMore).invoke(this, index) }
                }
                for (section in sections) {
                    item { AskBookDaySectionHeading(section) }
                    items(
                        section.items.size,
                        key = AskBookKey({ it.id }, section.items),
                        contentType = AskBookContentTypeFn(AskBookContentType, section.items),
                    ) { index -> AskBookItemContentNested(section.items, currentID ?: "", onOpen, onMore).invoke(this, index) }
                }
                // The empty state appears only after a load has finished and nothing is visible.
                // With a search, it shows the search result text instead. Without one, the failure
                // or empty message reloads from the start when tapped.
                if (didLoad.value && visible.isEmpty()) {
                    item {
                        if (searchText.value.isNotBlank()) {
                            EmptySearchResultText(searchText.value)
                        } else {
                            Text(
                                if (loadFailed.value) "没能打开问书，点这里再试一次" else "还没有问过的话",
                                style = TodayType.serif(13f),
                                color = BiographyStyle.ink3,
                                modifier = Modifier.fillMaxWidth().padding(top = 60.dp).pressable { loadPage(true) },
                            )
                        }
                    }
                }
                // There are three cases. With more pages and no failure, the load-more footer
                // shows. With more pages after a failure and items present, a retry line shows
                // instead. A failure with no items relies on the empty-state retry above.
                if (hasMore.value && !loadFailed.value) {
                    item { AskBookLoadMoreFooter { loadPage(false) } }
                } else if (hasMore.value && items.value.isNotEmpty()) {
                    item {
                        Text(
                            "没能加载更多，点这里再试一次",
                            style = TodayType.serif(13f),
                            color = BiographyStyle.ink3,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).pressable { loadPage(false) },
                        )
                    }
                }
                // The bottom gap is always the last item, whatever the list holds.
                item(content = AskQuestionBookSlots.listBottomSpacer)
            }
        }
        // The toast stays visible, aligned to the bottom centre, while a message is set.
        AnimatedVisibility(toast.value != null, Modifier.align(Alignment.BottomCenter)) { AskToastContent(toast).invoke(this) }
    }
    // The dialog is composed while a rename target is set. It receives the same list, paging and
    // toast state that load uses.
    if (renaming.value != null) {
        AskBookRenameDialog(
            scope, backend, appSession, renameText, renaming, isLoading, nextBefore, items, hasMore, loadFailed, didLoad, toast,
        )()
    }
    // Confirming clears deleting first, so the dialog closes before the delete runs. The delete
    // runs in rememberCoroutineScope, so it is cancelled if the view leaves composition.
    deleting.value?.let { target ->
        AppConfirmationDialog(
            title = "删除这段对话？",
            message = "删除后不能恢复。",
            onDismiss = { deleting.value = null },
            onConfirm = {
                deleting.value = null
                val action = AskBookDeleteAction(backend, target, appSession, currentID, onDeletedCurrent, items, scope, toast)
                scope.launch { action.execute() }
            },
            confirmLabel = "删除",
            isDestructive = true,
        )
    }
    TrackScreen(AnalyticsScreen.askQuestionBook)
}

/** One conversation of the book: title, card, preview and time; the trailing dots open its actions. */
@Composable
fun AskBookRow(
    item: AskConversationItem,
    isCurrent: Boolean,
    onOpen: (AskConversationItem) -> Unit,
    onMore: (AskConversationItem) -> Unit,
) {
    // pressable comes before padding, so the padding is part of the tap area. The open
    // conversation gets the soft vermilion background.
    Row(
        Modifier.fillMaxWidth()
            .background(if (isCurrent) BiographyStyle.vermilionSoft else BiographyStyle.paper, ContinuousRoundedRectShape(12.dp))
            .pressable { onOpen(item) }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title is kept to one line and the preview to two, with an ellipsis, so rows stay
            // compact.
            Text(item.title, style = TodayType.serif(14.5f, true), color = BiographyStyle.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            item.cardTitle?.let { Text(it, style = TodayType.serif(11.5f), color = BiographyStyle.vermilion, maxLines = 1) }
            Text(item.preview, style = TodayType.serif(12.5f), color = BiographyStyle.ink2, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Text(AskQuestionBookLogic.timeText(item.updatedAt), style = TodayType.serif(11f), color = BiographyStyle.ink3)
        // The dots have their own pressable, which sends taps there to onMore with this item.
        Text("···", style = TodayType.serif(14f, true), color = BiographyStyle.ink2, modifier = Modifier.pressable { onMore(item) }.padding(4.dp))
    }
}

/** Loads a page of the book; [reset] starts again from the newest. One load runs at a time. */
internal fun load(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    backend: AskQuestionBookBackend,
    appSession: AppSession,
    nextBefore: MutableState<String?>,
    items: MutableState<List<AskConversationItem>>,
    hasMore: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    didLoad: MutableState<Boolean>,
    reset: Boolean,
) {
    // A call made while a load is running is dropped, not queued. For example, a reset requested
    // during a page load is ignored.
    if (isLoading.value) return
    // The flag is set before launching, so a second call in the same frame already sees it.
    isLoading.value = true
    val before = if (reset) null else nextBefore.value
    scope.launch {
        try {
            val page = backend.conversations(before, appSession.userSession.value)
            // A reset replaces the list, and otherwise the page is appended. For example, 20 items
            // plus a page of 20 gives 40.
            items.value = if (reset) page.items else items.value + page.items
            hasMore.value = page.hasMore
            nextBefore.value = page.nextBefore
            loadFailed.value = false
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // On failure the items and the cursor are kept, so a retry asks for the same page
            // again.
            loadFailed.value = true
        } finally {
            // finally also runs on cancellation, so the loading flag is always cleared. didLoad
            // becomes true after any attempt, including a failed one.
            isLoading.value = false
            didLoad.value = true
        }
    }
}

/** Shows [message] in the toast for a moment. */
internal fun showToast(scope: CoroutineScope, toast: MutableState<String?>, message: String) {
    // A new message replaces the current one at once.
    toast.value = message
    scope.launch {
        delay(1800)
        // The message is cleared only if it is still the one this call set. For example, if A is
        // shown at 0 ms and B at 1000 ms, A's timer at 1800 ms leaves B alone, and B clears itself
        // at 2800 ms.
        if (toast.value == message) toast.value = null
    }
}

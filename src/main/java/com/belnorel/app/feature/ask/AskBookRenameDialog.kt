/*
 * Shows a text-entry dialog bound to renameText, and closes it by clearing renaming on both
 * dismiss and confirm. On confirm, the chosen item is captured and the name is clipped. A
 * coroutine in the given scope then renames the item on the backend for the current user session,
 * calls load with reset = true, and shows a toast. Cancellation is rethrown so it is not reported
 * as a failed rename.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.AppTextEntryDialog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AskBookRenameDialog(
    private val scope: CoroutineScope,
    private val backend: AskQuestionBookBackend,
    private val appSession: AppSession,
    private val renameText: MutableState<String>,
    private val renaming: MutableState<AskConversationItem?>,
    private val isLoading: MutableState<Boolean>,
    private val nextBefore: MutableState<String?>,
    private val items: MutableState<List<AskConversationItem>>,
    private val hasMore: MutableState<Boolean>,
    private val loadFailed: MutableState<Boolean>,
    private val didLoad: MutableState<Boolean>,
    private val toast: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        AppTextEntryDialog(
            title = "重命名",
            placeholder = "最多 40 个字",
            name = "给这段对话起个名",
            value = renameText.value,
            onValueChange = { renameText.value = it },
            onDismiss = { renaming.value = null },
            onConfirm = ::confirmRename,
        )
    }

    // Closes the dialog, then renames the target and reloads the list when the clipped name is usable.
    private fun confirmRename() {
        // Read before the next line clears renaming, which would otherwise lose the target.
        val target = renaming.value
        renaming.value = null
        // A null clipped name stops here with nothing sent, though the dialog has already closed.
        val name = AskQuestionBookLogic.clippedRename(renameText.value) ?: return
        if (target == null) return
        // onConfirm is a plain callback, so the suspend calls run in a launched coroutine.
        scope.launch {
            try {
                backend.rename(target.id, name, appSession.userSession.value)
                Analytics.click("ask_book_rename")
                load(
                    scope,
                    isLoading,
                    backend,
                    appSession,
                    nextBefore,
                    items,
                    hasMore,
                    loadFailed,
                    didLoad,
                    reset = true,
                )
                showToast(scope, toast, "已重命名")
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                showToast(scope, toast, "没改成，稍后再试")
            }
        }
    }
}

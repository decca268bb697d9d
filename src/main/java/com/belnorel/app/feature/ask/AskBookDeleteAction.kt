/*
 * Deletes one conversation on the backend for the current user session, then drops it from the
 * shared list, calls onDeletedCurrent if it was the open one, and shows a toast; cancellation is
 * rethrown instead of being shown as a failure.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSession

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

class AskBookDeleteAction(
    private val backend: AskQuestionBookBackend,
    private val target: AskConversationItem,
    private val appSession: AppSession,
    private val currentId: String?,
    private val onDeletedCurrent: () -> Unit,
    private val items: MutableState<List<AskConversationItem>>,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
) {
    suspend fun execute() {
        try {
            backend.delete(target.id, appSession.userSession.value)
            Analytics.click("ask_book_delete")
            // This runs only after the backend call returns, so a failed delete leaves the list
            // unchanged.
            items.value = items.value.filter { it.id != target.id }
            if (target.id == currentId) onDeletedCurrent()
            showToast(scope, toast, "已删除")
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            showToast(scope, toast, "没删掉，稍后再试")
        }
    }
}

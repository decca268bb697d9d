/*
 * Wraps four captured values in a function object, so a caller can remember one instance and hand
 * it to composables as a callback.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope

/**
 * 「再试连接」回调：转交给 retryConnection。
 */
internal class RetryConnectionAction(
    private val state: HomePageState,
    private val session: AppSession,
    private val scope: CoroutineScope,
    private val viewModel: HomeArrangementViewModel,
) : () -> Unit {
    /**
     * Every invocation calls retryConnection again, with no check here for a retry already
     * running.
     */
    override fun invoke() {
        retryConnection(state, session, scope, viewModel)
    }
}

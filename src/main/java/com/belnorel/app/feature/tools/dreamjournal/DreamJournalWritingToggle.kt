/*
 * Turns setWriting into a Boolean callback that captures the focus manager, writing state and
 * focus requester, so callers pass only the new value.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

private fun onWritingToggle(
    focusManager: FocusManager,
    isWriting: MutableState<Boolean>,
    focusRequester: FocusRequester,
): (Boolean) -> Unit = { on -> setWriting(focusManager, isWriting, focusRequester, on) }

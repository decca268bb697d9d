/*
 * Holds the observable presentation state of a sidebar: whether it is shown, its drag offset, an
 * information topic and a 0-to-1 progress animation. open and close launch spring animations on
 * the given scope, and each one increments transitionId. A coroutine from an older transition
 * therefore skips its follow-up work once a newer one has started. onProgress mirrors every
 * animation frame and every snapTo.
 */
package com.belnorel.app.feature.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SwiftUIAnimation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfileHubSettingsSidebarState(private val scope: CoroutineScope) {
  fun open() {
    // A close that is still running can be reversed by open; a sidebar that is fully shown ignores
    // the call.
    if (isPresented && !isClosing) return
    isClosing = false
    val id = ++transitionId
    informationTopic = null
    dragOffset = 0.dp
    isPresented = true
    scope.launch {
      progressAnim.snapTo(0f)
      // If a close began during the snap, its newer id makes this open skip the spring.
      if (isPresented && transitionId == id) {
        progressAnim.animateTo(1f, SwiftUIAnimation.spring(0.36f, 0.88f)) {
          onProgress?.invoke(value)
        }
      }
    }
  }

  fun close(completion: () -> Unit = {}) {
    // Nothing is showing, so completion runs immediately.
    if (!isPresented) {
      completion()
      return
    }
    val id = ++transitionId
    isClosing = true
    scope.launch {
      dragOffset = 0.dp
      progressAnim.animateTo(0f, SwiftUIAnimation.spring(0.34f, 0.90f)) {
        onProgress?.invoke(value)
      }
      // Only the latest close that actually reached zero hides the sidebar; a close interrupted by
      // open never calls completion.
      if (transitionId == id && progressAnim.value <= 0.001f) {
        informationTopic = null
        isPresented = false
        isClosing = false
        completion()
      }
    }
  }

  var isPresented by mutableStateOf(false)
    private set
  var informationTopic by mutableStateOf<ProfileHubInformationTopic?>(null)
  var dragOffset by mutableStateOf(0.dp)
  private val progressAnim = Animatable(0f)
  val progress: Float get() = progressAnim.value
  var onProgress: ((Float) -> Unit)? = null

  suspend fun snapTo(progress: Float) {
    // Any progress above zero counts as presented, and transitionId stays unchanged.
    isPresented = progress > 0f
    progressAnim.snapTo(progress)
    onProgress?.invoke(progress)
  }

  private var transitionId = 0
  private var isClosing = false
}

package com.belnorel.app.feature.podcast

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

/** Requests a scroll to [target], after a short delay unless [wasFull]. */
 internal suspend fun retryScrollRequest(
  wasFull: Boolean,
  target: String,
  scrollRequests: Channel<String>,
) {
  // When wasFull is true the request is repeated at once with no wait.
  if (!wasFull) delay(100)
  scrollRequests.requestScroll(target)
}

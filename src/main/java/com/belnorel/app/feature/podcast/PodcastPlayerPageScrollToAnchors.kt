package com.belnorel.app.feature.podcast

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import com.belnorel.app.design.easeInOut
import kotlinx.coroutines.channels.Channel
import kotlin.math.roundToInt

/**
 * Drives every transcript scroll. `top` scrolls to the page top. A `turn-` anchor that is not attached
 * yet is first scrolled to its estimated position in the prepared virtual rows, then given up to three
 * frames to attach before reading its coordinate for the 30% focus math. A request whose anchor stays
 * missing is skipped.
 */
 internal suspend fun scrollToAnchors(
  scrollRequests: Channel<String>,
  anchors: HashMap<String, LayoutCoordinates>,
  turns: List<PodcastTranscriptTurn>,
  turnRows: PodcastVirtualRows,
  viewportPx: Float,
  scrollState: ScrollState,
  barAnchorY: Float,
  contentCoords: MutableState<LayoutCoordinates?>,
) {
  for (target in scrollRequests) {
    // With no content coordinates no anchor can be measured, so the request is dropped.
    val scope = contentCoords.value ?: continue
    val anchorY: Float
    val anchorHeight: Float
    val fraction: Float
    if (target == "top") {
      anchorY = 0f
      anchorHeight = 0f
      fraction = 0f
    } else {
      val coords = anchors[target]?.takeIf { it.isAttached }
        ?: if (target.startsWith("turn-")) {
          val turnIndex = turns.indexOfFirst { "turn-${it.id}" == target }
          if (turnIndex >= 0 && turnRows.isPrepared) {
            // Places the estimated turn 30% down the viewport, the same focus line used for the
            // final scroll.
            val estimatedY = turnRows.top + turnRows.offsetOf(turnIndex) - viewportPx * 0.3f
            val estimatedScroll = estimatedY.coerceIn(0f, scrollState.maxValue.toFloat()).roundToInt()
            scrollState.scrollTo(estimatedScroll)
            // Waits at most three frames and stops waiting as soon as the anchor attaches.
            repeat(3) {
              if (anchors[target]?.isAttached != true) withFrameNanos {}
            }
            anchors[target]?.takeIf { it.isAttached }
          } else {
            null
          }
        } else {
          null
        }
        ?: continue
      anchorY = scope.localPositionOf(coords, Offset.Zero).y
      anchorHeight = coords.size.height.toFloat()
      fraction = if (target.startsWith("turn-")) 0.30f else barAnchorY
    }
    // Puts the point at `fraction` of the anchor's height on the `fraction` line of the viewport.
    // For example, viewport 1000, height 100 and fraction 0.3 give anchorY minus 270.
    val desired = anchorY - (viewportPx * fraction - anchorHeight * fraction)
    scrollState.animateScrollTo(
      desired.coerceIn(0f, scrollState.maxValue.toFloat()).roundToInt(),
      tween(durationMillis = 400, easing = easeInOut),
    )
  }
}

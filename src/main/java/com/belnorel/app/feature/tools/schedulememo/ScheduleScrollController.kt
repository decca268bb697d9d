package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import com.belnorel.app.design.easeInOut

/** 按 id 滚动：各锚点经 [register]/[unregister] 登记 `LayoutCoordinates`，
 * [scrollTo] 把锚点滚到视口中的指定位置。 */
class ScheduleScrollController(
    private val scroll: ScrollState,
) {
    /** 视口高度(px)。 */
    var viewportHeightPx: Float = 0f
    /** 锚线在视口中的纵向分数（0=顶,1=底；默认顶）。 */
    var topAnchorFraction: Float = 0f

    /** 滚动栏根布局坐标。 */
    var viewport: LayoutCoordinates? = null
    /** id → 锚点坐标。 */
    private val anchors = HashMap<String, LayoutCoordinates>()

    fun register(id: String, coordinates: LayoutCoordinates) { anchors[id] = coordinates }
    fun unregister(id: String) { anchors.remove(id) }

    /** 把 id 对应锚点的 fraction 处滚到视口的 fraction 处；未注册或已脱附时不动。 */
    suspend fun scrollTo(id: String, fraction: Float, durationMillis: Int = 450) {
        // Coordinates that are no longer attached would give stale positions, so the scroll is
        // skipped.
        val c = anchors[id]?.takeIf { it.isAttached } ?: return
        val v = viewport?.takeIf { it.isAttached } ?: return
        // 锚点顶相对视口 + 当前 scroll.value = 锚点顶在内容中的 y；
        // + 锚点高 * fraction 取锚点内位置；
        // - 视口高 * fraction 使其落在视口 fraction 处。
        val y = c.positionInRoot().y - v.positionInRoot().y + scroll.value +
            c.size.height * fraction - viewportHeightPx * fraction
        // The clamp keeps targets near the content edges within 0…maxValue.
        scroll.animateScrollTo(y.toInt().coerceIn(0, scroll.maxValue),
            tween(durationMillis, easing = easeInOut))
    }
}

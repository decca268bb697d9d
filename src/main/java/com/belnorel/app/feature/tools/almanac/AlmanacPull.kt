package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/**
 * 下拉状态：原始位移 [raw]、视口尺寸 [viewportPx] 与嵌套滚动连接 [connection]。
 */
class AlmanacPull(
    private val raw: MutableFloatState,
    private val viewportPx: Float,
    val connection: NestedScrollConnection,
) {
    /**
     * 经橡皮筋阻尼换算后的可见位移。
     */
    fun shown(): Float = almanacRubberBand(raw.floatValue, viewportPx)
}

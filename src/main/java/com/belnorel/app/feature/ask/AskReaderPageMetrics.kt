/*
 * Fixed vertical reserves that AskReaderLogic.slideHeight subtracts from the screen height;
 * closeSpace follows the shared top bar height, so it is a runtime val, not a const.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.design.AppTopBarMetrics

/**
 * 阅读器页面的运行时测量裸数(高度相关)。
 */
object AskReaderPageMetrics {
    /** 关闭按钮区(顶安全区下起):顶栏高度 + 8。 */
    val closeSpace: Float = AppTopBarMetrics.height.value + 8f

    /** 问气泡 + 三个开场白占位最小高度。 */
    const val openersHeight: Float = 184f

    /** 圆点行。 */
    const val dotsHeight: Float = 16f + 8f

    /** 外循环 + 底输入条(53+13)。 */
    const val askBarHeight: Float = 13f + 53f

    const val sideMargin: Float = 20f
}

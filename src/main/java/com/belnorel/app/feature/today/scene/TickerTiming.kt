package com.belnorel.app.feature.today.scene

/** 日历滚动条的时序与布局参数 */
private object TickerTiming {
    /** 首次出现前的延迟 */
    const val start = 3.0
    /** 出现间隔 */
    const val interval = 15.0
    /** 水平移动速度 */
    const val speed = 42.0
    /** 条带相对轴心的下垂距离 */
    const val laneBelowInset = 72f
    /** 下垂距离的最小值 */
    const val minLaneBelowInset = 56f
}

package com.belnorel.app.feature.tools.schedulememo

/**
 * 日程备忘场景中灯与碎石的数据模型。
 */
object ScheduleMemoScene {

    /** 一盏灯。 */
    data class Lamp(
        val id: String,
        val distance: Double,
        val bright: Boolean,
        val chosen: Boolean,
        val kept: Boolean,
        val label: String,
    )

    /** 一枚碎石。 */
    data class Stone(
        val id: String,
        val distance: Double,
    )
}

package com.belnorel.app.feature.tools.schedulememo

/**
 * 术语词卡：
 * - term：被解释的词；
 * - plain：释义；
 * - inPicture：在画面中的对应说明（可空）。
 */
data class ScheduleGloss(
    val term: String,
    val plain: String,
    val inPicture: String? = null,
)

package com.belnorel.app.feature.today.reference

/**
 * 日书所需的用户档案读取面。
 */
interface DayBookProfile {
    val id: String
    /** Any of the birth-time forms may be missing on a profile. */
    val apiBirthTime: String?
    val rawBirthTime: String?
    val gender: Int
    val hourPrecision: String?

    /** 时辰是否尚待补填。 */
    val isHourPending: Boolean
}

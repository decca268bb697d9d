package com.belnorel.app.feature.today.reference

/**
 * 日书所需的用户档案读取面。
 */
interface DayBookProfile {
    val id: String
    /**
     * Nullable, unlike rawBirthTime, so a profile may lack this form.
     */
    val apiBirthTime: String?
    val rawBirthTime: String
    val gender: Int
    val hourPrecision: String

    /** 时辰是否尚待补填。 */
    val isHourPending: Boolean
}

/*
 * Adapts a HomeProfile to DayBookProfile by forwarding each property to the wrapped profile on
 * every read, holding no copy.
 */
package com.belnorel.app.feature.today.reference

import com.belnorel.app.core.model.HomeProfile

/**
 * [HomeProfile] 到 [DayBookProfile] 的薄委托。
 */
internal class HomeDayBookProfile(private val p: HomeProfile) : DayBookProfile {
    override val id get() = p.id
    override val apiBirthTime get() = p.apiBirthTime
    override val rawBirthTime get() = p.rawBirthTime
    override val gender get() = p.gender
    override val hourPrecision get() = p.hourPrecision
    override val isHourPending get() = p.isHourPending
}

/*
 * Implements DayBookRemote as a singleton whose two fetches both throw IllegalStateException
 * immediately on every call, whatever profile, dates or session are passed.
 */
package com.belnorel.app.feature.today.reference

import com.belnorel.app.core.session.UserSession

/** 接入前的默认来源：调用即抛错。 */
internal object UnwiredDayBookRemote : DayBookRemote {
    override suspend fun fetchDayBookJson(
        profile: DayBookProfile,
        anchor: String,
        session: UserSession?,
    ): String = throw IllegalStateException("日书网络来源尚未接入")

    override suspend fun fetchDayMoodsJson(
        profile: DayBookProfile,
        from: String,
        to: String,
    ): String = throw IllegalStateException("日书网络来源尚未接入")
}

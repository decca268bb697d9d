package com.belnorel.app.feature.today.reference

import com.belnorel.app.core.session.UserSession

/**
 * 日书两接口的网络来源；默认实现 [UnwiredDayBookRemote] 调用即抛错。
 */
interface DayBookRemote {
    /** 单日日书 JSON。 */
    suspend fun fetchDayBookJson(
        profile: DayBookProfile,
        anchor: String,
        session: UserSession? = null,
    ): String

    /** 区间（[from]..[to]）日书 JSON。 */
    suspend fun fetchDayMoodsJson(
        profile: DayBookProfile,
        from: String,
        to: String,
    ): String
}

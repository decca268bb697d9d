/*
 * Holds Compose-observable state for the Today reference card's day book. load first checks the
 * profile, then serves a store-cached book at once, and otherwise awaits the store, moving phase
 * among Loading, Ready and Failed.
 */
package com.belnorel.app.feature.today.reference

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException

/**
 * Today 参照卡的日书数据，经 [TodayReferenceDayBookStore] 缓存取得。
 */
class TodayReferenceBriefModel(
    private val store: TodayReferenceDayBookStore = TodayReferenceDayBookStore.shared,
) {
    var book: TodayDayBook? by mutableStateOf(null)
        private set

    var phase by mutableStateOf(Phase.Loading)
        private set

    enum class Phase { Loading, Ready, Failed }

    /** 载入当日日书：有缓存直接就绪；否则经 store 获取。 */
    suspend fun load(
        profile: HomeProfile,
        hasFormalProfile: Boolean,
        session: UserSession?,
    ) {
        // Without a formal profile only preview profiles go on; others fail at once and drop any
        // earlier book.
        if (!hasFormalProfile && !profile.isPreview) {
            book = null
            phase = Phase.Failed
            return
        }
        if (profile.apiBirthTime.isNullOrEmpty()) {
            book = null
            phase = Phase.Failed
            return
        }
        store.cached(profile)?.let {
            book = it
            phase = Phase.Ready
            return
        }
        // Loading shows only when no earlier book exists, so a refresh keeps the old book visible.
        if (book == null) phase = Phase.Loading
        try {
            book = store.ensure(profile, session = session)
            phase = Phase.Ready
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            // A failed refresh keeps the earlier book and its phase.
            if (book == null) phase = Phase.Failed
        }
    }
}

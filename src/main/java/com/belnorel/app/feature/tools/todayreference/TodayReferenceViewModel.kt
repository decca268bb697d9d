/*
 * Holds Compose-observable state for the reference page: the profile's day book, the load phase,
 * the picked date and family members' books, all taken from the store. load tries the in-memory
 * key, then the store cache, then store.ensure. loadFamily fetches other profiles one by one and
 * publishes them in one assignment. pickedWeekDay derives the shown day from book and pickedDate.
 * loadedKey ties book to the key for profile and today(), so a new profile or day reloads.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLError
import com.belnorel.app.core.network.URLErrorCode
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore

import java.util.concurrent.CancellationException

/**
 * 一天·参考书页的视图模型，读 [TodayReferenceDayBookStore] 的缓存与数据。
 */
class TodayReferenceViewModel(
    private val store: TodayReferenceDayBookStore = TodayReferenceDayBookStore.shared,
) {
    sealed interface Phase {
        data object Idle : Phase
        data object Loading : Phase
        data object Loaded : Phase
        data class Failed(val message: String) : Phase
    }

    var book: TodayDayBook? by mutableStateOf(null)
        private set
    var phase: Phase by mutableStateOf(Phase.Idle)
        private set

    /** 家庭参照——档案里的其他家人和他们今天的书（只读）。 */
    data class FamilyToday(val profile: HomeProfile, val book: TodayDayBook) {
        val id: String get() = profile.id
    }

    /** 用户拨到的那天（字符串日期）。 */
    var pickedDate: String? by mutableStateOf(null)
    var family: List<FamilyToday> by mutableStateOf(emptyList())
        private set

    /** 家庭书——顺序取数，最多 6 人，单个失败跳过。 */
    suspend fun loadFamily(current: HomeProfile, profiles: List<HomeProfile>, session: UserSession?) {
        // Excludes the current profile, previews and profiles whose apiBirthTime is null or empty.
        val others = profiles.filter { it.id != current.id && !it.isPreview && !it.apiBirthTime.isNullOrEmpty() }
        if (others.isEmpty()) { family = emptyList(); return }
        val out = ArrayList<FamilyToday>()
        // The cap of 6 applies after filtering; fetches run in sequence, so their waits add up.
        for (other in others.take(6)) {
            val otherBook = try {
                store.ensure(other, session = session)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (otherBook != null) {
                out.add(FamilyToday(other, otherBook))
            }
        }
        // Assigned once after the loop, so observers never see a partial list.
        family = out
    }

    /** 被拨到的那一天；没拨或没找到时取周里第二天，不足两天取第一天。 */
    val pickedWeekDay: TodayDayBook.WeekDay?
        get() {
            val b = book ?: return null
            // With a 7-day week and no match, this gives week[1]; a 1-day week gives week[0]; an
            // empty week gives null.
            return pickedDate?.let { date -> b.week.firstOrNull { it.date == date } }
                ?: b.week.getOrElse(1) { b.week.firstOrNull() }
        }

    /**
     * Also true when there is no book, so the page defaults to today.
     */
    val isPickedToday: Boolean get() = pickedWeekDay?.isToday ?: true

    suspend fun load(profile: HomeProfile, session: UserSession?, force: Boolean = false) {
        val today = TodayReferenceDayBookStore.today()
        val cacheKey = TodayReferenceDayBookStore.key(profile, today)
        // Skips work only when not forced, the key is unchanged and a book is present.
        if (!force && loadedKey == cacheKey && book != null) {
            return
        }
        if (!force) {
            // A cache hit sets Loaded without calling ensure.
            store.cached(profile)?.let {
                book = it
                phase = Phase.Loaded
                loadedKey = cacheKey
                return
            }
        }
        // A different key drops the old book so another profile's or day's book is not shown.
        if (loadedKey != cacheKey) {
            book = null
        }
        // When a book is kept (forced refresh, same key), the phase stays put while ensure runs.
        if (book == null) {
            phase = Phase.Loading
        }
        try {
            book = store.ensure(profile, session = session)
            phase = Phase.Loaded
            loadedKey = cacheKey
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            // 已有内容时保留旧书，不切到失败页
            if (book == null) {
                phase = Phase.Failed(plainMessage(error))
            }
        }
    }

    /** 拨到某一天。 */
    fun pick(date: String) {
        pickedDate = date
    }

    companion object {
        /** 参考书的失败文案。 */
        internal fun plainMessage(error: Throwable): String = when {
            // Missing birth time is checked first; a URLError with any other code falls through to
            // the generic text.
            error is AppNetworkError.MissingProfileBirthTime -> "这份档案还没有生辰，补上就能看今天。"
            (error as? URLError)?.code == URLErrorCode.notConnectedToInternet -> "没连上网，稍后再试。"
            else -> "今天这页没翻开，再试一次。"
        }
    }

    /**
     * Null until the first success, so the first load never returns early.
     */
    private var loadedKey: String? = null
}

/*
 * Keeps the Compose state for an almanac page where one errand is selected and each day is judged
 * for it, along with an in-memory store of day records filled by fetch functions the caller passes
 * in. Lookups go through record, verdict builds on record, and fitCount totals verdicts over a
 * term span. ensureTerms guards each term block with loadingBlocks and attemptedBlocks, then
 * fetches the missing future days of the focus term and of the terms after it. The companion
 * counts entry-tile taps in a shared key-value store.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacErrand
import com.belnorel.app.shared.SharedKeyValueStores
import java.time.Instant

/**
 * 黄历宜忌 页面的状态模型：
 *
 * - 当前选中的事项 [selectedKey]（最多选一项）
 * - 黄历原始数据缓存 [records]
 * - 节气块拉取状态 [loadingBlocks] / [attemptedBlocks] 防并发重复拉取
 * - 适宜度计算（适宜天数 / 日历格子判据），不持有 Compose 状态以外的副作用
 *
 * 数据来源：当前节气及其后续节气的黄历数据（调用方通过 [ensureTerms] 回调拉取）。
 */
class AlmanacErrandModel(
    private val now: () -> Instant = { Instant.now() },
) {
    /** 当前选中的单个事项 key（nullable = 未选）。 */
    var selectedKey: String? by mutableStateOf(null)
        private set

    /** 黄历原始数据缓存：key = 公历日期 key（solarDate），value = 一天的宜忌明细。 */
    var records: Map<String, SeasonHuangliDayRecord> by mutableStateOf(emptyMap())
        private set

    /** 正在拉取节气块的 id 集合。 */
    var loadingBlocks: Set<String> by mutableStateOf(emptySet())
        private set

    /** 已尝试拉取节气块的 id（加载过就不再 retry，除非 force）。 */
    var attemptedBlocks: Set<String> by mutableStateOf(emptySet())
        private set

    // 选中 / 切换
    fun toggle(errand: AlmanacErrand) {
        // Tapping the selected errand again clears the selection, and any other errand replaces
        // it, so at most one key is ever selected.
        selectedKey = if (selectedKey == errand.key) null else errand.key
    }

    /** 当前选中的事项（null = 未选）。 */
    val selectedErrand: AlmanacErrand?
        get() {
            val key = selectedKey ?: return null
            // A key that is not found in AlmanacErrand.all also yields null.
            return AlmanacErrand.all.firstOrNull { it.key == key }
        }

    // 黄历数据
    /** 取某天的黄历数据：优先当前数据，其次内存缓存，最后调用方提供的缓存读取。 */
    fun record(
        key: String,
        current: SeasonHuangliDayRecord?,
        cached: (String) -> SeasonHuangliDayRecord?,
    ): SeasonHuangliDayRecord? {
        // current is used only when its solarDate matches the key; otherwise the lookup falls
        // through to the stored records.
        if (current?.solarDate == key) return current
        // Fetched records in memory take precedence over the caller's cache.
        return records[key] ?: cached(key)
    }

    /**
     * 某天对事项的适宜度判定：过去的日子或当天无明细返回 null。
     */
    fun verdict(
        errand: AlmanacErrand,
        date: Instant,
        current: SeasonHuangliDayRecord?,
        cached: (String) -> SeasonHuangliDayRecord?,
    ): AlmanacErrandVerdict? {
        // 过去的日子不参与计算
        if (SeasonCal.startOfDay(date) < SeasonCal.startOfDay(now())) return null
        // Today is not rejected by the past-day check, because both sides of that comparison are
        // cut to the start of the day.
        val key = AlmanacTerms.key(date)
        val record = record(key, current, cached) ?: return null
        return AlmanacErrandVerdict.evaluate(
            errand,
            record.yiItems,
            record.jiItems,
        )
    }

    /** 节气内适宜的天数（只统计今天及以后且有数据的天；都没有时返回 null）。 */
    fun fitCount(
        errand: AlmanacErrand,
        span: AlmanacTermSpan,
        current: SeasonHuangliDayRecord?,
        cached: (String) -> SeasonHuangliDayRecord?,
    ): Int? {
        var count = 0
        var fit = 0
        for (d in span.days) {
            // Days that return a null verdict, either because they are past or have no record, are
            // left out of both counts.
            val v = verdict(errand, d, current, cached) ?: continue
            count += 1
            if (v.isFit()) fit += 1
        }
        // For example, with 10 days of which 4 are past, 2 have no data and 3 of the remaining 4
        // fit, the result is 3. If no day has a verdict, the result is null rather than 0, so "no
        // data" stays distinct from "none fit".
        return if (count == 0) null else fit
    }

    // 拉取
    /** 拉取给定日期的数据。只请求缓存里没有的天。*/
    suspend fun ensureDays(
        dates: List<Instant>,
        current: SeasonHuangliDayRecord?,
        cached: (String) -> SeasonHuangliDayRecord?,
        fetch: suspend (List<Instant>) -> Map<String, SeasonHuangliDayRecord>,
    ) {
        // Unlike ensureTerms, past days are not filtered out here.
        val missing = dates.filter { d -> record(AlmanacTerms.key(d), current, cached) == null }
        if (missing.isEmpty()) return
        // A fetched entry replaces any existing entry that has the same date key.
        records = records + fetch(missing)
    }

    /**
     * 懒加载给定节气 + 后续节气的黄历数据（缺的拉，已有的跳过）。
     *
     * @param focus 要拉取的节气
     * @param force 已尝试过也强制重拉
     * @param fetch 调用方提供的拉取实现
     */
    suspend fun ensureTerms(
        focus: AlmanacTermSpan,
        current: SeasonHuangliDayRecord?,
        cached: (String) -> SeasonHuangliDayRecord?,
        force: Boolean = false,
        fetch: suspend (List<Instant>) -> Map<String, SeasonHuangliDayRecord>,
    ) {
        val blockKey = focus.id
        // A block that is already loading returns at once, so two concurrent calls do not fetch it
        // twice.
        if (blockKey in loadingBlocks) return
        // force bypasses only the attempted check, never the loading check.
        if (!force && blockKey in attemptedBlocks) return
        val today = SeasonCal.startOfDay(now())
        // The block is marked as loading before the first suspending fetch, so calls that overlap
        // with it see the mark.
        loadingBlocks = loadingBlocks + blockKey
        try {
            // 1) 当前节气（缺的天）
            val currentMissing = focus.days.filter {
                SeasonCal.startOfDay(it) >= today &&
                    record(AlmanacTerms.key(it), current, cached) == null
            }
            if (currentMissing.isNotEmpty()) {
                // The focus term is fetched and merged first, so its days become visible before
                // the later terms are requested.
                records = records + fetch(currentMissing)
            }

            // 2) 后续节气（缺的天）
            val following = AlmanacTerms.following(focus, 3).drop(1)
            val followingMissing = following
                .flatMap { it.days }
                .filter {
                    SeasonCal.startOfDay(it) >= today &&
                        record(AlmanacTerms.key(it), current, cached) == null
                }
            if (followingMissing.isNotEmpty()) {
                records = records + fetch(followingMissing)
            }
        } finally {
            // This runs even when fetch throws. A failed block is still marked as attempted and
            // will not be retried unless force is set.
            loadingBlocks = loadingBlocks - blockKey
            attemptedBlocks = attemptedBlocks + blockKey
        }
    }

    // 入口点击计数（点击满 3 次视为已学会）
    companion object {
        private const val tileTapKey = "almanac.errand.tileTapCount"
        val tileTapCount: Int get() = SharedKeyValueStores.default.getInt(tileTapKey)
        /**
         * The tile counts as learned once it has been tapped three or more times.
         */
        val tileLearned: Boolean get() = tileTapCount >= 3
        fun recordTileTap() {
            SharedKeyValueStores.default.putInt(tileTapKey, tileTapCount + 1)
        }
    }
}

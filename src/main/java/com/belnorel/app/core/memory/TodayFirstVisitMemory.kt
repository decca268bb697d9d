/*
 * Keeps the first Today visit state in AppPreferences: arrival time, current stage, a pending
 * first mood, the seal flag, and a JSON map of dial levels per day key. bootstrapForProcess acts
 * only on its first call in a process. On a device with no stored arrival time it stamps now and
 * sets greeting; when an arrival time exists it moves any unfinished stage to done.
 * markReturningUserIfNeeded applies the same finishing step for users with a formal profile. Every
 * property reads or writes preferences on each access and keeps no in-memory copy.
 */
package com.belnorel.app.core.memory

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import java.time.Instant
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * 首次进入 Today 的仪式状态与「今日拨盘记录」，留在本机 [AppPreferences]。
 */
internal object TodayFirstVisitMemory {
    data class PendingFirstMood(
        val level: Int,
        val dayKey: String,
    )

    private const val arrivalKey = "today.firstVisit.arrivalDate"
    private const val stageKey = "today.firstVisit.stage"
    private const val sealKey = "today.firstVisit.sealLanded"
    private const val pendingMoodLevelKey = "today.firstVisit.pendingMood.level"
    private const val pendingMoodDayKey = "today.firstVisit.pendingMood.day"
    private const val dialLogKey = "today.dial.log"

    private val defaults: AppPreferences get() = AppPreferences.shared

    val arrivalDate: Instant?
        get() = defaults.long(arrivalKey)?.let { Instant.ofEpochMilli(it) }

    var stage: TodayFirstVisitStage
        get() = TodayFirstVisitStage.fromRawValue(defaults.string(stageKey) ?: "") ?: TodayFirstVisitStage.done
        set(value) = defaults.setString(stageKey, value.rawValue)

    var pendingFirstMood: PendingFirstMood?
        get() {
            val level = defaults.integer(pendingMoodLevelKey)
            val day = defaults.string(pendingMoodDayKey)
            // A level of 0 or below counts as absent, so a value is returned only when the level
            // is positive and a day is stored.
            return if (level > 0 && day != null) PendingFirstMood(level = level, dayKey = day) else null
        }
        set(value) {
            if (value != null) {
                defaults.setInteger(pendingMoodLevelKey, value.level)
                defaults.setString(pendingMoodDayKey, value.dayKey)
            } else {
                // Setting null removes both keys together, so no half of the pair is left behind.
                defaults.remove(pendingMoodLevelKey)
                defaults.remove(pendingMoodDayKey)
            }
        }

    private val dialLogSerializer = MapSerializer(String.serializer(), Int.serializer())

    fun dialLog(): Map<String, Int> {
        val raw = defaults.string(dialLogKey) ?: return emptyMap()
        return try {
            AppJson.decoder.decodeFromString(dialLogSerializer, raw)
        } catch (e: Exception) {
            // Undecodable JSON reads as empty, and the next setDialLevel overwrites it.
            emptyMap()
        }
    }

    fun clearDialLog() {
        defaults.remove(dialLogKey)
    }

    fun dialLevel(dayKey: String): Int? = dialLog()[dayKey]

    fun setDialLevel(
        level: Int,
        dayKey: String,
    ) {
        val log = dialLog().toMutableMap()
        // The whole map is read, changed and written back, so the same dayKey is overwritten:
        // {"d1":3} with (5, "d1") becomes {"d1":5}.
        log[dayKey] = level
        defaults.setString(dialLogKey, AppJson.encoder.encodeToString(dialLogSerializer, log))
    }

    var sealLanded: Boolean
        get() = defaults.bool(sealKey)
        set(value) = defaults.setBool(sealKey, value)

    // 进程级防重入。
    @Volatile
    private var bootstrapped = false

    /**
     * 进程级首访定格：首次出现写 arrivalDate = now + stage = greeting；
     * 此后若阶段未完成，则收口为 done。
     */
    @Synchronized
    fun bootstrapForProcess() {
        if (bootstrapped) return
        // The flag is set before the checks, and @Synchronized keeps a concurrent second call from
        // running the body again.
        bootstrapped = true

        if (arrivalDate == null) {
            defaults.setLong(arrivalKey, System.currentTimeMillis())
            stage = TodayFirstVisitStage.greeting
            // Returning here leaves greeting in place for this process instead of closing it to
            // done at once.
            return
        }

        // 已有 arrivalDate：未完成的首访阶段收口为已落地。
        if (stage != TodayFirstVisitStage.done) {
            stage = TodayFirstVisitStage.done
        }
    }

    /** 有正式档案的用户：幂等补齐 arrivalDate 并标为已落地，跳过首访仪式。 */
    fun markReturningUserIfNeeded(hasFormalProfile: Boolean) {
        if (!hasFormalProfile) return
        if (arrivalDate == null) {
            defaults.setLong(arrivalKey, System.currentTimeMillis())
        }
        // A repeat call finds the arrival time set and the stage done, and writes nothing.
        if (stage != TodayFirstVisitStage.done) {
            stage = TodayFirstVisitStage.done
        }
    }

    /** 仅供测试还原进程级防重入状态。 */
    fun resetBootstrapForTest() {
        bootstrapped = false
    }
}

/*
 * Builds the text and per-day figures for a mood journal screen from one profile's mood notes, its
 * stored or day-book forecasts, and its light-interaction records. Notes and yard records are
 * loaded lazily once and then filtered by day key, so each reader is a snapshot and later writes
 * need a new reader. Most getters get a day's forecast through forecast(), which prefers today's
 * day book, then a stored forecast with a digest, then the forecast carried on that day's first
 * note. Every day window is derived from todayKey, so all comparisons shift with it.
 */
package com.belnorel.app.feature.mindtrace.data

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Defaults for todayKey and daypart are evaluated once at construction, so both stay fixed for the
 * reader's lifetime.
 */
class MindTraceReader(
    val profile: MindTraceProfile,
    private val store: MoodJournalStore,
    private val lightStore: AppLightInteractionStore,
    val book: TodayDayBook?,
    private val arrivalDate: () -> Instant? = { null },
    val todayKey: String = MoodJournalStore.dayKey(),
    val daypart: TodayDaypart = TodayDaypart.current(
        MindTraceClock.now(),
        MindTraceClock.zone,
    ),
) {
    // Loaded on first access and never refreshed. The code throughout reads the first note of a
    // day as that day's latest, so it depends on the order store.notes returns.
    val allNotes: List<MoodNote> by lazy { store.notes(profile.moodOwnerID) }

    // Runs a linear filter over all notes on every call; the window getters call it once per day
    // key, so a 14-day window scans the whole list 14 times.
    fun notes(on: String): List<MoodNote> = allNotes.filter { it.dayKey == on }

    val todayNotes: List<MoodNote> by lazy { notes(todayKey) }

    // Null when nothing was recorded today; headline, headingPlain and headingSmall switch on
    // this.
    val latestToday: MoodNote? get() = todayNotes.firstOrNull()

    /** 今天的预计：日书正是今天的就取日书，否则读存下的预计。 */
    val forecastToday: MoodForecastEntry? by lazy {
        // The day book wins only when its date equals todayKey; a book for another day falls
        // through to the stored forecast. If the book has no mood, the level comes from its tone's
        // fallbackMood.
        val b = book
        if (b != null && b.day.date == todayKey) MoodForecastEntry(
            level = b.day.mood ?: TodayDayTone(b.day.tone).fallbackMood,
            word = b.day.toneWord,
            weatherWord = b.day.weatherWord,
            headline = b.day.headline,
            plain = b.day.plain,
            actionDo = b.day.action?.doText,
            actionWhy = b.day.action?.why,
        ) else store.forecast(profile.id, todayKey)
    }

    fun forecast(on: String): MoodForecastEntry? {
        // The cached today forecast short-circuits only when non-null; otherwise today goes
        // through the same lookups as any other day.
        if (on == todayKey) forecastToday?.let { return it }
        // 存下的预计带摘要时直接用。
        store.forecast(profile.id, on)?.takeIf { it.hasDigest }?.let { return it }
        // 否则用当天最新一笔随记里带的预计。
        notes(on).firstOrNull()?.let { note ->
            val level = note.forecastLevel
            // A first note without forecastLevel leaves the day to the final store call. The word
            // falls back to the clamped level's word, and weatherWord to an empty string.
            if (level != null) {
                return MoodForecastEntry(
                    level = level,
                    word = note.forecastWord ?: MoodLevel.clamping(level).word,
                    weatherWord = note.forecastWeatherWord ?: "",
                )
            }
        }
        // Last resort: the stored forecast even without a digest, or null. So a digest-less stored
        // entry loses to a note's forecast but beats having nothing.
        return store.forecast(profile.id, on)
    }

    // MARK: - 光痕

    fun traces(on: String): List<AppLightInteractionRecord> =
        yardRecords
            .filter { AppLightInteractionStore.dayKey(it.occurredAt) == on }
            .sortedByDescending { it.occurredAt }

    /** 留在这个院子里的光痕。 */
    val yardRecords: List<AppLightInteractionRecord> by lazy {
        // Reads the current value of lightStore.records once, so records appended later are not
        // seen by this reader.
        lightStore.records.value.filter { it.belongsInYard() }
    }

    // Mood-note records are always excluded. Other kinds must be owned by this profile, except
    // YangzhaiAction records, which are kept whatever their owner.
    private fun AppLightInteractionRecord.belongsInYard(): Boolean =
        when (kind) {
            // 心情随记不算光痕。
            AppLightInteractionKind.MoodNote -> false
            // 只收自己的记录，阳宅行动例外。
            else -> ownerID == profile.id || kind == AppLightInteractionKind.YangzhaiAction
        }

    /** 这一日的"今日行动"痕迹。 */
    fun actionDone(on: String): AppLightInteractionRecord? =
        traces(on).firstOrNull { it.kind == AppLightInteractionKind.TodayAction }

    /** 每天最新一笔随记的心情。 */
    val moodByDay: Map<String, Int> by lazy {
        // Keeps only the first level seen for each day key, matching the first-is-latest reading
        // of allNotes; later notes of the same day are ignored.
        val map = HashMap<String, Int>()
        for (note in allNotes) {
            if (map[note.dayKey] == null) map[note.dayKey] = note.level
        }
        map
    }

    // Checks only today's yard records, so a DreamMood record owned by another profile does not
    // count.
    val hasDreamToday: Boolean get() = traces(todayKey).any { it.kind == AppLightInteractionKind.DreamMood }

    // MARK: - 对照

    val compareWindowKeys: List<String>
        get() {
            // Eight keys for offsets 7 down to 0, so the list runs oldest first and ends with
            // today.
            val date = today()
            return (0..7).reversed().map { offset -> DayKeys.dayKey(date.minusDays(offset.toLong())) }
        }

    val futureDayKeys: List<String>
        get() {
            // Seven keys starting tomorrow, nearest first.
            val date = today()
            return (1..7).map { offset -> DayKeys.dayKey(date.plusDays(offset.toLong())) }
        }

    /** 对照页：最近 7 天加今天共 8 格；未来 7 天都有预计时接在后面。 */
    val compareDays: List<MoodCompareDay> get() {
        // A past day's forecast comes from today's cached forecast, then the first note's
        // forecastLevel, then forecast(key). dayNumber is 0 when a key cannot be parsed.
        val past = compareWindowKeys.map { key ->
            val day = DayKeys.localDate(key)?.dayOfMonth ?: 0
            val note = notes(key).firstOrNull()
            val inferred = if (key == todayKey) forecastToday else null
            MoodCompareDay(
                dayKey = key,
                dayNumber = day,
                isToday = key == todayKey,
                forecast = inferred?.level ?: note?.forecastLevel ?: forecast(key)?.level,
                recorded = note?.level,
                done = actionDone(key) != null,
            )
        }
        // Future days read only stored forecasts, never the day book.
        val future = futureDayKeys.mapNotNull { key ->
            store.forecast(profile.id, key)?.let { entry ->
                MoodCompareDay(key, DayKeys.localDate(key)?.dayOfMonth ?: 0, false, entry.level, null, false, true)
            }
        }
        // All or nothing: if any one of the seven future days lacks a stored forecast, only the
        // eight past days are returned.
        return if (future.size == 7) past + future else past
    }

    // Returns, over the compare window, the counts of days recorded above the forecast, below it,
    // and equal to it, in that order.
    fun recentCompare(): Triple<Int, Int, Int> {
        var real = 0; var low = 0; var same = 0
        for (k in compareWindowKeys) {
            // Days without a note, or with no forecast from the note or from forecast(), are
            // skipped. Example: recorded 4 against forecast 3 adds one to the first count.
            val note = notes(k).firstOrNull() ?: continue
            val said = note.forecastLevel ?: forecast(k)?.level ?: continue
            when {
                note.level > said -> real++
                note.level < said -> low++
                else -> same++
            }
        }
        return Triple(real, low, same)
    }

    val compareTopCause: String? get() {
        val counts = mutableMapOf<String, Int>()
        compareWindowKeys.mapNotNull { notes(it).firstOrNull() }.forEach { n ->
            n.causes.filter { it != MoodCause.unknown.rawValue }.forEach { c -> counts[c] = (counts[c] ?: 0) + 1 }
        }
        // Causes equal to unknown are left out, and a cause needs at least two mentions. On ties
        // maxByOrNull returns the first maximum in the map's insertion order, so if A and B are
        // both mentioned twice and A appears on an earlier day, A is returned.
        return counts.maxByOrNull { it.value }?.takeIf { it.value >= 2 }?.key
    }

    // Days with no resolvable forecast are left out of the map rather than given a default level.
    val compareInferredByDay: Map<String, Int>
        get() = compareWindowKeys.mapNotNull { k -> forecast(k)?.let { k to it.level } }.toMap()

    // MARK: - 标题 / 导语

    val headline: String get() = buildList {
        // The list always holds exactly one line; joinToString only turns it into a String.
        val today = latestToday
        if (today != null) {
            if (today.words.isEmpty()) add("今天是「${today.moodLevel.word}」的一天。")
            else add("今天${today.moodLevel.word}：${today.words.joinToString("、")}。")
        } else when (daypart) {
            TodayDaypart.Dawn -> add("新的一页。")
            TodayDaypart.Day, TodayDaypart.Dusk -> add("今天过得怎么样？")
            TodayDaypart.Night -> add("今天收个尾。")
        }
    }.joinToString("\n")

    /** 近十四天里有记录的天数。 */
    val recentRecordedCount: Int get() = recentDayKeys.count { moodByDay[it] != null }

    /** 标题下的导语。 */
    val headingPlain: String get() =
        latestToday?.let { today -> today.text.ifEmpty {
            // Used only when the latest note's text is empty; otherwise the note's own text is the
            // lead.
            when (today.moodLevel) {
                MoodLevel.low -> "不用解释，记下来就是照顾自己。"
                MoodLevel.dim -> "压着的事写下来，会轻一点。"
                MoodLevel.flat -> "平平的一天，也值得留一格。"
                MoodLevel.fair -> "顺手的事记下来，下回照着来。"
                MoodLevel.bright -> "亮堂的日子，留几个字以后翻。"
            }
        } } ?: when (daypart) {
            // At dawn yesterday's first note takes priority; if yesterday has none, the
            // fourteen-day count picks between the other two lines.
            TodayDaypart.Dawn -> notes(yesterdayKey).firstOrNull()?.let { "昨天「${it.moodLevel.word}」，今天往哪边拨？" }
                ?: if (recentRecordedCount > 0) "近十四天记了${MoodJournalInsight.cn(recentRecordedCount)}天，今天接着添一格。"
                   else "昨天没记不要紧，今天从一格开始。"
            TodayDaypart.Day, TodayDaypart.Dusk -> if (recentRecordedCount > 0)
                "近十四天记了${MoodJournalInsight.cn(recentRecordedCount)}天，今天再添一格。"
            else "三秒记一笔，往后翻能看见自己的天。"
            // At night the line counts all of today's yard records, of any kind kept by
            // belongsInYard.
            TodayDaypart.Night -> traces(todayKey).size.takeIf { it > 0 }
                ?.let { "留了${MoodJournalInsight.cn(it)}处印，补上心情就完整了。" }
                ?: "三秒记一笔，今天就不会白白过去。"
        }

    /** 标题下一行小字：有预计时对照预计与所记，否则说今天记了几笔。 */
    val headingSmall: String? get() {
        // Null when there is no note today.
        val today = latestToday ?: return null
        // Preview profiles skip the forecast comparison and always get the note-count line.
        if (!profile.isPreview) {
            val forecastLevel = today.forecastLevel ?: forecastToday?.level
            if (forecastLevel != null) {
                // The word comes from the note's own forecast word, then today's forecast word,
                // then the clamped level's word.
                val word = today.forecastWord ?: forecastToday?.word ?: MoodLevel.clamping(forecastLevel).word
                return when {
                    today.level > forecastLevel -> "日书说「$word」，你过得比它亮。"
                    today.level < forecastLevel -> "日书说「$word」，你过得比它沉些。"
                    else -> "日书说「$word」，和你记的对上了。"
                }
            }
        }
        return if (todayNotes.size > 1) "今天记了${MoodJournalInsight.cn(todayNotes.size)}笔，画里的天跟最后一笔走。" else "今天的第一笔。"
    }

    /** 来到第七天、一个月、一百天、一年时的里程碑。 */
    val arrivalLine: String? get() {
        val instant = arrivalDate() ?: return null
        // Counts whole days between the start of the arrival day and today. Only exactly 7, 30,
        // 100 or 365 produce a line, so each milestone shows on a single day; 31 days gives null.
        val days = ChronoUnit.DAYS.between(MindTraceClock.startOfDay(instant), MindTraceClock.today()).toInt()
        return when (days) {
            365 -> "你走进这院子一年了。"
            100 -> "你走进这院子一百天了。"
            30 -> "你走进这院子一个月了。"
            7 -> "你走进这院子七天了。"
            else -> null
        }
    }

    // Uses 3 as the neutral level when nothing is recorded today.
    val headingLineLevel: Int get() = latestToday?.level ?: 3

    // MARK: - 回望针

    private fun today(): LocalDate = DayKeys.localDate(todayKey) ?: MindTraceClock.today()
    // today() parses todayKey and uses the clock date only when the key does not parse, which
    // keeps every window aligned with todayKey.
    val tomorrowKey: String get() = DayKeys.dayKey(today().plusDays(1))
    val yesterdayKey: String get() = DayKeys.dayKey(today().minusDays(1))

    val lookBackSpecs: List<Triple<String, String, String>>
        get() {
            val t = today()
            // Ordered from nearest to farthest. minusMonths and minusYears clamp to the last valid
            // day, so the 31st of a month whose previous month has 30 days looks back to that
            // month's 30th.
            return listOf(
                Triple("昨天", "昨天", t.minusDays(1)),
                Triple("上周今天", "上周今天", t.minusDays(7)),
                Triple("两周前", "两周前", t.minusDays(14)),
                Triple("一个月前", "一个月前的今天", t.minusMonths(1)),
                Triple("去年今天", "去年的今天", t.minusYears(1)),
            ).map { (l, s, d) -> Triple(l, s, DayKeys.dayKey(d)) }
        }

    // A point has content when that day has any note or any yard record.
    val lookBackPoints: List<MindTraceLookBack>
        get() = lookBackSpecs.map { (label, longLabel, key) ->
            MindTraceLookBack(label, longLabel, key, notes(key).isNotEmpty() || traces(key).isNotEmpty())
        }

    /** 选中的那天有内容就打开它，否则打开最后一个有内容的回望点。 */
    fun openedLookBack(points: List<MindTraceLookBack>, choice: String?): MindTraceLookBack? {
        // A chosen day without content is ignored rather than returned.
        if (choice != null) {
            points.firstOrNull { it.dayKey == choice && it.hasContent }?.let { return it }
        }
        // Because the specs run nearest to farthest, the fallback is the farthest point with
        // content, such as last year's today ahead of yesterday.
        return points.lastOrNull { it.hasContent }
    }

    // MARK: - 近两周

    val recentDayKeys: List<String> get() = (0..13).reversed().map { offset ->
        DayKeys.dayKey(today().minusDays(offset.toLong()))
    }

    // Covers fourteen keys, oldest first and ending with today.
    val recentInferredByDay: Map<String, Int>
        get() = recentDayKeys.mapNotNull { k -> forecast(k)?.let { k to it.level } }.toMap()

    // Same rule as the window maps, applied to the keys the caller passes; days with no forecast
    // are dropped.
    fun inferredByDay(dayKeys: List<String>): Map<String, Int> =
        dayKeys.mapNotNull { k -> forecast(k)?.let { k to it.level } }.toMap()

    // MARK: - 近一周叠看

    /** 近两周提得最多、且至少提过两次的原因。 */
    val recentTopCause: String? get() = topCause(recentDayKeys)

    // Same counting, threshold and tie rule as compareTopCause, over the given keys.
    private fun topCause(keys: List<String>): String? {
        val counts = mutableMapOf<String, Int>()
        keys.mapNotNull { notes(it).firstOrNull() }.forEach { n ->
            n.causes.filter { it != MoodCause.unknown.rawValue }.forEach { counts[it] = (counts[it] ?: 0) + 1 }
        }
        return counts.maxByOrNull { it.value }?.takeIf { it.value >= 2 }?.key
    }

    /** 对照窗口里日书说的、你记的、做到的天数，以及两者心情对上的天数。 */
    fun recentDayBookStats(): MindTraceRecentDayBookStats {
        // Levels at or below 2 count as low and at or above 4 as high; a level of 3 counts as
        // neither.
        val stats = MindTraceRecentDayBookStats()
        compareWindowKeys.forEach { k ->
            val said = forecast(k)?.level
            val recorded = notes(k).firstOrNull()?.level
            val done = actionDone(k) != null
            said?.let {
                when {
                    it <= 2 -> stats.saidLow++
                    it >= 4 -> stats.saidHigh++
                }
                // doneOnLowDays needs both a low forecast and a done TodayAction on the same day.
                if (done && it <= 2) stats.doneOnLowDays++
            }
            recorded?.let {
                when {
                    it <= 2 -> stats.recordedLow++
                    it >= 4 -> stats.recordedHigh++
                }
            }
            // doneDays counts days with a done action even when that day has no forecast.
            if (done) stats.doneDays++
            if (said != null && recorded != null) {
                // compared counts days with both a forecast and a recorded level. matched compares
                // them after mapping through MindTraceOwnMood.from, so differing levels can still
                // match.
                stats.compared++
                if (MindTraceOwnMood.from(said) == MindTraceOwnMood.from(recorded)) stats.matched++
            }
        }
        return stats
    }

    /** 近一周叠看的两句话：前一句说记了几天，后一句挑最值得说的一条。 */
    fun recentCopy(c: MindTraceCompareContext): Pair<String, String> {
        // Zero and one recorded day return before any stats are computed.
        if (c.recordedDays == 0) return Pair("这一周，心情页还空着", "落下今天这一笔，下排就有你的颜色了。")
        if (c.recordedDays == 1) return Pair("这一周，你落下了第一抹颜色", "再记几天，起落就慢慢看得出来。")
        val lead = "这一周，记了${MoodJournalInsight.cn(c.recordedDays)}天，多半是${c.ownMood.word}"
        // Preview profiles get zeroed stats, so every stat-based branch fails and the text falls
        // through to trend, top cause or ownMood.
        val r = if (profile.isPreview) Triple(0, 0, 0) else recentCompare()
        val said = if (profile.isPreview) MindTraceRecentDayBookStats()
                   else recentDayBookStats()
        // Branches are tried top to bottom and the first match wins.
        return lead to when {
            said.saidLow >= 3 && said.recordedLow < said.saidLow && c.recordedDays >= 3 ->
                "日书说有${MoodJournalInsight.cn(said.saidLow)}天低气压，你记下来的只有${
                    if (said.recordedLow == 0) "零" else MoodJournalInsight.cn(said.recordedLow)
                }天沉。"
            said.doneOnLowDays >= 2 ->
                "日书说低气压的那几天，你有${MoodJournalInsight.cn(said.doneOnLowDays)}天把一件事做到了。"
            // Requires at least four compared days and a match rate of at least two thirds:
            // compared 6 with matched 4 gives 12 >= 12 and passes, while matched 3 gives 9 < 12
            // and fails.
            said.compared >= 4 && said.matched * 3 >= said.compared * 2 ->
                "日书说的和你记的，这一周对上了${MoodJournalInsight.cn(said.matched)}天。"
            said.doneDays >= 3 ->
                "这一周有${MoodJournalInsight.cn(said.doneDays)}天做到了日书的一件事，都点在下面了。"
            // A tie between brighter and darker days picks the brighter line, because the next
            // branch needs strictly more darker days.
            r.first >= 2 && r.first >= r.second ->
                "有${MoodJournalInsight.cn(r.first)}天，你比日书说的更亮。"
            r.second >= 2 && r.second > r.first ->
                "有${MoodJournalInsight.cn(r.second)}天比日书说的沉，你都认真记下了。"
            c.trend > 0 -> "越往后越亮，今天也留一笔吧。"
            c.trend < 0 -> "这两天沉了些，写下来会轻一点。"
            c.topCause != null -> "「${c.topCause}」是你提得最多的事。"
            else -> when (c.ownMood) {
                MindTraceOwnMood.happy -> "把亮的日子留住，今天也记一笔。"
                MindTraceOwnMood.calm -> "平平淡淡的日子，才最耐看。"
                MindTraceOwnMood.low -> "沉的日子也写下来了，这很不容易。"
            }
        }
    }
}

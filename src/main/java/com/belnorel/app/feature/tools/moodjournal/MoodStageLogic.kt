/*
 * Pure decision helpers for the mood-writing stage, working only on values passed in and reading
 * the clock and day keys only through those helpers. A new note on a day other than today counts
 * as a backfill. backfillDate turns the picked day into an instant, which targetDayKey resolves to
 * a day key. shownLanterns then uses that key to patch the lantern strip optimistically before the
 * store's own view, which lanterns rebuilds from the latest note of each recent day. The remaining
 * helpers pick the closing line, trim note text, gate the guest guide and choose where today's
 * forecast comes from.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * 写心情舞台的纯逻辑。
 * 原则：只算数字，不拉系统资源；只返回"该不该"。
 */
object MoodStageLogic {

    /** 笔记正文的字数上限（按 Unicode codePoint 算）。 */
    const val TEXT_LIMIT: Int = 300

    /** 最多可挑选几项。 */
    const val MAX_PICKS: Int = 3

    /** 提灯列表覆盖的最近天数。 */
    const val LANTERN_DAYS: Int = 14

    /** 补记最多可往前选的天数。 */
    const val BACKFILL_DAYS: Long = 365L

    /** 记录访客指引上次展示那天 dayKey 的存储键。 */
    const val GUIDE_DAY_KEY: String = "moodjournal.guestGuideDay"

    /**
     * 是否为「补记前几天的一笔」：只有写新记录（非编辑）且选中的日期不是今天时才算补记。
     */
    fun isBackfill(editing: Boolean, pickedDay: LocalDate, today: LocalDate): Boolean =
        !editing && pickedDay != today

    /**
     * 补记时的落笔时刻：选定那天 + 当前时刻（时:分:秒，去掉纳秒）。
     * 不是补记（编辑，或选的就是今天）时返回 null。
     */
    fun backfillDate(
        editing: Boolean,
        pickedDay: LocalDate,
        now: Instant,
        zone: ZoneId = MindTraceClock.zone,
    ): Instant? {
        // Today is taken in the given zone, so the same instant can count as a different day in
        // another zone, and picking today yields null.
        val today = now.atZone(zone).toLocalDate()
        if (!isBackfill(editing, pickedDay, today)) return null
        // This keeps the current wall-clock time but moves it onto the picked day. For example, a
        // day three days back picked at 21:15:07.5 gives that day at 21:15:07 in the zone.
        return pickedDay.atTime(now.atZone(zone).toLocalTime().withNano(0))
            .atZone(zone)
            .toInstant()
    }

    /** 日期选择框可选的区间：从今天往前 [BACKFILL_DAYS] 天到现在为止。 */
    fun backfillRange(now: Instant, zone: ZoneId = MindTraceClock.zone): ClosedRange<Instant> =
        now.atZone(zone).minusDays(BACKFILL_DAYS).toInstant()..now

    /** 把 [day] 挤到 [backfillRange] 以内：超出区间时回到最近的可选界限。 */
    fun clampPickedDay(day: LocalDate, now: Instant, zone: ZoneId = MindTraceClock.zone): LocalDate {
        // Both bounds are turned into local dates in the same zone, so the lower bound is the day
        // 365 days back and the upper bound is today; a future day clamps to today.
        val range = backfillRange(now, zone)
        val lower = range.start.atZone(zone).toLocalDate()
        val upper = range.endInclusive.atZone(zone).toLocalDate()
        return when {
            day.isBefore(lower) -> lower
            day.isAfter(upper) -> upper
            else -> day
        }
    }

    /**
     * 落笔落在哪一天：编辑沿用笔记原本的 dayKey；
     * 否则优先用 [backfillDate]（补记）所在的日子，没有就回落到现在。
     */
    fun targetDayKey(editing: MoodNote?, backfillDate: Instant?, now: Instant): String =
        editing?.dayKey ?: DayKeys.dayKey(backfillDate ?: now)

    /**
     * 落笔后乐观地更新提灯列表：目标日在最近 [LANTERN_DAYS] 天内时，
     * 去掉该日原有的灯，换上本笔的心情色档，再按日排序。
     */
    fun shownLanterns(
        lanterns: List<MoodLantern>,
        finishing: Boolean,
        targetDayKey: String,
        level: MoodLevel,
        now: Instant,
        zone: ZoneId = MindTraceClock.zone,
    ): List<MoodLantern> {
        if (!finishing) return lanterns
        val date = DayKeys.localDate(targetDayKey) ?: return lanterns
        // This is the count of days from the target date up to today: 0 for today, 1 for
        // yesterday, and negative for a future key.
        val ageDays = ChronoUnit.DAYS.between(date, now.atZone(zone).toLocalDate())
        // Only ages 0 through 13 are patched; a note 14 days old or a future day leaves the list
        // as it was.
        if (ageDays !in 0 until LANTERN_DAYS.toLong()) return lanterns
        // Dropping the day's old lantern first means the new lantern replaces it rather than
        // sitting beside it.
        val others = lanterns.filterNot { it.dayKey == targetDayKey }
        val added = others +
            MoodLantern(
                dayKey = targetDayKey,
                level = level.rawValue,
                isToday = ageDays == 0L,
            )
        // This orders the list by the dayKey string.
        return added.sortedBy { it.dayKey }
    }

    /**
     * 「写完这一笔」完成页的温句：编辑时固定一句；否则按心情色档取一组，
     * 用 `dayOfYear % 组长` 轮换。
     */
    fun doneLine(level: MoodLevel, editing: Boolean, dayOfYear: Int): String {
        // When editing, the level and day are ignored and the same line always comes back.
        if (editing) return "改好了。那一天的灯，换了新的颜色。"
        val options = when (level) {
            MoodLevel.low -> listOf(
                "说出来，就轻了一点。沉的日子，也值得留一笔。",
                "不用急着好起来，今天先被你自己看见了。",
                "这盏灯陪着你，慢慢来。",
            )
            MoodLevel.dim -> listOf(
                "有些事压着，记下来，就是在照看自己。",
                "不糟，也松不下来，这样的日子最该被记住。",
                "放进河里了，它不会一直压在你心上。",
            )
            MoodLevel.flat -> listOf(
                "平平的一天，也值得留一格。",
                "没什么大起落，这样的日子其实最难得。",
                "平常心也是一种天，已经替你收好了。",
            )
            MoodLevel.fair -> listOf(
                "有几件事顺手，这份松快被你记住了。",
                "还不错的一天，往后翻到它，会心里一暖。",
                "好好过了一天，这盏灯是你的。",
            )
            MoodLevel.bright -> listOf(
                "亮堂的日子被你收好了，往后翻到它会笑一下。",
                "把这份亮留着，哪天心里发沉，翻出来看看。",
                "今天值得，这盏灯格外亮。",
            )
        }
        // Each group has three lines, so day 100 of the year gives 100 % 3 = 1, the second line,
        // and the choice rotates daily.
        return options[dayOfYear % options.size]
    }

    /** 「6月17日」样式的月日短标签。 */
    fun monthDay(date: LocalDate): String = "${date.monthValue}月${date.dayOfMonth}日"

    /**
     * 把文本裁到 [TEXT_LIMIT] 个 codePoint 以内。
     * 按 codePoint 计数，emoji 等代理对不会被多算或从中间切断。
     */
    fun clampText(text: String): String {
        // This counts a surrogate pair such as an emoji as one, so 300 emoji pass even though they
        // take 600 chars.
        val total = text.codePointCount(0, text.length)
        if (total <= TEXT_LIMIT) return text
        // This converts the 300th code-point boundary into a char index, so the substring never
        // splits a pair.
        val end = text.offsetByCodePoints(0, TEXT_LIMIT)
        return text.substring(0, end)
    }

    /**
     * 访客指引：只在预览模式下，且 [savedDayKey]（上次展示那天，没有为 null）不是今天时才显示。
     */
    fun shouldShowGuide(isPreview: Boolean, savedDayKey: String?, todayKey: String): Boolean =
        isPreview && savedDayKey != todayKey

    /**
     * 最近 [LANTERN_DAYS] 天的提灯：从早到晚逐日取最新一笔（[MoodJournalStore.latest]），
     * 用它的心情色档点灯；没有记录的日子不出灯。
     */
    fun lanterns(
        store: MoodJournalStore,
        ownerID: String,
        now: Instant = MindTraceClock.now(),
        zone: ZoneId = MindTraceClock.zone,
    ): List<MoodLantern> {
        val today = now.atZone(zone).toLocalDate()
        val todayKey = DayKeys.dayKey(today)
        // back runs from 13 down to 0, so the keys go from the oldest day to today.
        val dayKeys = (0 until LANTERN_DAYS).reversed().map { back ->
            DayKeys.dayKey(today.minusDays(back.toLong()))
        }
        // Days whose store lookup returns no note are dropped, so the result can hold fewer than
        // 14 lanterns.
        return dayKeys.mapNotNull { dayKey ->
            store.latest(ownerID, dayKey)?.let { note ->
                MoodLantern(
                    dayKey = dayKey,
                    level = note.level,
                    isToday = dayKey == todayKey,
                )
            }
        }
    }

    /**
     * 今天的心情预报：日书正好是今天时，用它的心情（没有就用基调的默认心情）和基调、天气词；
     * 否则交给 [MoodJournalStore.forecast]。
     */
    fun forecastToday(
        book: TodayDayBook?,
        store: MoodJournalStore,
        profileID: String,
        todayKey: String,
    ): MoodForecastEntry? {
        // The day book is used only when its day matches todayKey; a book for any other day falls
        // through to the store.
        val bookDay = book?.takeIf { it.day.date == todayKey }
        if (bookDay != null) {
            val tone = TodayDayTone(bookDay.day.tone)
            return MoodForecastEntry(
                level = bookDay.day.mood ?: tone.fallbackMood,
                word = bookDay.day.toneWord,
                weatherWord = bookDay.day.weatherWord,
            )
        }
        // The store's answer is returned as it is and may be null.
        return store.forecast(profileID, todayKey)
    }
}

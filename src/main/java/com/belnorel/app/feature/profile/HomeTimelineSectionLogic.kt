/*
 * Turns a profile's timeline activities into the text and items shown in the home timeline
 * section. Light interaction kinds are mapped to a presentation (source, status, action title,
 * symbol, destination) and wrapped as completed activities, and allActivities merges them with
 * aggregated ones newest first. All other functions are pure reads of a HomeTimelineSectionInput:
 * filteredPeriodActivities picks the day, week or month around archive.date in input.zone,
 * periodActivities caps that list per source and overall, and contentState decides which titles
 * and status strings apply. periodActivities keeps items in list order, so the order of
 * input.allActivities decides which items survive the caps.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shared.AppLightInteractionKind
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.WeekFields

object HomeTimelineSectionLogic {
    /**
     * Fixed entry points that do not depend on any input; two open tools and the third opens the
     * profile archive.
     */
    val starterActions = listOf(
        HomeTimelineStarterAction(
            id = "know-today",
            title = "认识今天",
            detail = "看看节气怎么过",
            symbol = "leaf",
            destination = HomeTimelineDestination.Tool(HomeToolRoute.SeasonLifestyle)
        ),
        HomeTimelineStarterAction(
            id = "remember-one-thing",
            title = "记住一件事",
            detail = "把一个日子或安排留好",
            symbol = "calendar",
            destination = HomeTimelineDestination.Tool(HomeToolRoute.ScheduleMemo)
        ),
        HomeTimelineStarterAction(
            id = "leave-one-person",
            title = "留下一个人",
            detail = "为自己或家人建立人物档案",
            symbol = "person",
            destination = HomeTimelineDestination.ProfileArchive
        )
    )

    private fun toolDestination(route: HomeToolRoute) = HomeTimelineDestination.Tool(route)

    /**
     * Wraps the kind itself as a Light source; the lightPresentation branches that need a
     * different source build the presentation directly instead.
     */
    private fun light(
        kind: AppLightInteractionKind,
        status: String,
        actionTitle: String,
        symbol: String,
        destination: HomeTimelineDestination
    ) = HomeTimelineLightPresentation(
        source = HomeTimelineActivitySource.Light(kind),
        status = status,
        actionTitle = actionTitle,
        symbol = symbol,
        destination = destination
    )

    /**
     * Seven kinds get a dedicated source rather than Light(kind): NamingFavorite, DreamMood,
     * ScheduleFavorite, RelationshipPair, and HomeCare, HomeCareDaily and YangzhaiAction, which
     * all share House. Because periodActivities counts its caps by source, those three House kinds
     * compete for one per-source slot.
     */
    fun lightPresentation(kind: AppLightInteractionKind): HomeTimelineLightPresentation =
        when (kind) {
            AppLightInteractionKind.ProfileFeedback -> light(kind, "已核对", "回到档案", "person.text.rectangle", HomeTimelineDestination.ProfileArchive)
            AppLightInteractionKind.TodayAction -> light(kind, "已做到", "回看今天", "checkmark.circle.fill", toolDestination(HomeToolRoute.TodayReference))
            AppLightInteractionKind.NamingFavorite -> HomeTimelineLightPresentation(HomeTimelineActivitySource.Naming, "已留下", "查看名字", "star.fill", toolDestination(HomeToolRoute.NamingInspiration))
            AppLightInteractionKind.DreamMood -> HomeTimelineLightPresentation(HomeTimelineActivitySource.Dream, "已记下", "回看梦境", "moon.stars.fill", toolDestination(HomeToolRoute.DreamJournal))
            AppLightInteractionKind.OracleAction -> light(kind, "已带走", "回看这一步", "arrow.forward.circle.fill", toolDestination(HomeToolRoute.WishOracle))
            AppLightInteractionKind.SeasonLifestyle -> light(kind, "已打卡", "回看节气生活", "leaf.fill", toolDestination(HomeToolRoute.SeasonLifestyle))
            AppLightInteractionKind.ScheduleFavorite -> HomeTimelineLightPresentation(HomeTimelineActivitySource.Schedule, "已留好", "查看备选", "calendar.badge.checkmark", toolDestination(HomeToolRoute.ScheduleMemo))
            AppLightInteractionKind.AlmanacBookmark -> light(kind, "已记住", "翻看这一天", "bookmark.fill", toolDestination(HomeToolRoute.AlmanacReader))
            AppLightInteractionKind.CompassRecord -> light(kind, "已留印", "查看方位印", "seal.fill", toolDestination(HomeToolRoute.DirectionCompass))
            AppLightInteractionKind.HomeCare -> HomeTimelineLightPresentation(HomeTimelineActivitySource.House, "已调整", "回看空间", "house.fill", toolDestination(HomeToolRoute.HomeArrangement))
            AppLightInteractionKind.HomeCareDaily -> HomeTimelineLightPresentation(HomeTimelineActivitySource.House, "已安一处", "回看安居", "checkmark.circle.fill", toolDestination(HomeToolRoute.HomeCare))
            AppLightInteractionKind.BiographyMark -> light(kind, "已朱批", "回到小传", "pencil.tip", HomeTimelineDestination.Biography)
            AppLightInteractionKind.BiographyNote -> light(kind, "已眉批", "回到小传", "pencil.line", HomeTimelineDestination.Biography)
            AppLightInteractionKind.BiographyChoice -> light(kind, "已作答", "回到小传", "checkmark.circle", HomeTimelineDestination.Biography)
            AppLightInteractionKind.RelationshipAction -> light(kind, "已做到", "回看两个人", "checkmark.seal.fill", toolDestination(HomeToolRoute.RelationshipMatch))
            AppLightInteractionKind.MindfulSit -> light(kind, "已坐过", "再坐一炷", "flame", toolDestination(HomeToolRoute.MindfulMoment))
            AppLightInteractionKind.YangzhaiAction -> HomeTimelineLightPresentation(HomeTimelineActivitySource.House, "已做到", "回看这座房子", "checkmark.seal.fill", toolDestination(HomeToolRoute.HomeArrangement))
            AppLightInteractionKind.MoodNote -> light(kind, "已记下", "再记一笔", "face.smiling", toolDestination(HomeToolRoute.MoodJournal))
            AppLightInteractionKind.PoemLine -> light(kind, "已抄下", "再读一首", "text.quote", toolDestination(HomeToolRoute.PoetryAppreciation))
            AppLightInteractionKind.TodayOneThing -> light(kind, "已办", "回到今天", "checkmark.circle", toolDestination(HomeToolRoute.TodayReference))
            AppLightInteractionKind.RelationshipPair -> HomeTimelineLightPresentation(HomeTimelineActivitySource.Relationship, "已合卷", "回看合卷", "arrow.left.and.right", toolDestination(HomeToolRoute.RelationshipMatch))
        }

    /**
     * sortedByDescending is stable, so on equal occurredAt the aggregated items stay ahead of
     * light ones.
     */
    fun allActivities(aggregated: List<HomeTimelineActivity>, light: List<HomeTimelineActivity>): List<HomeTimelineActivity> =
        (aggregated + light).sortedByDescending { it.occurredAt }

    /**
     * The record id is prefixed, so record "42" becomes "light-42". Title and detail come from the
     * caller, and the remaining display fields come from lightPresentation. The result is always
     * marked completed.
     */
    fun lightActivity(recordId: String, kind: AppLightInteractionKind, occurredAt: Long, title: String, detail: String): HomeTimelineActivity {
        val presentation = lightPresentation(kind)
        return HomeTimelineActivity(
            id = "light-$recordId",
            source = presentation.source,
            occurredAt = occurredAt,
            title = title,
            detail = detail,
            status = presentation.status,
            actionTitle = presentation.actionTitle,
            symbol = presentation.symbol,
            destination = presentation.destination,
            isCompleted = true
        )
    }

    /**
     * Returns false only for NamingFavorite and ScheduleFavorite; every other kind is shown.
     */
    fun isShownLightKind(kind: AppLightInteractionKind): Boolean =
        kind != AppLightInteractionKind.NamingFavorite && kind != AppLightInteractionKind.ScheduleFavorite

    /**
     * Branch order matters. Any activity at all makes the state Active, even while loading or when
     * some sources failed, so partial results still show. NewUser needs an empty list, no loading
     * and no failure. Falling through to Active with an empty list is the case isQuietPeriod looks
     * for. This reads all activities, not only the current period.
     */
    fun contentState(input: HomeTimelineSectionInput): HomeTimelineContentState =
        when {
            input.allActivities.isNotEmpty() -> HomeTimelineContentState.Active
            input.isLoading -> HomeTimelineContentState.Loading
            input.hasUnavailableSources -> HomeTimelineContentState.Unavailable
            input.profileIsPreview -> HomeTimelineContentState.NewUser
            else -> HomeTimelineContentState.Active
        }

    fun filteredPeriodActivities(input: HomeTimelineSectionInput): List<HomeTimelineActivity> {
        // "Today" comes from archive.date in the input zone, not from the device clock.
        val today = input.archive.date.atZone(input.zone).toLocalDate()
        return input.allActivities.filter { activity ->
            val date = Instant.ofEpochMilli(activity.occurredAt).atZone(input.zone).toLocalDate()
            when (input.period) {
                HomeTimelinePeriod.Day -> date == today
                HomeTimelinePeriod.Week -> {
                    val start = weekStart(today, input.weekFields)
                    // Half-open window: the start day is included and the day seven days later is
                    // excluded.
                    !date.isBefore(start) && date.isBefore(start.plusDays(7))
                }
                // Both year and month must match, so the same month of an earlier year is
                // excluded.
                HomeTimelinePeriod.Month -> date.year == today.year && date.month == today.month
            }
        }
    }

    /**
     * Greedy pass over the filtered list. Day keeps up to 3 items with at most 1 per source; Week
     * and Month keep up to 5 with at most 2 per source. Example for Day with sources A, A, B, C,
     * D: the result is A, B, C, because the second A is skipped and the loop stops before D.
     */
    fun periodActivities(input: HomeTimelineSectionInput): List<HomeTimelineActivity> {
        val visibleLimit = if (input.period == HomeTimelinePeriod.Day) 3 else 5
        val perSourceLimit = if (input.period == HomeTimelinePeriod.Day) 1 else 2
        val counts = mutableMapOf<HomeTimelineActivitySource, Int>()
        val result = mutableListOf<HomeTimelineActivity>()
        for (activity in filteredPeriodActivities(input)) {
            val count = counts[activity.source] ?: 0
            // Skipped items do not use up any of the visible limit.
            if (count >= perSourceLimit) continue
            result += activity
            counts[activity.source] = count + 1
            // The check comes after adding, so the loop stops exactly at the limit.
            if (result.size == visibleLimit) break
        }
        return result
    }

    /**
     * Counts the whole window before any caps, so the summary can report 8 items while at most 5
     * are listed.
     */
    fun periodTraceCount(input: HomeTimelineSectionInput): Int =
        filteredPeriodActivities(input).size

    /**
     * True when the state is Active but the window yields nothing. For example, every activity
     * lies outside the period, or nothing loaded, nothing failed and the profile is not a preview.
     */
    fun isQuietPeriod(input: HomeTimelineSectionInput): Boolean =
        contentState(input) == HomeTimelineContentState.Active && timelineItems(input).isEmpty()

    fun timelineItems(input: HomeTimelineSectionInput): List<HomeTimelineItem> =
        periodActivities(input).map { timelineItem(it, input) }

    /**
     * With idPrefix "a" and activity id "light-42" the id is "a-light-42". Without a marker, one
     * is derived from input.period.
     */
    fun timelineItem(
        activity: HomeTimelineActivity,
        input: HomeTimelineSectionInput,
        marker: String? = null,
        idPrefix: String? = null
    ): HomeTimelineItem =
        HomeTimelineItem(
            id = idPrefix?.let { "$it-${activity.id}" } ?: activity.id,
            marker = marker ?: activityMarker(activity.occurredAt, input.period, input.zone),
            title = activity.title,
            detail = activity.detail,
            status = activity.status,
            actionTitle = activity.actionTitle,
            symbol = activity.symbol,
            destination = activity.destination,
            isCompleted = activity.isCompleted
        )

    /**
     * Day gives a zero-padded 24-hour time, e.g. "09:05". Week indexes a list that starts on
     * Sunday: DayOfWeek.value runs from 1 (Monday) to 7 (Sunday), and % 7 turns 7 into 0. Month
     * gives unpadded "M/d", e.g. "3/7".
     */
    fun activityMarker(occurredAt: Long, period: HomeTimelinePeriod, zone: ZoneId): String {
        val local = Instant.ofEpochMilli(occurredAt).atZone(zone)
        return when (period) {
            HomeTimelinePeriod.Day -> "%02d:%02d".format(local.hour, local.minute)
            HomeTimelinePeriod.Week -> listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[local.dayOfWeek.value % 7]
            HomeTimelinePeriod.Month -> "${local.monthValue}/${local.dayOfMonth}"
        }
    }

    private fun weekStart(date: LocalDate, weekFields: WeekFields): LocalDate {
        val first = weekFields.firstDayOfWeek
        // The + 7 keeps the value non-negative before the modulo. With Monday first and a Sunday
        // date, (7 − 1 + 7) % 7 = 6, so the week starts six days earlier. With Sunday first and a
        // Wednesday date, (3 − 7 + 7) % 7 = 3.
        val offset = ((date.dayOfWeek.value - first.value + 7) % 7).toLong()
        return date.minusDays(offset)
    }

    private fun shortDate(date: LocalDate): String =
        "${date.monthValue}月${date.dayOfMonth}日"

    /**
     * The week label runs from the start day to start + 6, the same inclusive days as the filter
     * window.
     */
    fun periodTitle(input: HomeTimelineSectionInput): String {
        val today = input.archive.date.atZone(input.zone).toLocalDate()
        return when (input.period) {
            HomeTimelinePeriod.Day -> "${today.year}年${today.monthValue}月${today.dayOfMonth}日"
            HomeTimelinePeriod.Week -> {
                val start = weekStart(today, input.weekFields)
                "${shortDate(start)} — ${shortDate(start.plusDays(6))}"
            }
            HomeTimelinePeriod.Month -> "${today.year}年${today.monthValue}月"
        }
    }

    fun periodSubtitle(input: HomeTimelineSectionInput): String =
        when (input.period) {
            HomeTimelinePeriod.Day -> input.archive.weekdayText
            // Uses weekOfYear from the same WeekFields, so numbering follows the same first-day
            // rule. Days before the first week of the year by those fields give 0.
            HomeTimelinePeriod.Week -> "第 ${input.archive.date.atZone(input.zone).toLocalDate().get(input.weekFields.weekOfYear())} 周"
            HomeTimelinePeriod.Month -> "本月生活片段"
        }

    fun summaryEyebrow(period: HomeTimelinePeriod): String =
        when (period) {
            HomeTimelinePeriod.Day -> "今天的回应"
            HomeTimelinePeriod.Week -> "这一周的回声"
            HomeTimelinePeriod.Month -> "这个月的收藏"
        }

    /**
     * Loading and Unavailable return fixed text before anything is counted. Otherwise each period
     * checks the count first, then NewUser, then the Active fallback. NewUser needs an empty
     * activity list, so whenever the count is above zero the state is Active.
     */
    fun summaryTitle(input: HomeTimelineSectionInput): String {
        val state = contentState(input)
        if (state == HomeTimelineContentState.Loading) return "正在找回属于你的生活片段"
        if (state == HomeTimelineContentState.Unavailable) return "有些片段暂时没有回来"
        val traceCount = periodTraceCount(input)
        val isNewUser = state == HomeTimelineContentState.NewUser
        return when (input.period) {
            HomeTimelinePeriod.Day -> when {
                traceCount > 0 -> "今天，已有 $traceCount 个真实片段被留下"
                isNewUser -> "你的时间线，可以从今天开始"
                else -> "今天还没有新片段，从此刻继续就好"
            }
            HomeTimelinePeriod.Week -> when {
                traceCount > 0 -> "这一周，有 $traceCount 个生活片段重新连在了一起"
                isNewUser -> "这一周没有需要补上的事，从今天开始就好"
                else -> "这一周没有需要追赶的事，从今天继续就好"
            }
            HomeTimelinePeriod.Month -> when {
                traceCount > 0 -> "这个月，已经留下 $traceCount 个可以回看的片段"
                isNewUser -> "这个月，从此刻开始也不晚"
                else -> "这个月还很安静，从下一件小事继续"
            }
        }
    }

    /**
     * Uses the same early returns as summaryTitle. Only the Day text reads the archive's termName
     * and phaseName. Week and Month choose their text by count alone and have no separate NewUser
     * wording.
     */
    fun summaryDetail(input: HomeTimelineSectionInput): String {
        val state = contentState(input)
        if (state == HomeTimelineContentState.Loading) return "先把此刻留在这里；取回完成后，只展示真实发生过的内容。"
        if (state == HomeTimelineContentState.Unavailable) return "这不是空时间线，也不会据此判断你是新用户；可以稍后再试一次。"
        val archive: SeasonArchive = input.archive
        val traceCount = periodTraceCount(input)
        return when (input.period) {
            HomeTimelinePeriod.Day -> if (traceCount > 0) {
                "${archive.termName}走到${archive.phaseName}，已经发生的事和可以继续的事，都放在下面。"
            } else {
                "${archive.termName}走到${archive.phaseName}，先认识此刻，再选一件真正想留下的事。"
            }
            HomeTimelinePeriod.Week -> if (traceCount > 0) {
                "记录、收藏、安排和未完内容会按真实时间排在一起。"
            } else {
                "没有历史也不是空白；这一周不补签、不追赶，只从第一件真实发生的事开始。"
            }
            HomeTimelinePeriod.Month -> if (traceCount > 0) {
                "这个月留下的内容、重要日子和生活资料，会逐步汇成可以回看的生活材料。"
            } else {
                "没有真实数据时，这里只给时间背景和开始入口，不会替你编造经历。"
            }
        }
    }

    fun timelineTitle(period: HomeTimelinePeriod): String =
        when (period) {
            HomeTimelinePeriod.Day -> "今天"
            HomeTimelinePeriod.Week -> "这一周"
            HomeTimelinePeriod.Month -> "这个月"
        }

    /**
     * A positive count can only occur in the Active state, so the state branches cover only
     * zero-count cases. The zero-count Active case is the quiet state.
     */
    fun timelineStatusText(input: HomeTimelineSectionInput): String {
        val traceCount = periodTraceCount(input)
        if (traceCount > 0) return "$traceCount 个真实片段"
        return when (contentState(input)) {
            HomeTimelineContentState.Loading -> "正在找回"
            HomeTimelineContentState.Unavailable -> "暂未取回"
            HomeTimelineContentState.NewUser -> "从此刻开始"
            HomeTimelineContentState.Active -> "从此刻继续"
        }
    }

    /**
     * Week and Month share one text; only Day has its own.
     */
    fun quietPeriodText(period: HomeTimelinePeriod): String =
        when (period) {
            HomeTimelinePeriod.Day -> "今天还没有新的片段。空白不是落后，只是还没有发生。"
            HomeTimelinePeriod.Week, HomeTimelinePeriod.Month -> "这段时间没有新的片段，已经留下的内容仍在原工作台里。"
        }
}

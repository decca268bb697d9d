/*
 * Builds the profile hub timeline from mood notes, light-interaction records, tool activities,
 * browsed rows and listening history, then decides how it is paged and capped. rows() turns each
 * source record into a ShelfItem whose click closure calls back into ShelfActions. It sorts the
 * timestamped rows newest first, then appends browsed rows and listened rows. kinds() derives the
 * filter choices from those rows, entries() applies the per-day, per-kind cap when no filter is
 * chosen, and step() gives how many rows each page reveals. The object holds no state, so every
 * result depends only on the arguments.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.tools.DreamEntryContext
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.feature.tools.PoetryEntryContext
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import java.time.Instant
import java.time.ZoneId

/**
 * 阅历时间轴的纯逻辑：分页步长、行的组装与按日按类的封顶分页。
 */
internal object ProfileHubShelf {
    /** 时间轴分页尺寸。 */
    const val PAGE_SIZE: Int = 3

    /**
     * 同一自然日、同一种类最多几条（其余由一行聚合尾迹 [ShelfEntry.Overflow] 概括）。
     */
    const val PER_KIND_PER_DAY: Int = 3

    /**
     * 分页步长：「读书」「收藏」每次 10 条，其余每次 [PAGE_SIZE] 条。
     */
    fun step(filter: ShelfKind?): Int = when (filter) {
        // A null filter and every kind other than these two fall to PAGE_SIZE.
        ShelfKind.Read, ShelfKind.Favorite -> 10
        else -> PAGE_SIZE
    }

    /**
     * 「已完成」种类 → 对应工具路由。
     */
    fun doneActionRoute(kind: AppLightInteractionKind): HomeToolRoute = when (kind) {
        // Only these five kinds get a dedicated tool; any other kind, including other done kinds,
        // opens TodayReference.
        AppLightInteractionKind.SeasonLifestyle -> HomeToolRoute.SeasonLifestyle
        AppLightInteractionKind.HomeCareDaily -> HomeToolRoute.HomeCare
        AppLightInteractionKind.YangzhaiAction -> HomeToolRoute.HomeArrangement
        AppLightInteractionKind.RelationshipAction -> HomeToolRoute.RelationshipMatch
        AppLightInteractionKind.OracleAction -> HomeToolRoute.WishOracle
        else -> HomeToolRoute.TodayReference
    }

    /** 超过 limit 个码点则截断并加省略号（按码点截，不拆代理对）。 */
    fun clip(text: String, limit: Int): String {
        // The count is in code points, so text of exactly limit code points is returned unchanged
        // with no ellipsis; with limit 2, "abc" becomes "ab…".
        if (text.codePointCount(0, text.length) <= limit) return text
        // offsetByCodePoints turns the code point limit into a char index, so the cut never falls
        // between the two halves of a surrogate pair.
        val clipped = text.substring(0, text.offsetByCodePoints(0, limit))
        return "$clipped…"
    }

    /**
     * 活动带深链时回到原工具的原条目，否则只打开对应工具。
     */
    fun openActivity(
        route: HomeToolRoute,
        link: HomeTimelineDeepLink?,
        actions: ShelfActions,
    ) {
        // A deep link overrides route: schedule notes reopen in edit mode, favorites are restored,
        // dream records reopen by id, and NameBook opens the family archive; only a null link
        // falls back to the plain route.
        when (link) {
            is HomeTimelineDeepLink.ScheduleNote ->
                actions.onOpenToolWithContext(
                    HomeToolRoute.ScheduleMemo,
                    HomeToolEntryContext.ScheduleMemo(ScheduleMemoEntryContext.edit(link.id, null)),
                )
            is HomeTimelineDeepLink.ScheduleFavorite ->
                actions.onOpenToolWithContext(
                    HomeToolRoute.ScheduleMemo,
                    HomeToolEntryContext.ScheduleMemo(ScheduleMemoEntryContext.restoreFavorite(link.id)),
                )
            is HomeTimelineDeepLink.DreamRecord ->
                actions.onOpenToolWithContext(
                    HomeToolRoute.DreamJournal,
                    HomeToolEntryContext.Dream(DreamEntryContext(link.id)),
                )
            HomeTimelineDeepLink.NameBook -> actions.onOpenFamilyArchive()
            null -> actions.onOpenTool(route)
        }
    }

    /**
     * 把心境、轻互动留痕、工具活动收束为时间轴行并按时间倒序排列，其后接已浏览行与收听行。
     */
    fun rows(
        moodNotes: List<MoodNote>,
        lightRecords: List<AppLightInteractionRecord>,
        activities: List<HomeTimelineActivity>,
        listeningHistory: List<WenDaoEpisode>,
        members: List<HomeProfile>,
        currentProfileID: String?,
        actions: ShelfActions,
        browsed: List<ShelfItem> = emptyList(),
    ): List<ShelfItem> {
        // Collects the timestamped rows in any order, because they are sorted once all sources are
        // added.
        val list = ArrayList<ShelfItem>()
        for (note in moodNotes) {
            val word = MoodLevel.clamping(note.level).word
            val text = note.text.trim()
            // Non-blank text is clipped to 40 code points inside corner quotes; blank text uses at
            // most the first two words joined by "、"; with no words the title is just the mood
            // word.
            val excerpt = if (text.isEmpty()) note.words.take(2).joinToString("、") else "「${clip(text, 40)}」"
            val title = if (excerpt.isNotEmpty()) "$word · $excerpt" else word
            // Row ids carry a source prefix (mood-, light-, activity-, listen-), so the same
            // numeric id from two sources still yields distinct rows.
            list += ShelfItem("mood-${note.id}", ShelfKind.Mood, note.createdAt.toEpochMilli(), title) {
                actions.onEditMood(note.id)
                actions.onOpenTool(HomeToolRoute.MoodJournal)
            }
        }
        list += lightRecords.mapNotNull lightMap@{ record ->
            val cid = record.id
            val at = record.occurredAt.time
            // This check runs before the kind switch, so any done-action kind becomes a Done row
            // even if a case below also names it.
            if (record.kind.isDoneAction) {
                val route = doneActionRoute(record.kind)
                return@lightMap ShelfItem("light-$cid", ShelfKind.Done, at, record.title) {
                    actions.onOpenTool(route)
                }
            }
            // Kinds not listed return null, and mapNotNull drops them, so those records produce no
            // row.
            when (record.kind) {
                // 诗句序号优先取 value，否则取 subjectID 中第一段非空片段；序号从 1 起。
                AppLightInteractionKind.PoemLine -> {
                    // With value null and subjectID "|5|x", the first non-empty segment "5" gives
                    // index 5, and the tap opens poetry at zero-based 4; a missing, non-numeric or
                    // below-1 index opens the tool with no context.
                    val sipaiIndex0 = record.value?.toIntOrNull()
                        ?: record.subjectID.split("|").firstOrNull { it.isNotEmpty() }?.toIntOrNull()
                    ShelfItem("light-$cid", ShelfKind.Poem, at, "「${clip(record.title, 40)}」") {
                        if (sipaiIndex0 != null && sipaiIndex0 >= 1)
                            actions.onOpenToolWithContext(
                                HomeToolRoute.PoetryAppreciation,
                                HomeToolEntryContext.Poetry(PoetryEntryContext(sipaiIndex0 - 1)),
                            )
                        else actions.onOpenTool(HomeToolRoute.PoetryAppreciation)
                    }
                }
                AppLightInteractionKind.MindfulSit ->
                    ShelfItem("light-$cid", ShelfKind.Sit, at, record.title) {
                        actions.onOpenTool(HomeToolRoute.MindfulMoment)
                    }
                AppLightInteractionKind.AlmanacBookmark ->
                    ShelfItem("light-$cid", ShelfKind.Almanac, at, record.detail.ifEmpty { record.title }) {
                        actions.onOpenTool(HomeToolRoute.AlmanacReader)
                    }
                AppLightInteractionKind.BiographyMark,
                AppLightInteractionKind.BiographyNote,
                AppLightInteractionKind.BiographyChoice -> {
                    // 归属优先按记录的 ownerID 找家人，找不到则退回当前档案；都没有则不出行。
                    val owner = members.firstOrNull { it.id == record.ownerID }
                        ?: members.firstOrNull { it.id == currentProfileID }
                        ?: return@lightMap null
                    // A non-empty detail is clipped to 30 code points and appended after the
                    // title.
                    val text = if (record.detail.isEmpty()) record.title else "${record.title} · ${clip(record.detail, 30)}"
                    ShelfItem("light-$cid", ShelfKind.Bio, at, text) {
                        actions.onOpenBiography(owner)
                    }
                }
                AppLightInteractionKind.RelationshipPair ->
                    ShelfItem("light-$cid", ShelfKind.Pair, at, record.title) {
                        actions.onOpenTool(HomeToolRoute.RelationshipMatch)
                    }
                AppLightInteractionKind.CompassRecord ->
                    ShelfItem("light-$cid", ShelfKind.Compass, at, record.title) {
                        actions.onOpenTool(HomeToolRoute.DirectionCompass)
                    }
                else -> null
            }
        }
        for (activity in activities) {
            val kind: ShelfKind
            val route: HomeToolRoute
            // The when must cover every source, so that kind and route are definitely assigned;
            // Schedule and Note share the Days kind and the memo tool.
            when (activity.source) {
                HomeTimelineActivitySource.Naming -> {
                    kind = ShelfKind.Naming
                    route = HomeToolRoute.NamingInspiration
                }
                HomeTimelineActivitySource.Dream -> {
                    kind = ShelfKind.Dream
                    route = HomeToolRoute.DreamJournal
                }
                HomeTimelineActivitySource.Schedule, HomeTimelineActivitySource.Note -> {
                    kind = ShelfKind.Days
                    route = HomeToolRoute.ScheduleMemo
                }
                HomeTimelineActivitySource.Relationship -> {
                    kind = ShelfKind.Pair
                    route = HomeToolRoute.RelationshipMatch
                }
                HomeTimelineActivitySource.House -> {
                    kind = ShelfKind.House
                    route = HomeToolRoute.HomeArrangement
                }
                // 轻互动来源的活动不出行。
                is HomeTimelineActivitySource.Light -> continue
            }
            val deepLink = activity.deepLink
            list += ShelfItem("activity-${activity.id}", kind, activity.occurredAt, activity.title) {
                openActivity(route, deepLink, actions)
            }
        }
        // 按时间倒序；无时间的行排在最后。
        val sorted = list.sortedWith { first, second ->
            (second.at ?: Long.MIN_VALUE).compareTo(first.at ?: Long.MIN_VALUE)
        }
        // Listened rows have a null time, so they are never sorted and keep the order of
        // listeningHistory.
        val listened = listeningHistory.map { episode ->
            ShelfItem("listen-${episode.id}", ShelfKind.Listen, null, episode.title) {
                actions.onPlayPodcast(episode)
            }
        }
        // Browsed rows are appended as given, without sorting, between the timed rows and the
        // listened rows.
        return sorted + browsed + listened
    }

    /** 行中出现过的种类，按首次出现的顺序。 */
    fun kinds(rows: List<ShelfItem>): List<ShelfKind> {
        val list = ArrayList<ShelfKind>()
        for (item in rows) {
            // Keeping the first appearance means that, on sorted rows, the kinds follow the
            // timeline order.
            if (item.kind !in list) list += item.kind
        }
        return list
    }

    /**
     * 未选筛选（[filter]=null）时逐日逐类封顶——同一自然日、同一种类最多 [PER_KIND_PER_DAY] 条，
     * 其余由一行聚合尾迹（[ShelfEntry.Overflow]）概括并计数；无时间的行不出现。
     * 已选筛选时全量列出该类。
     *
     * zone 为划分自然日所用的时区。
     */
    fun entries(
        items: List<ShelfItem>,
        filter: ShelfKind?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<ShelfEntry> {
        // With a filter there is no cap and untimed rows are kept, so a Listen filter lists every
        // listened row.
        if (filter != null) return items.filter { it.kind == filter }.map(ShelfEntry::Item)
        val result = ArrayList<ShelfEntry>()
        val shownPerDayKind = LinkedHashMap<String, Int>()
        val hiddenPerDayKind = LinkedHashMap<String, Int>()
        val overflowIndex = LinkedHashMap<String, Int>()
        for (item in items) {
            val at = item.at ?: continue
            // The day key is the epoch second of local midnight in zone, so items on the same
            // local date share a key even when they span a UTC date change.
            val day = Instant.ofEpochMilli(at).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond()
            val key = "$day|${item.kind.raw}"
            val shown = shownPerDayKind[key] ?: 0
            when {
                // Items count in input order; four same-day Mood items give three Item entries,
                // then an Overflow in place of the fourth.
                shown < PER_KIND_PER_DAY -> {
                    shownPerDayKind[key] = shown + 1
                    result += ShelfEntry.Item(item)
                }
                // 超出的条目只计数，每日每类只占一行尾迹，位置在首条溢出处。
                else -> {
                    hiddenPerDayKind[key] = (hiddenPerDayKind[key] ?: 0) + 1
                    val slot = overflowIndex[key]
                    if (slot == null) {
                        // The Overflow is inserted once per key with a placeholder count of 0, and
                        // its index is remembered; later hidden items for that key only increment
                        // the tally.
                        overflowIndex[key] = result.size
                        // day holds the timestamp of the first overflowing item, not local
                        // midnight.
                        result += ShelfEntry.Overflow(item.kind, count = 0, day = at)
                    }
                }
            }
        }
        // 回填各尾迹的溢出计数。
        for ((key, index) in overflowIndex) {
            // A second pass is needed because a key's hidden total is known only after the whole
            // list is scanned; five same-day moods end with count 2.
            val entry = result[index]
            if (entry is ShelfEntry.Overflow) {
                result[index] = entry.copy(count = hiddenPerDayKind[key] ?: 0)
            }
        }
        return result
    }
}

/*
 * Builds the ordered list of suggestion cards for the today screen from one TodayOneThingContext
 * snapshot. candidates() calls nine topic builders in a fixed order; each turns context fields
 * such as daypart, solar term, birthdays and month into scored cards. coverageCandidates then adds
 * low-scored fallback cards for features that none of those cards already reaches. deck() takes
 * that fresh list, drops cards TodayOneThingStore reports as suppressed or skipped, adds learned
 * score adjustments, marks done cards, and reorders the rest by score, group alternation and a few
 * placement rules. The object holds no mutable state; all use, skip and done history is read
 * through TodayOneThingStore.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.feature.today.support.TodayCal
import java.time.Instant
import java.time.LocalDate

object TodayOneThingEngine {
    /**
     * Size of the leading slice that the placement rules in deck() try to keep a reserved card and
     * a discover card inside.
     */
    const val frontWindow = 3

    const val autoSeconds = 20.0

    /**
     * Returns undone cards in placement order, then done cards by score, then the fixed evergreen
     * season card, so the result always has at least that one card. The candidate objects come
     * from this call's own candidates() run, so the score and done writes below touch no instances
     * shared with other calls.
     */
    fun deck(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        // Suppression is checked per kind, so one suppressed kind such as season.festival removes
        // every card of that kind, while the skip check is per card id, profile and day.
        val raw = candidates(ctx)
            .filter {
                !TodayOneThingStore.isSuppressed(it.kind, ctx.date) &&
                    !TodayOneThingStore.isSkippedToday(it.id, ctx.profileId, ctx.date)
            }
            .toMutableList()

        // Learned adjustments are added before any sorting so that they can reorder cards; the
        // done check passes each card's own cooldownDays, e.g. 3 for season.today and 8 for a
        // birthday.
        for (index in raw.indices) {
            raw[index].score += TodayOneThingStore.learnedAdjustment(raw[index].kind, ctx.date)
            raw[index].done = TodayOneThingStore.isDone(
                raw[index].id,
                raw[index].cooldownDays,
                ctx.profileId,
                ctx.date
            )
        }

        // Both sorts are stable, so cards with equal scores keep the builder order from
        // candidates().
        val undone = raw.filter { !it.done }.sortedByDescending { it.score }
        val done = raw.filter { it.done }.sortedByDescending { it.score }

        // Greedy interleave: each step takes the highest remaining card whose group differs from
        // the last one placed. Example: family 450, season 400, season 380 and home 250 come out
        // as family 450, season 400, home 250, season 380.
        var ordered = undone.toMutableList()
        val bySeries = mutableListOf<TodayOneThingCandidate>()
        while (ordered.isNotEmpty()) {
            val lastGroup = bySeries.lastOrNull()?.group
            // When every remaining card shares the last group, indexOfFirst gives -1 and the top
            // remaining card is taken, so each pass removes one card and the loop ends. On the
            // first pass there is no last group, so the top card is taken.
            val next = ordered.indexOfFirst { it.group != lastGroup }.takeIf { it >= 0 } ?: 0
            bySeries.add(ordered.removeAt(next))
        }
        ordered = bySeries

        // Only the first reserved card in the interleaved order is considered. If it sits at index
        // 3 or later it moves to index 2. Because it came from index 3 or later, at least three
        // cards remain after removal, so minOf yields 2. Example: a reserved card at index 5 moves
        // to 2, and the cards at 2 to 4 shift down by one.
        val reservedIndex = ordered.indexOfFirst { it.reserved }
        if (reservedIndex >= frontWindow) {
            val one = ordered.removeAt(reservedIndex)
            ordered.add(minOf(2, ordered.size), one)
        }

        val top = ordered.take(frontWindow)
        // This check runs after the reserved move. When none of the first three cards is a
        // discover card, any discover card found lies at index 3 or later and moves to index 1,
        // pushing the cards from index 1 onward down by one.
        if (top.none { it.group == TodayOneThingCandidate.Group.discover }) {
            val discoverIndex = ordered.indexOfFirst { it.group == TodayOneThingCandidate.Group.discover }
            if (discoverIndex >= 0) {
                val one = ordered.removeAt(discoverIndex)
                ordered.add(minOf(1, ordered.size), one)
            }
        }

        // A discover card is never left first when another card exists; it trades places with the
        // second card. This happens, for example, when discover cards, scored 80 to 88, outscore
        // every other undone card.
        if (ordered.size > 1 && ordered[0].group == TodayOneThingCandidate.Group.discover) {
            val swap = ordered[0]
            ordered[0] = ordered[1]
            ordered[1] = swap
        }

        // Fixed card appended after all others. It bypasses the store filters, the learned
        // adjustment and the done check, so it appears on every call, and its score of 0 plays no
        // part in ordering.
        val seventh = TodayOneThingCandidate(
            id = "season.evergreen",
            kind = "season.evergreen",
            group = TodayOneThingCandidate.Group.season,
            score = 0.0,
            kicker = "节气生活",
            title = "看看这五天的节气生活",
            reason = "一候五天，一幅画、一句古人的话、一件应时的小事。什么时候翻开都在。",
            action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
            mark = TodayOneThingCandidate.Mark.Glyph("候"),
            tint = TodayOneThingCandidate.Tint.warm,
            completion = TodayOneThingCandidate.Completion.none
        )

        // Done cards are neither interleaved nor promoted; they follow all undone cards in score
        // order.
        ordered.addAll(done)
        ordered.add(seventh)
        return ordered
    }

    /**
     * The builder order sets the tie order for the stable sorts in deck(). coverageCandidates must
     * stay last: it receives toList(), a snapshot of every card added so far, and emits fallback
     * cards only for feature keys that snapshot does not reach.
     */
    fun candidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> = buildList {
        addAll(profileCandidates(ctx))
        addAll(seasonCandidates(ctx))
        addAll(familyCandidates(ctx))
        addAll(dateCandidates(ctx))
        addAll(homeCandidates(ctx))
        addAll(mindCandidates(ctx))
        addAll(studyCandidates(ctx))
        addAll(almanacCandidates(ctx))
        addAll(discoverCandidates(ctx))
        addAll(coverageCandidates(ctx, toList()))
    }

    /**
     * These two overloads let the id builders call year() on both Instant and LocalDate values;
     * the Instant form goes through TodayCal.
     */
    private fun Instant.year(): Int = TodayCal.year(this)

    private fun LocalDate.year(): Int = year

    /**
     * Offers the profile-creation card only while there is no formal profile. Its score of 500 is
     * above every other fixed score in this object (a same-day birthday reaches 478), so it leads
     * unless learned adjustments change that.
     */
    private fun profileCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        if (ctx.hasFormalProfile) return emptyList()
        val persuasion = listOf(
            "只要一个日期，几点也行。那一天的天与地，我先画给你看，再从那天起每天写一句给你。",
            "山会从雾里升起来——那是你的本命物象。认出它，院子就认得你了。",
            "不用填很多，一个日期就够。之后每天醒来，院子里都有一句只对你一个人说的话。"
        )
        // Rotates the pitch daily by day of year modulo 3, e.g. day 40 gives index 1. The id stays
        // profile.create whatever the text, so skip and done records cover all three wordings.
        val line = persuasion[TodayCal.dayOfYear(ctx.date) % persuasion.size]
        return listOf(
            TodayOneThingCandidate(
                id = "profile.create",
                kind = "profile.create",
                group = TodayOneThingCandidate.Group.profile,
                score = 500.0,
                kicker = "建档 · 开始",
                title = "填一个生日，生成你的小传",
                reason = line,
                action = TodayOneThingCandidate.Action.CreateProfile,
                mark = TodayOneThingCandidate.Mark.Plus,
                tint = TodayOneThingCandidate.Tint.warm,
                completion = TodayOneThingCandidate.Completion.none
            )
        )
    }

    /**
     * Builds the cards driven by the current solar term: the term's first day, an upcoming term, a
     * change of hou, and a planning card before 冬至 or 清明.
     */
    private fun seasonCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()
        val term = ctx.term.term.termName
        // Ids take the year of the term's start, not of today, so a term that starts in late
        // December keeps the same ids on its days in January.
        val termYear = ctx.term.termStart.year()
        val phenology = ctx.phenology

        // Fires only on day index 0 of the term. The id includes the term name and start year, so
        // each term gets its own card.
        if (ctx.term.dayInTerm == 0) {
            list.add(
                TodayOneThingCandidate(
                    id = "season.today.$term.$termYear",
                    kind = "season.today",
                    group = TodayOneThingCandidate.Group.season,
                    score = 400.0,
                    kicker = "节气 · 当天",
                    title = "看看${term}怎么过",
                    reason = "${term}到了，${phenology.trailing}。这一天吃什么、穿什么、几点睡，花两分钟看看怎么顺着节气过。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
                    mark = TodayOneThingCandidate.Mark.TermName(term),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 3,
                    receiptLine = "顺着节气过，已经是对的。",
                    seal = term.prefix1()
                )
            )
        }

        val startOfToday = TodayCal.startOfDay(ctx.date)
        // Whole days from the start of today to the next term's start. The soon card uses 1 to 3
        // and the festival cards 1 to 7, so day 0 yields neither.
        val daysToNext = TodayCal.daysBetween(startOfToday, ctx.term.nextTermStart)
        // A missing next name becomes an empty string, which the check below treats as no upcoming
        // term.
        val nextName = SeasonSolarTermCalendar.shared.nextTermName(term) ?: ""
        // The score rises as the term nears: 1 day gives 382 and 3 days give 380. The kicker maps
        // 1 and 2 directly and anything else, here only 3, to 三.
        if (daysToNext in 1..3 && nextName.isNotEmpty()) {
            list.add(
                TodayOneThingCandidate(
                    id = "season.soon.$nextName.$termYear",
                    kind = "season.soon",
                    group = TodayOneThingCandidate.Group.season,
                    score = 380.0 + (3 - daysToNext),
                    kicker = "节气 · 前${ when (daysToNext) { 1 -> "一"; 2 -> "两"; else -> "三" } }天",
                    title = "迎接$nextName",
                    reason = "${nextName}还有 $daysToNext 天。节气交接时天气和身体都会悄悄转一次，提前看看饮食起居，到时就不慌。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
                    mark = TodayOneThingCandidate.Mark.Number(daysToNext.toString(), "天后"),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 3,
                    receiptLine = "先一步，从容些。",
                    seal = nextName.prefix1()
                )
            )
        }

        // The hou card fires only on the exact day a later hou starts: houIndex 1 on dayInTerm 5,
        // houIndex 2 on dayInTerm 10. houIndex 0 is excluded, which leaves the term's first day to
        // the season.today card.
        if (ctx.term.houIndex > 0 && ctx.term.dayInTerm == ctx.term.houIndex * 5) {
            val hou = ctx.term.houIndex
            list.add(
                TodayOneThingCandidate(
                    id = "season.hou.$term.$hou.$termYear",
                    kind = "season.hou",
                    group = TodayOneThingCandidate.Group.season,
                    score = 360.0,
                    kicker = "物候 · 换候",
                    title = "看这一候的物候",
                    reason = "进入“${phenology.phaseName}”候，${phenology.trailing}。七十二候五天一变，看一眼，就知道窗外正在发生什么。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
                    mark = TodayOneThingCandidate.Mark.Glyph(ctx.term.houLabel),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 5,
                    receiptLine = "物候在变，人也慢慢跟着。",
                    seal = "候"
                )
            )
        }

        // Festival cards use a 1 to 7 day window and score 410 + (7 - days): 416 one day before
        // and 410 seven days before. That puts them above season.today at 400 and season.soon at
        // 380 to 382. Both festivals share the kind season.festival but have separate ids per
        // year.
        if (daysToNext in 1..7) {
            if (nextName == "冬至") {
                list.add(
                    TodayOneThingCandidate(
                        id = "season.festival.dongzhi.$termYear",
                        kind = "season.festival",
                        group = TodayOneThingCandidate.Group.season,
                        score = 410.0 + (7 - daysToNext),
                        kicker = "节日 · 冬至",
                        title = "给冬至家宴挑个日子",
                        reason = "冬至还有 $daysToNext 天。一家人聚齐不容易，趁早挑个大家都方便又顺的日子，订位备菜都从容。",
                        action = TodayOneThingCandidate.Action.ChoosePlan("家宴"),
                        mark = TodayOneThingCandidate.Mark.Number(daysToNext.toString(), "天后"),
                        tint = TodayOneThingCandidate.Tint.warm,
                        cooldownDays = 7,
                        receiptLine = "日子定下来，就安心了。",
                        seal = "冬"
                    )
                )
            } else if (nextName == "清明") {
                list.add(
                    TodayOneThingCandidate(
                        id = "season.festival.qingming.$termYear",
                        kind = "season.festival",
                        group = TodayOneThingCandidate.Group.season,
                        score = 410.0 + (7 - daysToNext),
                        kicker = "节日 · 清明",
                        title = "给清明扫墓挑个日子",
                        reason = "清明还有 $daysToNext 天。提前挑好出行的日子，避开拥堵，一家人不赶时间，慢慢走、慢慢说。",
                        action = TodayOneThingCandidate.Action.ChoosePlan("祭祖扫墓"),
                        mark = TodayOneThingCandidate.Mark.Number(daysToNext.toString(), "天后"),
                        tint = TodayOneThingCandidate.Tint.warm,
                        cooldownDays = 7,
                        receiptLine = "心意到了，日子也就定了。",
                        seal = "清"
                    )
                )
            }
        }

        return list
    }

    /**
     * Reads the first three digit runs as year, month and day, preferring apiBirthTime over
     * rawBirthTime; e.g. "1990-03-15 08:30" gives (3, 15). Null input, fewer than three numbers,
     * or a month or day out of range gives null. The day check is only 1 to 31, not per month.
     */
    private fun birthMonthDay(profile: HomeProfile): Pair<Int, Int>? {
        val raw = profile.apiBirthTime ?: profile.rawBirthTime ?: return null
        // Splitting on non-digit runs leaves an empty first element when the text starts with a
        // non-digit, so empty parts are filtered out before indexing.
        val parts = raw.split("[^0-9]+".toRegex()).filter { it.isNotEmpty() }
        if (parts.size < 3) return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        if (month !in 1..12 || day !in 1..31) return null
        return month to day
    }

    /**
     * Scans family profiles in list order and stops at the first one whose next birthday is 0 to 7
     * days away, so that profile gets the card even when a later profile's birthday comes sooner.
     * Profiles with no parseable date or no next occurrence are passed over.
     */
    private fun familyCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()
        val startOfToday = TodayCal.startOfDay(ctx.date)
        for (profile in ctx.familyProfiles) {
            val md = birthMonthDay(profile) ?: continue
            val next = TodayCal.nextOccurrence(startOfToday, md.first, md.second) ?: continue
            // 0 means the birthday is today; comparing two start-of-day values keeps the time of
            // day out of the count.
            val days = TodayCal.daysBetween(startOfToday, TodayCal.startOfDay(next))
            if (days !in 0..7) continue

            val name = profile.name
            // The year of the occurrence goes into the id, so each year's birthday is a separate
            // card with its own done and skip records.
            val nextYear = next.year()
            // The score, 450 + (7 - days) * 4, runs from 478 on the day to 450 a week ahead. The
            // main action opens a memo on the birthday date and the chips open plan choosers. Both
            // map to the route.scheduleMemo feature key, which keeps the matching coverage card
            // out.
            list.add(
                TodayOneThingCandidate(
                    id = "family.birthday.${profile.id}.$nextYear",
                    kind = "family.birthday",
                    group = TodayOneThingCandidate.Group.family,
                    score = 450.0 + (7 - days) * 4,
                    kicker = "生日 · $name",
                    title = if (days == 0) "今天是${name}的生日" else "${name}的生日快到了",
                    reason = if (days == 0) {
                        "心意比礼物留得久。写一条备忘，或者现在就挑个日子，给 TA 办一顿家宴。"
                    } else {
                        // Tomorrow gets its own wording; 2 to 7 days show the count.
                        val whenWord = if (days == 1) "就在明天" else "还有 $days 天"
                        "$whenWord。早点想好怎么过，到那天就不手忙脚乱：留条备忘，或直接挑办家宴的日子。"
                    },
                    action = TodayOneThingCandidate.Action.MemoOn(next),
                    mark = TodayOneThingCandidate.Mark.Glyph(name.prefix1()),
                    tint = TodayOneThingCandidate.Tint.rose,
                    inline = TodayOneThingCandidate.Inline.Chips(
                        listOf(
                            TodayOneThingCandidate.Chip("办家宴", TodayOneThingCandidate.Action.ChoosePlan("家宴")),
                            TodayOneThingCandidate.Chip("聚餐", TodayOneThingCandidate.Action.ChoosePlan("聚餐"))
                        )
                    ),
                    cooldownDays = 8,
                    receiptLine = "放在心上了。",
                    seal = name.prefix1()
                )
            )
            // Only the first upcoming birthday gets a card.
            break
        }
        return list
    }

    /**
     * Builds the month-based date-choosing card and the card for resuming a schedule draft.
     */
    private fun dateCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()

        val month = TodayCal.month(ctx.date)
        // Each month maps to at most one window: January to travel, February to April and
        // September to October to weddings, July to August to summer trips, and November to
        // December to year-end tasks. May and June get none.
        val window: DateWindow? = when (month) {
            1 -> DateWindow(
                "travel",
                "择日 · 出行窗口",
                "出行，先挑个出发的日子",
                "回乡、出游的日子早些定下，票、住、行都好安排。点一件事，直接带着去挑。",
                listOf("回乡", "出游", "聚会")
            )
            3, 4, 10, 9, 2 -> DateWindow(
                "wedding",
                "择日 · 婚期旺季",
                "婚期，早些挑个好日子",
                "领证、订婚、婚礼，旺季的好日子抢手，早挑才有得选。点一件事，直接带着去挑。",
                listOf("领证", "订婚", "婚礼")
            )
            7, 8 -> DateWindow(
                "summer",
                "择日 · 暑期出行",
                "暑期出游，挑个出发日",
                "暑期出游、回乡想早些定，错开高峰更省心。点一件事，直接带着去挑。",
                listOf("出游", "回乡", "搬家")
            )
            11, 12 -> DateWindow(
                "yearend",
                "择日 · 年底将近",
                "年底大事，先挑个日子",
                "搬家、提车、领证、开业，年底的大事扎堆，越早挑好日子越从容。点一件事，直接带着去挑。",
                listOf("搬家", "提车", "领证", "开业")
            )
            else -> null
        }
        // The id holds the year and month, so each month yields a new card. No main action is
        // passed, only chips whose ChoosePlan actions cover the route.scheduleMemo key. Setting
        // reserved = true lets deck() pull the card into the first three.
        if (window != null) {
            list.add(
                TodayOneThingCandidate(
                    id = "date.window.${window.key}.${ctx.date.year()}.$month",
                    kind = "date.window",
                    group = TodayOneThingCandidate.Group.date,
                    score = 380.0,
                    kicker = window.kicker,
                    title = window.title,
                    reason = window.reason,
                    inline = TodayOneThingCandidate.Inline.Chips(
                        window.items.map { item ->
                            TodayOneThingCandidate.Chip(item, TodayOneThingCandidate.Action.ChoosePlan(item))
                        }
                    ),
                    mark = TodayOneThingCandidate.Mark.Glyph("择"),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 7,
                    receiptLine = "日子是慢慢定下来的。",
                    seal = "择",
                    reserved = true
                )
            )
        }

        // Shown whenever a draft exists; when its activity is null, the title falls back to
        // generic wording.
        if (ctx.hasScheduleDraft) {
            val activity = ctx.scheduleDraftActivity
            list.add(
                TodayOneThingCandidate(
                    id = "date.draft",
                    kind = "date.draft",
                    group = TodayOneThingCandidate.Group.date,
                    score = 330.0,
                    kicker = "择日 · 接着上次",
                    title = if (activity != null) "接着挑“$activity”的日子" else "接着写没写完的安排",
                    reason = "你上次挑到一半，选项都还在，再花一分钟就能定下来。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.ScheduleMemo),
                    mark = TodayOneThingCandidate.Mark.Glyph("择"),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 1,
                    receiptLine = "一件一件，慢慢来。",
                    seal = "择"
                )
            )
        }
        return list
    }

    private fun homeCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()

        // Days since the route.homeCare key was last used; a null result is handled as its own
        // case below.
        val careDays = TodayOneThingStore.daysSinceUsed("route.homeCare", ctx.date)
        // The card appears when there is no record or when at least 7 days have passed. The score
        // is 120 with no record; otherwise it is 250 plus the days capped at 30, e.g. 7 days give
        // 257 and 45 days give 280.
        if (careDays == null || careDays >= 7) {
            var entry = "进门处"
            val pitch: String
            val detail: String
            val plan: Int
            // The daypart picks the spot, wording and plan number: Night gives the bedroom and
            // plan 2, Dusk plan 3, and every other daypart plan 0. The entry keeps 进门处 except at
            // Night.
            when (ctx.daypart) {
                TodayDaypart.Night -> {
                    entry = "卧室"
                    pitch = "床边留出空处，起夜走路稳当，也睡得安心。花一分钟挪开杂物，今晚会睡得更踏实。"
                    detail = "睡前，把床边清一清"
                    plan = 2
                }
                TodayDaypart.Dusk -> {
                    pitch = "进门这一处最容易积东西，也最影响回家的心情。花一分钟把鞋包归位，整晚都松快些。"
                    detail = "进门后，先收一收玄关"
                    plan = 3
                }
                else -> {
                    pitch = "出门时一眼看到整齐的门口，一天的开头就顺。花一分钟让鞋包归位，再去照看别处。"
                    detail = "出门前，把门口收顺"
                    plan = 0
                }
            }
            // The days count is appended only when a record exists.
            val reason = if (careDays != null) "${pitch}上次照看在 $careDays 天前。" else pitch

            list.add(
                TodayOneThingCandidate(
                    id = "home.care",
                    kind = "home.care",
                    group = TodayOneThingCandidate.Group.home,
                    score = if (careDays == null) 120.0 else 250.0 + minOf(careDays, 30),
                    kicker = "$entry · 安居",
                    title = detail,
                    reason = reason,
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.HomeCare),
                    mark = TodayOneThingCandidate.Mark.Plan(plan),
                    tint = TodayOneThingCandidate.Tint.sage,
                    cooldownDays = 2,
                    receiptLine = "收一处，心也清一点。",
                    seal = "安"
                )
            )
        }

        // Four terms map to a title and reason for putting away or bringing out seasonal bedding
        // and clothes.
        val byTerm = mapOf(
            "霜降" to ("把夏物收一收" to "霜降一到，早晚转凉，薄衣和凉席该收了。趁天气好洗晒收纳，换季时就不会手忙脚乱。"),
            "立冬" to ("把厚被褥晒一晒" to "立冬了，北风要起。厚被褥趁晴天晒透，今晚钻进去是阳光的味道，比什么都暖。"),
            "立春" to ("冬衣先别急着收" to "立春只是开头，老话讲“春捂秋冻”。再捂一阵，别被乍暖还寒骗了，看看这时节怎么穿。"),
            "立夏" to ("把薄被凉席翻出来" to "立夏了，夜里开始燥热。薄被、凉席提前翻出来晒一晒，不必等热得睡不着再找。")
        )
        val zone = byTerm[ctx.term.term.termName]
        // Offered only on day indexes 0 to 6 of those four terms; the id includes the term name
        // and start year.
        if (ctx.term.dayInTerm <= 6 && zone != null) {
            list.add(
                TodayOneThingCandidate(
                    id = "home.season.${ctx.term.term.termName}.${ctx.term.termStart.year()}",
                    kind = "home.season",
                    group = TodayOneThingCandidate.Group.home,
                    score = 350.0,
                    kicker = "衣柜 · 换季",
                    title = zone.first,
                    reason = zone.second,
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
                    mark = TodayOneThingCandidate.Mark.Symbol("leaf"),
                    tint = TodayOneThingCandidate.Tint.sage,
                    cooldownDays = 8,
                    receiptLine = "换好了，就踏实了。",
                    seal = "衣"
                )
            )
        }

        return list
    }

    /**
     * Dawn adds the dream card. Night adds exactly one of two cards: the feeling check-in while
     * the context has no feeling, or the calming card once it has one. All three are reserved, so
     * deck() may move one of them into the first three.
     */
    private fun mindCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()

        if (ctx.daypart == TodayDaypart.Dawn) {
            list.add(
                TodayOneThingCandidate(
                    id = "mind.dream",
                    kind = "mind.dream",
                    group = TodayOneThingCandidate.Group.mind,
                    score = 200.0,
                    kicker = "晨 · 记梦",
                    title = "趁没忘，记下昨夜的梦",
                    reason = "梦醒后十分钟，细节就会散掉大半。哪怕只记一个片段、一种心情，日后翻到都是有意思的线索。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.DreamJournal),
                    mark = TodayOneThingCandidate.Mark.Symbol("moon.stars"),
                    tint = TodayOneThingCandidate.Tint.dusk,
                    reserved = true,
                    receiptLine = "梦会慢慢淡，字不会。",
                    seal = "梦"
                )
            )
        }

        if (ctx.daypart == TodayDaypart.Night) {
            // The feeling card passes no main action and completes in place through its inline
            // feeling control.
            if (ctx.feeling == null) {
                list.add(
                    TodayOneThingCandidate(
                        id = "mind.feeling",
                        kind = "mind.feeling",
                        group = TodayOneThingCandidate.Group.mind,
                        score = 220.0,
                        kicker = "今晚 · 感受",
                        title = "${HomeProfile.addressPrefix(ctx.profile.name)}今天身体如何？",
                        reason = "睡前给自己打个分，三档就够。连着记几天，你会发现身体和节气、作息是有规律的。",
                        inline = TodayOneThingCandidate.Inline.Feeling,
                        mark = TodayOneThingCandidate.Mark.Symbol("figure.mind.and.body"),
                        tint = TodayOneThingCandidate.Tint.dusk,
                        reserved = true,
                        completion = TodayOneThingCandidate.Completion.inPlace,
                        receiptLine = "记下了。",
                        seal = "心"
                    )
                )
            } else {
                list.add(
                    TodayOneThingCandidate(
                        id = "mind.still",
                        kind = "mind.still",
                        group = TodayOneThingCandidate.Group.mind,
                        score = 180.0,
                        kicker = "静心 · 三分钟",
                        title = "睡前静三分钟",
                        reason = "夜深了，今天的事做不完也没关系。跟着引导静坐三分钟，让心先落下来，睡眠会替你收尾。",
                        action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.MindfulMoment),
                        mark = TodayOneThingCandidate.Mark.Ripple,
                        tint = TodayOneThingCandidate.Tint.dusk,
                        reserved = true,
                        receiptLine = "静下来了，就好。",
                        seal = "静"
                    )
                )
            }
        }

        return list
    }

    private fun studyCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()

        val current = ctx.currentEpisodeTitle
        val lead = ctx.leadEpisodeTitle
        // At most one listen card is added: a non-empty current episode wins over the lead
        // episode, scoring 260 against 100.
        when {
            !current.isNullOrEmpty() -> {
                list.add(
                    TodayOneThingCandidate(
                        id = "study.listen.resume",
                        kind = "study.listen",
                        group = TodayOneThingCandidate.Group.study,
                        score = 260.0,
                        kicker = "书房 · 上次听到",
                        title = "接着听《$current》",
                        reason = "上次听到一半，停在了那里。三五分钟的空档刚好接上，听完这一段再去忙。",
                        action = TodayOneThingCandidate.Action.Listen,
                        mark = TodayOneThingCandidate.Mark.Play,
                        tint = TodayOneThingCandidate.Tint.slate,
                        receiptLine = "听过的，会留下来。",
                        seal = "听"
                    )
                )
            }
            !lead.isNullOrEmpty() -> {
                list.add(
                    TodayOneThingCandidate(
                        id = "study.listen.lead",
                        kind = "study.listen",
                        group = TodayOneThingCandidate.Group.study,
                        score = 100.0,
                        kicker = "书房 · 今日节目",
                        title = "今天书房放《$lead》",
                        reason = "书房每天换一档节目，这一档适合在路上或睡前听。先听一小段，喜欢再听完。",
                        action = TodayOneThingCandidate.Action.Listen,
                        mark = TodayOneThingCandidate.Mark.Play,
                        tint = TodayOneThingCandidate.Tint.slate,
                        receiptLine = "听过的，会留下来。",
                        seal = "听"
                    )
                )
            }
        }

        val poem = ctx.poem
        // The poem card is always added. With a pick it quotes the first two lines, the author and
        // the title; otherwise it uses generic text.
        val body = if (poem != null) {
            "“${poem.firstLine}${poem.secondLine}”——${poem.author}《${poem.title}》。读全首，看看古人怎么写此刻。"
        } else {
            "按今天的节气挑了一首应景的诗，三分钟读完，比刷一圈手机更养人。"
        }
        list.add(
            TodayOneThingCandidate(
                id = "study.poem",
                kind = "study.poem",
                group = TodayOneThingCandidate.Group.study,
                score = 90.0,
                kicker = "书房 · 今日一诗",
                title = "读一首应景的诗",
                reason = body,
                action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.PoetryAppreciation),
                mark = TodayOneThingCandidate.Mark.Symbol("text.quote"),
                tint = TodayOneThingCandidate.Tint.slate,
                receiptLine = "读过的，会留下来。",
                seal = "诗"
            )
        )

        return list
    }

    /**
     * Always returns one almanac card. The id includes the store's day key, so each day has a new
     * card. The score is 105 with a formal profile and 140 without.
     */
    private fun almanacCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val day = TodayCal.day(ctx.date)
        val month = TodayCal.month(ctx.date)
        return listOf(
            TodayOneThingCandidate(
                id = "almanac.today.${TodayOneThingStore.dayKey(ctx.date)}",
                kind = "almanac.today",
                group = TodayOneThingCandidate.Group.almanac,
                score = if (ctx.hasFormalProfile) 105.0 else 140.0,
                kicker = "黄历 · 今日",
                title = "翻翻今天的黄历",
                reason = "宜动还是宜静，先心里有数：今天的宜忌与吉时，一眼看完，再决定要不要把大事放在今天。",
                action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.AlmanacReader),
                mark = TodayOneThingCandidate.Mark.Number(day.toString(), "${month}月"),
                tint = TodayOneThingCandidate.Tint.warm,
                receiptLine = "日子看明白了，心里有数。",
                seal = "历"
            )
        )
    }

    /**
     * Maps a card action to the feature key that coverageCandidates compares against. Tool actions
     * become route. plus the route's rawValue; ChoosePlan and MemoOn both count as
     * route.scheduleMemo; CreateProfile and ProfileArchive share profileArchive; a null action has
     * no key.
     */
    private fun TodayOneThingCandidate.Action?.featureKey(): String? = when (this) {
        is TodayOneThingCandidate.Action.Tool -> "route.${route.rawValue}"
        is TodayOneThingCandidate.Action.ChoosePlan, is TodayOneThingCandidate.Action.MemoOn -> "route.scheduleMemo"
        TodayOneThingCandidate.Action.FamilyArchive -> "familyArchive"
        TodayOneThingCandidate.Action.ProfileArchive, TodayOneThingCandidate.Action.CreateProfile -> "profileArchive"
        TodayOneThingCandidate.Action.Biography -> "biography"
        TodayOneThingCandidate.Action.Listen -> "listening"
        TodayOneThingCandidate.Action.SeasonTab -> "seasonCalendar"
        null -> null
    }

    /**
     * Collects the feature keys reached by every existing card's main action and chip actions,
     * then proposes one fallback card per feature and drops each one whose key is already reached.
     * Example: a date window card's chips cover route.scheduleMemo, so cover.route.scheduleMemo is
     * not added.
     */
    private fun coverageCandidates(ctx: TodayOneThingContext, existing: List<TodayOneThingCandidate>): List<TodayOneThingCandidate> {
        val covered = mutableSetOf<String>()
        existing.forEach { candidate ->
            candidate.action.featureKey()?.let { covered.add(it) }
            (candidate.inline as? TodayOneThingCandidate.Inline.Chips)?.chips?.forEach { chip ->
                chip.action.featureKey()?.let { covered.add(it) }
            }
        }
        val term = ctx.term.term.termName
        val list = mutableListOf<TodayOneThingCandidate>()

        // Local helper that closes over covered and list. quiet becomes reserved, encore becomes
        // the receipt line and quickEmoji becomes the seal; every card gets a cooldown of 3 days
        // and a default score of 60.
        fun add(
            key: String,
            group: TodayOneThingCandidate.Group,
            kicker: String,
            title: String,
            body: String,
            action: TodayOneThingCandidate.Action,
            mark: TodayOneThingCandidate.Mark,
            tint: TodayOneThingCandidate.Tint,
            quiet: Boolean,
            encore: String,
            quickEmoji: String,
            score: Double = 60.0
        ) {
            // covered is never updated here, so this check reflects only the cards from the other
            // builders.
            if (key in covered) return
            list.add(
                TodayOneThingCandidate(
                    id = "cover.$key",
                    kind = "cover.$key",
                    group = group,
                    score = score,
                    kicker = kicker,
                    title = title,
                    reason = body,
                    action = action,
                    mark = mark,
                    tint = tint,
                    reserved = quiet,
                    cooldownDays = 3,
                    receiptLine = encore,
                    seal = quickEmoji
                )
            )
        }

        // The four mind cards pass quiet = true, so they are reserved like the other mind cards.
        add(
            "route.dreamJournal",
            TodayOneThingCandidate.Group.mind,
            "梦境 · 记录",
            "记下最近的一个梦",
            "梦不必等到早晨才记。想起哪一个就写下来，日子久了翻回去，会看到自己反复出现的主题。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.DreamJournal),
            TodayOneThingCandidate.Mark.Symbol("moon.stars"),
            TodayOneThingCandidate.Tint.dusk,
            true,
            "梦会慢慢淡，字不会。",
            "梦"
        )
        add(
            "route.wishOracle",
            TodayOneThingCandidate.Group.mind,
            "心事 · 问签",
            "把心事拆成小问题",
            "有件放不下的事？把它拆成几个能动手的小问题，一步一步来，比反复想更有用。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.WishOracle),
            TodayOneThingCandidate.Mark.Glyph("签"),
            TodayOneThingCandidate.Tint.dusk,
            true,
            "心事放下一点，就轻一点。",
            "签"
        )
        add(
            "route.mindfulMoment",
            TodayOneThingCandidate.Group.mind,
            "静心 · 三分钟",
            "静一静三分钟",
            "手头事再多，也值得停三分钟。跟着引导呼吸，把乱的念头放一放，再回头做事反而更有效率。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.MindfulMoment),
            TodayOneThingCandidate.Mark.Ripple,
            TodayOneThingCandidate.Tint.dusk,
            true,
            "静下来了，就好。",
            "静"
        )
        add(
            "route.moodJournal",
            TodayOneThingCandidate.Group.mind,
            "心情 · 一笔",
            "给今天记一笔心情",
            "日书说的是参考，实际过得怎么样只有你知道。拨一下气压表，画里的天就跟你走；记不记都行。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.MoodJournal),
            TodayOneThingCandidate.Mark.Symbol("face.smiling"),
            TodayOneThingCandidate.Tint.dusk,
            true,
            "记下了，天就是你的。",
            "心"
        )

        add(
            "route.directionCompass",
            TodayOneThingCandidate.Group.home,
            "方位 · 罗盘",
            "用手机测一次朝向",
            "站在家门口测一下，大门、床头、书桌各朝哪个方位就清楚了。做一次，之后摆放有凭有据。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.DirectionCompass),
            TodayOneThingCandidate.Mark.Symbol("location.north.line"),
            TodayOneThingCandidate.Tint.sage,
            false,
            "朝向心里有数了。",
            "向"
        )
        add(
            "route.homeCare",
            TodayOneThingCandidate.Group.home,
            "安居 · 照看",
            "再照看一处角落",
            "这几天已经照看过了，也可以再挑个没动过的角落：一个抽屉、一扇窗，都算。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.HomeCare),
            TodayOneThingCandidate.Mark.Plan(1),
            TodayOneThingCandidate.Tint.sage,
            false,
            "收一处，心也清一点。",
            "安"
        )
        add(
            "route.homeArrangement",
            TodayOneThingCandidate.Group.home,
            "家 · 档案",
            "翻翻家里的住宅档案",
            "朝向、户型、各房间用途都记在这里。想调整摆放、决定先照看哪处，先翻一翻，心里就有底。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.HomeArrangement),
            TodayOneThingCandidate.Mark.Symbol("house"),
            TodayOneThingCandidate.Tint.sage,
            false,
            "家有了档案，照看就有了依据。",
            "宅"
        )
        add(
            "route.relationshipMatch",
            TodayOneThingCandidate.Group.family,
            "家人 · 相处",
            "看看两个人的相处",
            "放进另一位家人或伴侣的生辰，就能看你们性情相合与相冲的地方，相处时少些误会。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.RelationshipMatch),
            TodayOneThingCandidate.Mark.Symbol("person.2"),
            TodayOneThingCandidate.Tint.rose,
            false,
            "知道节奏，就好相处些。",
            "合"
        )
        add(
            "familyArchive",
            TodayOneThingCandidate.Group.family,
            "家人 · 档案",
            "给家人也建一份档案",
            "父母、伴侣、孩子一一建档，生日提醒、节气叮嘱、家宴挑日子，都会替他们想着。",
            TodayOneThingCandidate.Action.FamilyArchive,
            TodayOneThingCandidate.Mark.Symbol("person.3"),
            TodayOneThingCandidate.Tint.rose,
            false,
            "一家人，放在一起看。",
            "家"
        )
        add(
            "route.scheduleMemo",
            TodayOneThingCandidate.Group.date,
            "择期 · 备忘",
            "挑个顺的日子办事",
            "搬家、出行、开业、见家长……大事先挑几个日子摆在眼前，再把安排记成备忘，到时就不慌。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.ScheduleMemo),
            TodayOneThingCandidate.Mark.Glyph("择"),
            TodayOneThingCandidate.Tint.warm,
            false,
            "日子是慢慢定下来的。",
            "择"
        )

        add(
            "route.namingInspiration",
            TodayOneThingCandidate.Group.discover,
            "名字 · 灵感",
            "起名卡住了，看十个思路",
            "从字义、音律、五行与寓意几个角度，给你十个不一样的起名思路。翻一翻，说不定就有那个字。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.NamingInspiration),
            TodayOneThingCandidate.Mark.Glyph("名"),
            TodayOneThingCandidate.Tint.rose,
            false,
            "思路有了，就不慌。",
            "名"
        )
        add(
            "route.seasonLifestyle",
            TodayOneThingCandidate.Group.discover,
            "节气生活",
            "$term，今天煲点什么汤",
            "每个节气，身体需要的东西不一样。看看这个时节该吃什么、忌什么，今晚这一桌饭就有了方向。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
            TodayOneThingCandidate.Mark.Symbol("leaf"),
            TodayOneThingCandidate.Tint.warm,
            false,
            "吃得对时令，身体先知道。",
            "食"
        )
        add(
            "route.poetryAppreciation",
            TodayOneThingCandidate.Group.study,
            "书房 · 诗词",
            "读一首应景的诗",
            "按今天的节气挑了一首应景的诗，三分钟读完，比刷一圈手机更养人。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.PoetryAppreciation),
            TodayOneThingCandidate.Mark.Symbol("text.quote"),
            TodayOneThingCandidate.Tint.slate,
            false,
            "读过的，会留下来。",
            "诗"
        )
        add(
            "route.almanacReader",
            TodayOneThingCandidate.Group.almanac,
            "黄历 · 今日",
            "翻翻今天的黄历",
            "宜动还是宜静，先心里有数：今天的宜忌与吉时，一眼看完，再决定要不要把大事放在今天。",
            TodayOneThingCandidate.Action.Tool(HomeToolRoute.AlmanacReader),
            TodayOneThingCandidate.Mark.Symbol("calendar"),
            TodayOneThingCandidate.Tint.warm,
            false,
            "日子看明白了，心里有数。",
            "历"
        )

        // The profile and biography fallbacks exist only with a formal profile; without one,
        // profileCandidates supplies the create card instead.
        if (ctx.hasFormalProfile) {
            add(
                "profileArchive",
                TodayOneThingCandidate.Group.profile,
                "档案 · 我的",
                "翻翻自己的档案",
                "看看资料有没有错漏。档案准了，今日心情和各种提醒才会越来越贴着你。",
                TodayOneThingCandidate.Action.ProfileArchive,
                TodayOneThingCandidate.Mark.Symbol("person.crop.circle"),
                TodayOneThingCandidate.Tint.warm,
                false,
                "资料对了，参考才准。",
                "我"
            )
            // A score of 64 places the biography card above the other coverage cards at 60. Its
            // body quotes biographyThesis when present.
            add(
                "biography",
                TodayOneThingCandidate.Group.profile,
                "小传 · 为什么对我说这个",
                "翻开自己的小传",
                ctx.biographyThesis?.let { "院子里每天对你说的话，都从这一句出发：$it" }
                    ?: "元气把你的底稿写成了一本小传：一句话的你、几句可以核对的话。",
                TodayOneThingCandidate.Action.Biography,
                TodayOneThingCandidate.Mark.Symbol("book.closed"),
                TodayOneThingCandidate.Tint.rose,
                false,
                "小传翻开了。",
                "传",
                score = 64.0
            )
        }

        return list
    }

    /**
     * Builds discover-group cards, scored 80 to 88, for features not used recently. Each is gated
     * by isStale, with 14 days by default and 30 for the house archive. The relationship and
     * family cards also need at least two formal profiles, and the mindful card is left out at
     * night.
     */
    private fun discoverCandidates(ctx: TodayOneThingContext): List<TodayOneThingCandidate> {
        val list = mutableListOf<TodayOneThingCandidate>()
        val term = ctx.term.term.termName

        if (isStale(ctx, "route.namingInspiration")) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.naming",
                    kind = "discover.naming",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 85.0,
                    kicker = "名字 · 灵感",
                    title = "起名卡住了，看十个思路",
                    reason = "从字义、音律、五行与寓意几个角度，给你十个不一样的起名思路。翻一翻，说不定就有那个字。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.NamingInspiration),
                    mark = TodayOneThingCandidate.Mark.Glyph("名"),
                    tint = TodayOneThingCandidate.Tint.rose,
                    cooldownDays = 7,
                    receiptLine = "思路有了，就不慌。",
                    seal = "名"
                )
            )
        }

        if (ctx.formalProfileCount >= 2 && isStale(ctx, "route.relationshipMatch")) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.relation",
                    kind = "discover.relation",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 86.0,
                    kicker = "家人 · 相处",
                    title = "看看你们相处的节奏",
                    reason = "把两个人的生辰放在一起，看性情相合与相冲的地方。知道各自的节奏，相处时少些误会。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.RelationshipMatch),
                    mark = TodayOneThingCandidate.Mark.Symbol("person.2"),
                    tint = TodayOneThingCandidate.Tint.rose,
                    cooldownDays = 7,
                    receiptLine = "知道节奏，就好相处些。",
                    seal = "合"
                )
            )
        }

        if (ctx.formalProfileCount >= 2 && isStale(ctx, "familyArchive")) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.family",
                    kind = "discover.family",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 88.0,
                    kicker = "家人 · ${ctx.formalProfileCount} 位",
                    title = "给全家画一张图谱",
                    reason = "${ctx.formalProfileCount} 位家人放到一起，谁和谁相合、谁需要多照顾，一张图看清楚，逢年过节心里有数。",
                    action = TodayOneThingCandidate.Action.FamilyArchive,
                    mark = TodayOneThingCandidate.Mark.Symbol("person.3"),
                    tint = TodayOneThingCandidate.Tint.rose,
                    cooldownDays = 7,
                    receiptLine = "一家人，放在一起看。",
                    seal = "家"
                )
            )
        }

        if (isStale(ctx, "route.seasonLifestyle")) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.lifestyle",
                    kind = "discover.lifestyle",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 84.0,
                    kicker = "节气生活",
                    title = "$term，今天煲点什么汤",
                    reason = "每个节气，身体需要的东西不一样。看看这个时节该吃什么、忌什么，今晚这一桌饭就有了方向。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.SeasonLifestyle),
                    mark = TodayOneThingCandidate.Mark.Symbol("leaf"),
                    tint = TodayOneThingCandidate.Tint.warm,
                    cooldownDays = 7,
                    receiptLine = "吃得对时令，身体先知道。",
                    seal = "食"
                )
            )
        }

        if (isStale(ctx, "route.homeArrangement", days = 30)) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.house",
                    kind = "discover.house",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 80.0,
                    kicker = "家 · 档案",
                    title = "给家建一份档案",
                    reason = "朝向、户型、各房间用途记一下，之后照看哪里、摆放怎么调才有依据，不再凭感觉瞎挪。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.HomeArrangement),
                    mark = TodayOneThingCandidate.Mark.Plus,
                    tint = TodayOneThingCandidate.Tint.sage,
                    cooldownDays = 14,
                    receiptLine = "家有了档案，照看就有了依据。",
                    seal = "宅"
                )
            )
        }

        // At Night the mindCandidates night branch offers a card for the same MindfulMoment tool
        // once a feeling is recorded.
        if (ctx.daypart != TodayDaypart.Night && isStale(ctx, "route.mindfulMoment")) {
            list.add(
                TodayOneThingCandidate(
                    id = "discover.mindful",
                    kind = "discover.mindful",
                    group = TodayOneThingCandidate.Group.discover,
                    score = 82.0,
                    kicker = "静心 · 三分钟",
                    title = "静一静三分钟",
                    reason = "手头事再多，也值得停三分钟。跟着引导呼吸，把乱的念头放一放，再回头做事反而更有效率。",
                    action = TodayOneThingCandidate.Action.Tool(HomeToolRoute.MindfulMoment),
                    mark = TodayOneThingCandidate.Mark.Ripple,
                    tint = TodayOneThingCandidate.Tint.dusk,
                    cooldownDays = 7,
                    receiptLine = "静下来了，就好。",
                    seal = "静"
                )
            )
        }

        return list
    }

    /**
     * A feature is stale when the store has no days-since value for it or the value is at least
     * days; e.g. with the 14-day default, 13 days is not stale and 14 is.
     */
    private fun isStale(context: TodayOneThingContext, key: String, days: Int): Boolean {
        val since = TodayOneThingStore.daysSinceUsed(key, context.date)
        return since == null || since >= days
    }

    private fun isStale(context: TodayOneThingContext, key: String): Boolean = isStale(context, key, 14)

    /**
     * Holds the data for one month window: key goes into the card id, and each item becomes a chip
     * that opens the plan chooser with that item.
     */
    private class DateWindow(
        val key: String,
        val kicker: String,
        val title: String,
        val reason: String,
        val items: List<String>
    )
}

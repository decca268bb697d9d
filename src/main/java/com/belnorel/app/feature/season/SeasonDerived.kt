package com.belnorel.app.feature.season

import com.belnorel.app.feature.mindtrace.data.MindTraceText
import java.time.Instant

/** Derived values for the Season page. */
class SeasonDerived(
    private val s: SeasonPageState,
    val familyMembers: List<SeasonFamilyMember>,
) {
    val today: Instant get() = s.today
    val selectedDay: Instant get() = s.selectedDay
    val viewIndex: Int? get() = s.viewIndex

    val realContext = SeasonSolarTermCalendar.shared.context(s.today)
    /**
     * Flat index over the 72-候 ring, three per term: term ordinal 2 with houIndex 1 gives 7.
     */
    val realPentadIndex: Int = realContext.term.ordinal * 3 + realContext.houIndex
    val shownPentadIndex: Int = viewIndex ?: realPentadIndex
    val isPreviewingPentad: Boolean = shownPentadIndex != realPentadIndex
    /**
     * Splits the flat index back apart: 7 gives term 2 and 候 1.
     */
    val pentad: SeasonPentad = SeasonAlmanac.pentad(shownPentadIndex / 3, shownPentadIndex % 3)
    val guide: SeasonTermGuide = SeasonAlmanac.guide(shownPentadIndex / 3)
    val realPentad: SeasonPentad = SeasonAlmanac.pentad(realContext.term.ordinal, realContext.houIndex)

    /**
     * Clamped so a start on or before today never shows as negative.
     */
    val daysToNextTerm: Int = maxOf(
        SeasonTabText.dayDiff(s.today, realContext.nextTermStart), 0,
    )
    val nextTermName: String = SeasonSolarTermCalendar.shared
        .context(realContext.nextTermStart).term.termName

    val refreshKey: String = SeasonDateText.key(s.today) + "|" +
            familyMembers.joinToString(",") { it.id }

    // Set through attach(); the lazy values read it on first use.
    var nodes: List<SeasonNode> = emptyList()
        private set

    fun attach(nodes: List<SeasonNode>) {
        this.nodes = nodes
    }

    /**
     * Built once, on first read. Call attach() before anything reads this, because a later
     * attach() does not rebuild it.
     */
    val nodesByDay: Map<String, List<SeasonNode>> by lazy {
        val map = mutableMapOf<String, MutableList<SeasonNode>>()
        for (n in nodes) {
            map.getOrPut(SeasonDateText.key(n.date)) { mutableListOf() }.add(n)
        }
        map
    }

    // === The 14-day date strip ===
    val stripDays: List<Instant> = (0 until 14).map { SeasonCal.addDays(s.today, it) }
    val selectedKey: String = SeasonDateText.key(s.selectedDay)
    val isSelectedToday: Boolean = s.selectedDay == s.today

    // === Where the previewed 候 falls on the strip ===
    val shownPhaseStartDate: Instant? by lazy {
        if (!isPreviewingPentad) return@lazy null
        // Step from the real 候's start through the 72-候 ring, the shorter way
        // round, by the clock's own adjacency math.
        var delta = (shownPentadIndex - realPentadIndex + 72) % 72
        if (delta > 36) delta -= 72
        val calendar = SeasonSolarTermCalendar.shared
        // Start of the current 候, which is termStart plus five days per earlier 候 in the term.
        var cursor = SeasonCal.addDays(realContext.termStart, realContext.houIndex * 5)
        for (step in 0 until kotlin.math.abs(delta)) {
            // No date when the clock can't resolve a step.
            cursor = calendar.dateForAdjacentHou(cursor, if (delta > 0) 1 else -1) ?: return@lazy null
        }
        cursor
    }

    val shownPhaseStripDay: Instant? by lazy {
        val start = shownPhaseStartDate ?: return@lazy null
        stripDays.firstOrNull { SeasonCal.isSameDay(it, start) }
    }

    /** Non-null only while previewing a 候 whose start ISN'T on the strip. */
    val daysOutOfStripNote: String? by lazy {
        val start = shownPhaseStartDate
        // An unresolved start is neither past nor on the strip, so it falls through to the
        // beyond-fourteen-days note.
        if (!isPreviewingPentad || shownPhaseStripDay != null) null
        else if (start != null && start.isBefore(s.today)) "这一候已经过去，十四天条只往后看。"
        else "这一候在十四天以外，条上只看近的。"
    }

    val shownPhaseStartText: String? by lazy {
        val start = shownPhaseStartDate ?: return@lazy null
        val d = SeasonTabText.dayDiff(s.today, start)
        val rel = if (d > 0) SeasonTabText.until(d) else if (d == 0) "今天" else "已过"
        "${MindTraceText.monthDay(start)}起 · $rel"
    }

    // === The three lines ===
    val lines: SeasonLines by lazy { computeLines() }

    private fun computeLines(): SeasonLines {
        if (isPreviewingPentad) {
            return SeasonLines("「${pentad.name}」。", pentad.headline, false)
        }
        // A personal date that isn't kept, today or tomorrow, comes first.
        nodes.firstOrNull { it.isPersonal && !isKept(it) && it.daysUntil <= 1 }?.let { concrete ->
            val when_ = if (concrete.daysUntil == 0) "今天" else "明天"
            return SeasonLines("$when_：${concrete.title}。", concrete.subtitle, true, concrete.id)
        }
        nodes.firstOrNull { it.kind == SeasonNode.Kind.Festival && it.daysUntil == 0 }?.let { f ->
            return SeasonLines("今天${f.title}。", f.subtitle, true, f.id)
        }
        if (realContext.dayInTerm == 0) {
            val term = nodes.firstOrNull { isTerm(it) && it.daysUntil == 0 }
            val text = SeasonAlmanac.guide(realContext.term.ordinal).essence
            return SeasonLines("今天${realContext.term.termName}。", text, true, term?.id)
        }
        // Each 候's first day names the new 候.
        if (realContext.dayInTerm == realContext.houIndex * 5) {
            return SeasonLines("今天入「${realPentad.name}」。", realPentad.headline, true)
        }
        nodes.firstOrNull { !isTerm(it) && !isKept(it) && it.daysUntil in 1..3 }?.let { near ->
            return SeasonLines(
                "${SeasonTabText.until(near.daysUntil)}是${near.title}。", near.subtitle, true, near.id
            )
        }
        // Otherwise count the days ahead within thirty days.
        val thirty = nodes.filter { it.daysUntil <= 30 && !isKept(it) }
        thirty.firstOrNull()?.let { first ->
            return SeasonLines(
                "往后三十天，有${SeasonTabText.han(thirty.size)}个日子。",
                "最近的是${first.title}，${SeasonTabText.until(first.daysUntil)}。",
                false,
            )
        }
        return SeasonLines("这几天，没有要赶的日子。", realPentad.headline, false)
    }

    // === Road cards ===
    // Up to three personal nodes, then the next term and the next festival,
    // topped up to three from the rest; returned in node order.
    val roadDefaultNodes: List<SeasonNode> by lazy {
        val personal = nodes.filter { it.isPersonal }.take(3)
        // Adds the first term and festival unless a personal node already has the same id. This
        // can leave up to five cards.
        var surfaced = listOfNotNull(
            nodes.firstOrNull { isTerm(it) },
            nodes.firstOrNull { it.kind == SeasonNode.Kind.Festival },
        ).fold(personal) { acc, x ->
            if (acc.any { it.id == x.id }) acc else acc + x
        }
        for (n in nodes) {
            if (surfaced.size >= 3) break
            if (surfaced.none { it.id == n.id }) surfaced = surfaced + n
        }
        val keep = surfaced.map { it.id }.toSet()
        // Filtering the original list restores node order whatever order the cards were picked in.
        nodes.filter { it.id in keep }
    }

    fun isTerm(n: SeasonNode): Boolean = n.kind is SeasonNode.Kind.Term
    fun isKept(n: SeasonNode): Boolean = n.kind is SeasonNode.Kind.Kept
}

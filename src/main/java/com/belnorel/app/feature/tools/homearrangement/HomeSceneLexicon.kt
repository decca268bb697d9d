/*
 * Turns a house record, an optional backend reference and an optional plan version into the
 * Reading that the home scene displays. reading() is the only entry point. It picks the annual
 * flying-star chart, using the backend chart when present and a local computation from the current
 * instant otherwise. It groups room names by palace and derives findings, then passes these shared
 * intermediate values to the builders for palaces, rooms, actions, the year note, the heading and
 * the term chips. Each builder prefers backend reference data, falls back to plan geometry, and
 * finally to the house's layout items or a built-in local example.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import java.time.Instant
import java.time.LocalDate

/**
 * Lists the palaces row by row as a 3×3 grid with north on top, west on the left and east on the
 * right. This order fixes the order of Reading.palaces and is the basis for palaceOrder and
 * palaceCell.
 */
val HomeDirection.Companion.ninePalaces: List<HomeDirection>
    get() = listOf(
        HomeDirection.northwest, HomeDirection.north, HomeDirection.northeast,
        HomeDirection.west, HomeDirection.center, HomeDirection.east,
        HomeDirection.southwest, HomeDirection.south, HomeDirection.southeast
    )

/**
 * Any direction outside the nine, such as HomeDirection.unknown, gets 9 so it sorts after every
 * grid palace.
 */
val HomeDirection.palaceOrder: Int
    get() = HomeDirection.ninePalaces.indexOf(this).let { if (it < 0) 9 else it }

/**
 * Returns (row, column) in the 3×3 grid, or null for a direction that is not in the grid. For
 * example, east sits at index 5, giving 5 / 3 = 1 and 5 % 3 = 2, so its cell is (1, 2).
 */
val HomeDirection.palaceCell: Pair<Int, Int>?
    get() {
        val idx = HomeDirection.ninePalaces.indexOf(this)
        if (idx < 0) return null
        return idx / 3 to idx % 3
    }

/**
 * 把宅图、后端参考与流年星位翻成首页用的展示结构：标题、九宫、发现、房间、行动、流年与术语标签。
 */
object HomeSceneLexicon {

    data class Reading(
        val heading: Heading,
        val palaces: List<PalaceNote>,
        val findings: List<FindingNote>,
        val rooms: List<RoomNote>,
        val actions: List<ActionNote>,
        val year: YearNote?,
        val chips: List<TermChip>,
        val hasPlan: Boolean,
    ) {
        /**
         * actionNotes always returns at least one action: the intake action when there is no plan,
         * or the entrance action when nothing else applies. A Reading built by reading() therefore
         * has a non-null action.
         */
        val action: ActionNote? get() = actions.firstOrNull()
    }

    /** 首页标题：语气、结论、一句大白话和一行副标题。 */
    data class Heading(
        val tone: Tone,
        val headline: String,
        val plain: String,
        val sub: String,
    )

    /**
     * reading() sets incomplete when there is no plan, watch when a high- or medium-severity
     * finding exists, and settled otherwise.
     */
    enum class Tone {
        settled, watch, incomplete;

        val word: String
            get() = when (this) {
                settled -> "安稳"
                watch -> "有一处要看"
                incomplete -> "先补资料"
            }
    }

    /**
     * 九宫中的一宫。
     * @property star 流年星（后端年盘优先，否则本地现算）。
     * @property theme 该方的传统主题；@property fix 该方缺角发现给出的做法。
     */
    data class PalaceNote(
        val direction: HomeDirection,
        val palaceName: String,
        val element: String,
        val roomNames: List<String>,
        val star: StarNote?,
        val cornerStatus: String,
        val theme: String?,
        val fix: String?,
    ) {
        /**
         * Each direction appears once in ninePalaces, so this id is unique within Reading.palaces.
         */
        val id: String get() = direction.rawValue

        /** 缺角大白话；其他状态为 null。 */
        val cornerPlain: String?
            get() = when (cornerStatus) {
                "severeMissing" -> "这一角明显缺着"
                "partialMissing" -> "这一角缺了一部分"
                "projectionReference" -> "这一侧向外凸出一块"
                else -> null
            }
    }

    /** 一条发现：大白话判断 + 专业词与说明。 */
    data class FindingNote(
        val id: String,
        val severity: String,
        val plain: String,
        val term: String,
        val body: String,
        val evidence: List<String>,
        val sector: HomeDirection?,
        val roomNames: List<String>,
    ) {
        /**
         * Recomputed through advice() on every access; the result is not cached.
         */
        val advice: Advice get() = HomeSceneLexicon.advice(this)
    }

    /** 一条翻译：简述（brief）、意味着什么（meaning）、怎么做（act）、做了有什么好处（gain）。 */
    data class Advice(
        val brief: String,
        val meaning: String,
        val act: String,
        val gain: String,
    )

    /**
     * 房间。
     * @property kindTitle 中文房型（「书房」「主卧」）。
     */
    data class RoomNote(
        val id: String,
        val name: String,
        val kindTitle: String,
        val sector: HomeDirection?,
        val palaceName: String?,
        val plain: String,
    )

    /**
     * number is expected to be 1–9. starGain, careAction, starPlain and starCare send every value
     * other than 1–8 to their 9 text.
     */
    data class StarNote(
        val number: Int,
        val name: String,
        val role: String,
        val plain: String,
        val care: List<String>,
    )

    /** 一件现在就能做的事（无图时为拍图入门；有图时来自重点发现与流年照看）。 */
    data class ActionNote(
        val code: String,
        val doText: String,
        val why: String,
        val gain: String,
        val sector: HomeDirection?,
        val isIntake: Boolean,
    )

    /** 术语标签；id 即 term。 */
    data class TermChip(
        val term: String,
    ) {
        /**
         * Two chips with the same term would share an id.
         */
        val id: String get() = term
    }

    /** 流年：干支、生效区间与逐宫星位。 */
    data class YearNote(
        val yearGanzhi: String,
        val from: String,
        val toInclusive: String,
        val lines: List<YearLine>,
        /** true：流年盘来自后端 reference；false：本地现算。 */
        val fromBackend: Boolean,
    )

    data class YearLine(
        val direction: HomeDirection,
        val palaceName: String,
        val roomNames: List<String>,
        val star: StarNote,
    ) {
        /**
         * Uses the same rawValue id as PalaceNote. This is unique because yearNote takes only
         * distinct sectors.
         */
        val id: String get() = direction.rawValue
    }

    // ——— 推导 ———

    fun reading(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
        now: Instant = Instant.now(),
    ): Reading {
        // A local example counts as having a plan even without a plan version. This suppresses the
        // intake heading and the intake action.
        val hasPlan = plan != null || house.isLocalExample
        // Only the first chart typed "annual" is used; all other chart types are ignored.
        val annualChart = reference?.flyingStarCharts?.firstOrNull { it.chartType == "annual" }
        // The same star map feeds the palaces, the heading, the actions and the year note, so they
        // all show the same source.
        val stars = (annualChart?.let { starNotes(it) } ?: fallbackStarNotes(now))
        // Computed once and shared by the palaces, the year note and the heading.
        val palaceRooms = roomsByPalace(house, reference, plan)
        // 后端给出的缺角状态；没有时各宫为 "unknown"
        val cornerStatuses = reference?.planAssessment?.corners.orEmpty().associate { it.sector to it.status }
        // Findings must exist before the palaces are built, because each palace's fix is taken
        // from a corner finding's advice.
        val findings = findingNotes(house, reference, plan)
        val palaces = HomeDirection.ninePalaces.map { direction ->
            val rooms = palaceRooms[direction].orEmpty()
            PalaceNote(
                direction = direction,
                palaceName = direction.palaceName,
                element = direction.palaceFiveElement,
                roomNames = rooms,
                star = stars[direction],
                cornerStatus = if (direction == HomeDirection.center) "center" else cornerStatuses[direction] ?: "unknown",
                theme = sectorTheme(direction)?.first,
                fix = findings.firstOrNull { it.id.startsWith("corner-") && it.sector == direction }?.advice?.act,
            )
        }
        val rooms = roomNotes(house, reference, plan)
        // Needs the findings, stars and rooms built above. The heading below reuses the same
        // inputs, so these steps must run in this order.
        val actions = actionNotes(house, reference, plan, findings, stars, rooms, hasPlan)
        val year = yearNote(annualChart, stars, palaceRooms, rooms, now)
        val heading = heading(house, reference, plan, findings, rooms, palaceRooms, stars, hasPlan)
        val sittingChips = termChips(house, reference, plan)
        return Reading(heading, palaces, findings, rooms, actions, year, sittingChips, hasPlan)
    }

    private fun heading(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
        findings: List<FindingNote>,
        rooms: List<RoomNote>,
        palaceRooms: Map<HomeDirection, List<String>>,
        stars: Map<HomeDirection, StarNote>,
        hasPlan: Boolean,
    ): Heading {
        // The orientation words start the sub line in both branches below.
        val orientationParts = orientationWords(house, reference, plan)
        // Without a plan, the sub line falls back to a short intake hint when there are no
        // orientation words.
        if (!hasPlan) {
            return Heading(
                tone = Tone.incomplete,
                headline = "还没有宅图，房子在画里只是个影子。",
                plain = "拍一张户型图，元气就能把九宫铺上去，告诉你每个房间落在哪一方。",
                sub = orientationParts.ifEmpty { listOf("只要一张图、指一下北、起个名字。") }.joinToString(" · "),
            )
        }
        // 标题只说最要紧的一处：高风险优先，其次中等
        val anchor = findings.firstOrNull { it.severity == "high" }
            ?: findings.firstOrNull { it.severity == "medium" }
        // The shape-based local-example lines apply only when no high or medium finding exists.
        // Every other house without such a finding gets the "all four corners present" sentence.
        val headline = anchor?.let { headlineSentence(it, findings) }
            ?: if (house.isLocalExample) when (house.layoutShape) {
                HomeLayoutShape.irregular -> "轮廓拐了几个弯，不算方正。"
                HomeLayoutShape.lShape, HomeLayoutShape.uShape -> "有一角缺着，其余都齐整。"
                HomeLayoutShape.long -> "房子偏长，光要走一段才到里头。"
                else -> "四角都在，方方正正的一套房。"
            } else "四角都在，方方正正的一套房。"
        val tone = if (anchor == null) Tone.settled else Tone.watch
        // The reassurance text appears only when no finding anchors the headline; otherwise plain
        // stays empty.
        val plain = if (anchor == null) {
            "格局稳当，底子不错。看看今年哪里多照看一点，日子会更顺。"
        } else {
            ""
        }
        // Builds the orientation parts plus at most one star mention, joined with " · ". The star
        // name is shortened to two graphemes, so a star named 九紫右弼 appears as 九紫.
        val sub = (
            orientationParts.toMutableList().apply {
                // 今年到客厅（没有客厅就取第一间房）的流年星
                val starRoom = rooms.firstOrNull {
                    // Accepts either English kind codes or Chinese titles. roomNotes fills
                    // kindTitle from kindTitle() on two of its paths and from the layout kind's
                    // title on the third.
                    it.kindTitle in listOf("livingRoom", "livingDiningRoom", "客厅", "客餐厅") ||
                        it.kindTitle.contains("客厅")
                }
                val starSector = starRoom?.sector
                // A star is mentioned only when the chosen room has a sector and that sector has a
                // star in the map.
                if (starRoom != null && starSector != null && stars[starSector] != null) {
                    val star = stars[starSector]!!
                    add("今年${shortStarName(star.name)}到${starSector.shortTitle}")
                } else {
                    // Falls back to the first room's sector. The inner `!!` holds because this
                    // chain runs only when that sector is non-null.
                    rooms.firstOrNull()?.sector?.let { stars[it] }?.let { star ->
                        add("今年${shortStarName(star.name)}到${rooms.first().sector!!.shortTitle}")
                    }
                }
            }
            ).joinToString(" · ")
        return Heading(tone, headline, plain, sub)
    }

    /** 首页标题句：缺角用缺角句式；其它按发现 id 点一处。 */
    private fun headlineSentence(finding: FindingNote, findings: List<FindingNote>): String {
        val id = finding.id
        when {
            // A corner finding hands off to cornerHeadline, which summarizes every corner itself.
            // In that case the other-findings tail is not added.
            id.startsWith("corner-") && finding.sector != null -> return cornerHeadline(findings)
            else -> {}
        }
        // Counts the other high and medium findings. For example, center-kitchen plus two medium
        // findings produces the center-kitchen sentence followed by "还有2处要看。".
        val others = findings.filter { it.id != finding.id && (it.severity == "high" || it.severity == "medium") }
        val tail = if (others.isNotEmpty()) "还有${others.size}处要看。" else ""
        // Known ids get a fixed sentence. Any other id ends with the generic "有一处要看", which reads
        // "其余都齐整" only when no other finding needs attention.
        return when (id) {
            "kitchen-bathroom-adjacent" -> "厨房和卫生间挨着，门别同时开。"
            "entrance-bedroom-adjacent" -> "一进门就是卧室，中间缺一道缓冲。"
            "center-kitchen" -> "厨房压在正中间，这是先要看的地方。"
            "shape-irregular" -> "轮廓拐了几个弯，不算方正。"
            "center-vertical" -> "楼梯落在房子正中，上下都从这儿过。"
            "center-bathroom" -> "卫生间压在正中间，这是先要看的地方。"
            "shape-long" -> "房子偏长，光要走一段才到里头。"
            "center-storage" -> "房子正中堆着东西，先清一轮。"
            "bedroom-bathroom-adjacent" -> "卧室贴着卫生间，床头要避一避。"
            else -> if (id.startsWith("northwest-kitchen")) "厨房在西北角，灶火要看紧。" else if (others.isEmpty()) "有一处要看，其余都齐整。" else "有一处要看。"
        } + tail
    }

    /**
     * 缺角标题：先列严重缺角、再列部分缺角的方位，最后一句带过其余发现；
     * 第一段后换行。
     */
    private fun cornerHeadline(findings: List<FindingNote>): String {
        // Only corner findings that have a sector and high or medium severity are counted. High
        // means a large missing piece; medium means a partial one.
        val cornerFindings = findings.filter {
            it.id.startsWith("corner-") && it.sector != null && (it.severity == "high" || it.severity == "medium")
        }
        val severe = cornerFindings.filter { it.severity == "high" }.mapNotNull { it.sector }
        val partial = cornerFindings.filter { it.severity == "medium" }.mapNotNull { it.sector }
        // Indexed by how many directions share a phrase. Indices 0 and 1 are never read because a
        // single direction takes the simpler branch. Five or more directions use "多".
        val numerals = listOf("", "", "两", "三", "四")
        // Returns null for an empty group so that severity level is left out. For example, north
        // and east together give "北、东两角缺了一大块", using whatever shortTitle returns.
        fun phrase(sectors: List<HomeDirection>, verdict: String): String? {
            if (sectors.isEmpty()) return null
            val names = sectors.map { it.shortTitle }
            val head = if (names.size == 1) {
                "${names[0]}角"
            } else {
                "${names.joinToString("、")}${if (names.size < numerals.size) numerals[names.size] else "多"}角"
            }
            return "$head$verdict"
        }
        // The closing sentence is always added, so parts is never empty.
        val parts = buildList {
            phrase(severe, "缺了一大块")?.let { add(it) }
            phrase(partial, "缺了一块")?.let { add(it) }
            val others = findings.filter {
                !it.id.startsWith("corner-") && (it.severity == "high" || it.severity == "medium")
            }
            add(if (others.isEmpty()) "其余都齐整。" else "还有${others.size}处要看。")
        }
        // headlineSentence only calls this function after finding a qualifying corner, so parts[0]
        // is a corner phrase. With one severe corner and no other findings, the result is
        // "北角缺了一大块，" followed by a newline and "其余都齐整。".
        return "${parts[0]}，\n${parts.drop(1).joinToString("，")}"
    }

    /** 坐向与宅卦；两者都没有而北向已定时，标「九宫已定向」。 */
    private fun orientationWords(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): List<String> = buildList {
        sittingFacingLabel(house, reference, plan)?.let { add(it) }
        houseTrigram(house, reference, plan)?.let { add(it) }
        // "九宫已定向" appears only when neither a sitting/facing label nor a trigram is available and
        // the plan records a north angle.
        if (isEmpty() && plan?.geometry?.north?.degreesFromImageTopClockwise != null) add("九宫已定向")
    }

    /**
     * 宅卦名：后端 orientation 优先，其次户型图已推断的坐向，最后按门向反推。
     */
    fun houseTrigram(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): String? {
        // An empty backend trigram is treated as missing, so the plan inference gets its turn.
        reference?.orientation?.houseTrigram?.takeIf { it.isNotEmpty() }?.let { return it }
        // Only an inferred or provisional inference that has a sitting sector is used. Any other
        // status is skipped.
        plan?.facingInference?.takeIf {
            (it.status == "inferred" || it.status == "provisional") && it.sittingSector != null
        }?.let { return it.sittingSector!!.houseTrigramName }
        // The sitting side is opposite the facing side, so the trigram is taken from the opposite
        // of the facing sector.
        if (house.facingSector != HomeDirection.unknown) {
            return house.facingSector.opposite.houseTrigramName
        }
        return null
    }

    /**
     * 「坐某朝某」：有门向度数时按门向，其次户型图推断，再次后端 orientation，最后按门向方位。
     */
    fun sittingFacingLabel(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): String? {
        // 门向有实测度数
        if (house.facingSector != HomeDirection.unknown && house.facingDegrees != null) {
            // A measured degree value lets the house's own facing sector take priority over the
            // plan inference and the backend orientation.
            return "坐${house.facingSector.opposite.shortTitle}朝${house.facingSector.shortTitle}"
        }
        // 户型图已推断或暂定的朝向
        plan?.facingInference?.takeIf { it.status == "inferred" || it.status == "provisional" }
            ?.facingSector?.takeIf { it != HomeDirection.unknown }?.let { facing ->
                return "坐${facing.opposite.shortTitle}朝${facing.shortTitle}"
            }
        // 后端 orientation
        reference?.orientation?.takeIf {
            // The backend orientation is used only when both its facing and sitting sectors are
            // known.
            it.facingSector != HomeDirection.unknown &&
                it.sittingSector != null && it.sittingSector != HomeDirection.unknown
        }?.let { o -> return "坐${o.sittingSector!!.shortTitle}朝${o.facingSector.shortTitle}" }
        // Without a degree value, the house's facing sector is used only after the plan and
        // backend sources have both failed.
        if (house.facingSector != HomeDirection.unknown) {
            return "坐${house.facingSector.opposite.shortTitle}朝${house.facingSector.shortTitle}"
        }
        return null
    }

    /** 术语标签：坐向、宅卦、北向是否确认、元运与「九宫」。 */
    private fun termChips(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): List<TermChip> = buildList {
        // The sitting/facing label and the north-status chips match terms that
        // HomeSceneGlossary.gloss recognizes, so tapping a chip can find an explanation.
        sittingFacingLabel(house, reference, plan)?.let { add(TermChip(it)) }
        houseTrigram(house, reference, plan)?.let { add(TermChip(it)) }
        // A local example counts as north-confirmed. When there is no plan and the house is not an
        // example, no north chip is added.
        if (plan?.geometry?.north?.userConfirmed == true || house.isLocalExample) add(TermChip("北向已确认"))
        else if (plan != null) add(TermChip("北向待确认"))
        reference?.periodReference?.let { add(TermChip(it.label)) }
        // Always appended last, so the chip list is never empty.
        add(TermChip("九宫"))
    }

    /** 每宫的房间名：有户型图按宫格覆盖占比聚合；否则用布局项的 sector。 */
    private fun roomsByPalace(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): Map<HomeDirection, List<String>> {
        // An insertion-ordered map keeps the palace order of the grid sectors, or else the order
        // of the layout items.
        val grouped = linkedMapOf<HomeDirection, MutableList<String>>()
        if (plan != null) {
            val nameById = plan.geometry.rooms.associate { it.id to it.name }
            // 每宫只收覆盖占比不低于 0.18 的房间，按占比从大到小
            for (sector in plan.grid.sectors) {
                // A room is listed in a palace only when it covers at least 0.18 of that palace,
                // largest share first. A room at 0.5 north and 0.3 east appears under both
                // palaces; a room at 0.1 in a palace is left out there.
                val names = sector.overlaps
                    .filter { it.roomRatio >= 0.18 }
                    .sortedByDescending { it.roomRatio }
                    .mapNotNull { nameById[it.roomId] }
                if (names.isNotEmpty()) grouped[sector.sector] = names.toMutableList()
            }
            // An empty plan grouping falls through to the layout-item path. grouped is still empty
            // at that point, so the fallback starts clean.
            if (grouped.isNotEmpty()) return grouped
        }
        // Items with an unknown sector, and items that are not rooms such as doors and furniture,
        // are skipped.
        house.layoutItems
            .filter { it.sector != HomeDirection.unknown && isRoomKind(it.kind) }
            .forEach { item ->
                grouped.getOrPut(item.sector) { mutableListOf() }.add(item.name)
            }
        return grouped
    }

    /** 门、窗与家具不算房间。 */
    private fun isRoomKind(kind: HomeLayoutKind): Boolean = when (kind) {
        HomeLayoutKind.mainDoor,
        HomeLayoutKind.window,
        HomeLayoutKind.bed,
        HomeLayoutKind.stove,
        HomeLayoutKind.desk,
        HomeLayoutKind.diningTable -> false
        else -> true
    }

    private fun findingNotes(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): List<FindingNote> {
        val nameById = plan?.geometry?.rooms.orEmpty().associate { it.id to it.name }
        val real = reference?.planAssessment?.priorityFindings
        // When the backend provides priority findings, they are used as they are and no local
        // example findings are added.
        if (!real.isNullOrEmpty()) {
            return real.map { finding ->
                FindingNote(
                    id = finding.code,
                    severity = finding.severity,
                    plain = plainFinding(finding, nameById),
                    term = finding.title,
                    body = finding.summary,
                    evidence = finding.evidence,
                    sector = finding.sector,
                    roomNames = finding.roomIds.mapNotNull { nameById[it] },
                )
            }
        }
        // A real house without backend findings has no findings, so its heading will be settled.
        if (!house.isLocalExample) return emptyList()
        // 本地示例：按户型形态给出一条示意发现
        return when (house.layoutShape) {
            HomeLayoutShape.long -> listOf(
                FindingNote(
                    "shape-long", "medium", "房子偏长，里头的房间离门远",
                    "户型动线偏狭长", "门厅到深处房间的采光、通风与往返动线值得优先复核。",
                    listOf("示例宅档：按户型形态判断"), null, emptyList(),
                ),
            )
            HomeLayoutShape.lShape, HomeLayoutShape.uShape -> listOf(
                FindingNote(
                    "shape-corner", "medium", "有一角缺着",
                    if (house.layoutShape == HomeLayoutShape.lShape) "L 形缺角" else "U 形缺角",
                    "缺角处那一方的房间少了；现实层面看采光是否均匀、动线是否绕。",
                    listOf("示例宅档：按户型形态判断"), null, emptyList(),
                ),
            )
            HomeLayoutShape.irregular -> listOf(
                FindingNote(
                    "shape-irregular", "medium", "轮廓拐了几个弯，不算方正",
                    "宅体轮廓较不规则", "轮廓内凹或转折较多，建议结合原图复核真实可用边界。",
                    listOf("示例宅档：按户型形态判断"), null, emptyList(),
                ),
            )
            // Severity "strength" is neither high nor medium, so the heading, cornerHeadline and
            // actionNotes all leave this finding out.
            HomeLayoutShape.regular -> listOf(
                FindingNote(
                    "shape-complete", "strength", "四角都在，主体完整",
                    "宅体主体较完整", "八宫未见明显缺角，重点可以放在中宫、门厅寝灶厕关系与实际使用上。",
                    listOf("示例宅档：按户型形态判断"), null, emptyList(),
                ),
            )
            HomeLayoutShape.unknown -> emptyList()
        }
    }

    private fun plainFinding(finding: HomePlanFinding, nameById: Map<String, String>): String {
        val code = finding.code
        val roomNames = finding.roomIds.mapNotNull { nameById[it] }
        // A corner code reads as a large missing piece only when severity is high; every other
        // severity reads as partial. Corner codes without a sector fall through to the title at
        // the end.
        finding.sector?.takeIf { code.startsWith("corner-") }?.let { sector ->
            val scale = if (finding.severity == "high") "缺了一大块" else "缺了一块"
            return "${sector.shortTitle}角$scale"
        }
        finding.sector?.takeIf { code.startsWith("projection-") }?.let { sector ->
            return "${sector.shortTitle}边向外凸出一块"
        }
        if (code.startsWith("northwest-kitchen")) {
            return "${roomNames.firstOrNull() ?: "厨房"}在西北角"
        }
        // Uses the first mapped room name when one exists and a generic room word otherwise.
        // entrance-bedroom-adjacent specifically picks the first name containing 卧.
        return when (code) {
            "center-kitchen" -> "${roomNames.firstOrNull() ?: "厨房"}压在房子正中"
            "center-bathroom" -> "${roomNames.firstOrNull() ?: "卫生间"}压在房子正中"
            "center-storage" -> "房子正中堆着东西"
            "center-vertical" -> "楼梯或电梯落在正中"
            "kitchen-bathroom-adjacent" -> "厨房和卫生间挨着"
            "bedroom-bathroom-adjacent" -> "${roomNames.firstOrNull() ?: "卧室"}贴着卫生间"
            "entrance-bedroom-adjacent" -> "一进门就是${roomNames.firstOrNull { it.contains("卧") } ?: "卧室"}"
            "entrance-living-buffer" -> "进门先到客厅，公私分得开"
            "shape-long" -> "房子偏长，里头的房间离门远"
            "shape-irregular" -> "轮廓拐了几个弯，不算方正"
            "shape-complete" -> "四角都在，主体完整"
            else -> finding.title
        }
    }

    private fun roomNotes(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
    ): List<RoomNote> {
        // associateBy keeps the last use for a repeated roomId.
        val uses = reference?.planAssessment?.roomUses.orEmpty().associateBy { it.roomId }
        val priorities = reference?.roomPriorities
        if (!priorities.isNullOrEmpty()) {
            // Backend priorities are listed in rank order. This order later decides which sectors
            // yearNote focuses on and which room the heading picks as a fallback.
            return priorities.sortedBy { it.rank }.map { priority ->
                val use = uses[priority.roomId]
                // The priority's own sector wins; the matching use's sector is used only when the
                // priority has none.
                val sector = priority.primarySector ?: use?.primarySector
                RoomNote(
                    id = priority.roomId,
                    name = priority.roomName,
                    kindTitle = kindTitle(priority.resolvedKind),
                    sector = sector,
                    palaceName = sector?.palaceName,
                    plain = roomPlain(priority.resolvedKind, use),
                )
            }
        }
        if (plan != null && plan.geometry.rooms.isNotEmpty()) {
            // 没有后端房间优先级时，按宫格覆盖占比在本地算出每个房间的主落位
            val primaries = primarySectors(plan)
            // Shafts, equipment platforms, elevators and unknown kinds are excluded. Every
            // remaining room is placed in its strongest palace, or reads "待定" when it overlaps
            // none.
            return plan.geometry.rooms.filter { it.kind.isRoomKindCode }.map { room ->
                val sector = primaries[room.id]
                RoomNote(
                    id = room.id,
                    name = room.name,
                    kindTitle = kindTitle(room.kind),
                    sector = sector,
                    palaceName = sector?.palaceName,
                    plain = "落在${sector?.shortTitle ?: "待定"}",
                )
            }
        }
        // This last path takes its titles from the layout kind rather than from kindTitle(), and
        // its text from the item's note when that note is not empty.
        return house.layoutItems.filter { isRoomKind(it.kind) }.map { item ->
            RoomNote(
                id = item.id,
                name = item.name,
                kindTitle = item.kind.title,
                sector = item.sector.takeIf { it != HomeDirection.unknown },
                palaceName = item.sector.takeIf { it != HomeDirection.unknown }?.palaceName,
                plain = item.note.ifEmpty { defaultRoomPlain(item.kind) },
            )
        }
    }

    /** 每个房间取覆盖占比最大的一宫。 */
    private fun primarySectors(plan: HomePlanVersion): Map<String, HomeDirection> {
        val bestRatio = linkedMapOf<String, kotlin.Pair<HomeDirection, Double>>()
        for (sector in plan.grid.sectors) {
            for (overlap in sector.overlaps) {
                val previous = bestRatio[overlap.roomId]
                // The comparison is strict, so on a tie the sector that appears earlier in
                // plan.grid.sectors keeps the room. For example, 0.4 north and 0.4 east goes to
                // whichever of the two comes first.
                if (previous == null || previous.second < overlap.roomRatio) {
                    bestRatio[overlap.roomId] = sector.sector to overlap.roomRatio
                }
            }
        }
        return bestRatio.mapValues { it.value.first }
    }

    private fun roomPlain(kind: String, use: HomeRoomUseAdvice?): String {
        // With no backend use advice, the room gets its kind's default text.
        if (use == null) return defaultRoomPlainByCode(kind)
        return when (use.currentUseAssessment) {
            "wellMatched" -> "现在这样用正合适"
            "acceptable" -> "可以，不必改"
            "flexible" -> use.candidates.firstOrNull()
                ?.takeIf { it.useCode != kind.currentUseCode }
                ?.let { "也可以当${it.title}" }
                ?: "怎么用都行"
            "annualReview" -> "今年少动、多通风"
            else -> defaultRoomPlainByCode(kind)
        }
    }

    /**
     * Converts room kind codes into the use codes that candidates are compared against. Unlisted
     * codes pass through unchanged.
     */
    private val String.currentUseCode: String
        get() = when (this) {
            "primaryBedroom" -> "masterBedroom"
            "bedroom", "secondaryBedroom" -> "bedroom"
            "livingDiningRoom" -> "livingRoom"
            else -> this
        }

    private fun defaultRoomPlainByCode(kind: String): String = when (kind) {
        "livingRoom", "livingDiningRoom" -> "一家人待得最多的地方"
        "primaryBedroom" -> "安静、暗一点睡得好"
        "bedroom", "secondaryBedroom" -> "安静、暗一点睡得好"
        "childrenRoom" -> "光要足，东西别堆"
        "study" -> "一张桌、一盏灯够了"
        "kitchen" -> "灶火的地方，通风第一"
        "bathroom" -> "干燥、不返味"
        "balcony" -> "家里最亮的一块"
        "diningRoom" -> "一张桌子围着坐"
        "entrance" -> "进门第一眼"
        else -> "照常用"
    }

    private fun defaultRoomPlain(kind: HomeLayoutKind): String = defaultRoomPlainByCode(kind.rawValue)

    /** 英文房型编码 → 中文房型。 */
    fun kindTitle(code: String): String = when (code) {
        "livingRoom" -> "客厅"
        "diningRoom" -> "餐厅"
        "livingDiningRoom" -> "客餐厅"
        "kitchen" -> "厨房"
        "bathroom" -> "卫生间"
        "bedroom" -> "卧室"
        "secondaryBedroom" -> "次卧"
        "primaryBedroom" -> "主卧"
        "childrenRoom" -> "儿童房"
        "study" -> "书房"
        "balcony" -> "阳台"
        "terrace" -> "露台"
        "entrance" -> "玄关"
        "storage" -> "储物间"
        "utility" -> "家政间"
        "laundry" -> "洗衣房"
        "cloakroom" -> "衣帽间"
        "stairs" -> "楼梯"
        "elevator" -> "电梯"
        "shaft" -> "管井"
        "equipmentPlatform" -> "设备平台"
        "hallway" -> "过道"
        else -> "房间"
    }

    private val String.isRoomKindCode: Boolean
        get() = this !in listOf("shaft", "equipmentPlatform", "elevator", "unknown")

    /**
     * 行动清单：先高风险、再中等风险的发现，然后是今年宜静的房间和客厅的流年照看；
     * 按 code 去重，最多六条。
     */
    private fun actionNotes(
        house: YangzhaiHouseResponse,
        reference: YangzhaiReferenceResponse?,
        plan: HomePlanVersion?,
        findings: List<FindingNote>,
        stars: Map<HomeDirection, StarNote>,
        rooms: List<RoomNote>,
        hasPlan: Boolean,
    ): List<ActionNote> {
        // Without a plan, the intake action is the only action and no findings are considered.
        if (!hasPlan) {
            return listOf(
                ActionNote(
                    "intake",
                    "拍一张户型图",
                    "有了图，元气才知道每个房间落在哪一方、今年哪一宫要多照看。只要一张图、指一下北。",
                    "马上看到你家的九宫、缺角，和第一件可以做的小事。",
                    null,
                    true,
                ),
            )
        }
        // High-severity findings come first, then medium ones, then the annual room, then the
        // living room. Because of take(6), a long list of findings can push out the star-based
        // actions.
        val actions = mutableListOf<ActionNote>()
        (
            findings.filter { it.severity == "high" } +
                findings.filter { it.severity == "medium" }
            ).forEach { finding ->
                val advice = finding.advice
                actions.addAction(
                    ActionNote(
                        finding.id,
                        advice.act,
                        advice.meaning,
                        advice.gain,
                        finding.id.startsWith("center-").takeIf { it }?.let { HomeDirection.center } ?: finding.sector,
                        false,
                    ),
                )
            }
        // 今年宜静的房间
        val mountainRoom = reference?.planAssessment?.roomUses.orEmpty()
            .firstOrNull { it.currentUseAssessment == "annualReview" }
        // Only the first use marked annualReview is considered, and it needs both a sector and a
        // star for that sector.
        val mountainSector = mountainRoom?.primarySector
        val mountainStar = mountainSector?.let { stars[it] }
        if (mountainRoom != null && mountainSector != null && mountainStar != null) {
            actions.addAction(
                ActionNote(
                    "annual-${mountainRoom.roomId}",
                    "今年${mountainRoom.roomName}少堆东西、多通风，大件家具先不动。",
                    "今年到${mountainSector.shortTitle}${mountainSector.palaceName}宫的是${mountainStar.name}（传统叫${mountainStar.role}），这一宫今年宜静不宜动。",
                    starGain(mountainStar.number),
                    mountainSector,
                    false,
                ),
            )
        }
        // 客厅（没有就取第一间房）的流年照看
        val living = rooms.firstOrNull { it.kindTitle.contains("客厅") || it.kindTitle == "客餐厅" } ?: rooms.firstOrNull()
        val livingStar = living?.sector?.let { stars[it] }
        if (living != null && living.sector != null && livingStar != null) {
            actions.addAction(
                ActionNote(
                    "year-${living.id}",
                    careAction(livingStar, living.name),
                    "今年到${living.sector.shortTitle}${living.sector.palaceName}宫的是${livingStar.name}，${livingStar.plain}",
                    starGain(livingStar.number),
                    living.sector,
                    false,
                ),
            )
        }
        // The entrance action is added only when no finding or star action was added.
        if (actions.isEmpty()) {
            actions.addAction(
                ActionNote(
                    "entrance",
                    "把进门第一眼看到的地方收拾干净。",
                    "房子四角都在，没有要紧的地方；那就从门口开始，每天回家先看见清爽。",
                    "每天回家，第一眼就觉得松快。",
                    null,
                    false,
                ),
            )
        }
        return actions.take(6)
    }

    /** 按 code 去重：已有同 code 的行动就不再加。 */
    private fun MutableList<ActionNote>.addAction(action: ActionNote) {
        // The first action with a given code wins. Star actions use prefixed codes, so they never
        // collide with finding ids.
        if (none { it.code == action.code }) add(action)
    }

    private fun starGain(number: Int): String = when (number) {
        1 -> "人来人往更顺，家里气氛更轻快。"
        2 -> "少些潮气和闷，家人待着更舒服。"
        3 -> "更安静，少些吵嚷和口角。"
        4 -> "读书、做事更容易专心。"
        5 -> "稳稳当当，少些折腾。"
        6 -> "家里更有条理，找东西不费劲。"
        7 -> "门窗电器都心里有数，更安心。"
        8 -> "一家人待着更踏实、更舒服。"
        else -> "家里更亮堂，聚在一起更有喜气。"
    }

    /**
     * first is the traditional theme and second is a suggested item to place. The center and
     * unknown directions return null, so their palaces show no theme and corner advice for them
     * falls back to the generic text.
     */
    fun sectorTheme(sector: HomeDirection): kotlin.Pair<String, String>? = when (sector) {
        HomeDirection.north -> "休息与事业的底气" to "放一盆叶片圆润的绿植，保持整洁安静"
        HomeDirection.northeast -> "学习与积累" to "放一个书架或一盏阅读灯，给学习留个固定角落"
        HomeDirection.east -> "家人的精气神" to "放一盆有生气的绿植，让晨光照得进来"
        HomeDirection.southeast -> "人缘与财路" to "放一盆常绿植物，保持这一侧通风"
        HomeDirection.south -> "名声与心情" to "加一盏暖色的灯，让这一侧亮堂起来"
        HomeDirection.southwest -> "家人关系与安稳" to "放一件暖色布艺，或一对成双的小物件"
        HomeDirection.west -> "孩子与开心的事" to "放几件圆润的小摆件，留一块一家人聊天的地方"
        HomeDirection.northwest -> "长辈、贵人与出行" to "放一件沉稳的石质摆件，再配一盏亮灯"
        else -> null
    }

    fun advice(finding: FindingNote): Advice {
        val id = finding.id
        val sector = finding.sector
        // A corner finding gets themed advice only when its sector has a theme; otherwise it falls
        // through to the generic advice at the end.
        if (id.startsWith("corner-") && sector != null) {
            val theme = sectorTheme(sector)
            if (theme != null) {
                return Advice(
                    brief = "管「${theme.first}」的一方少了落脚处",
                    meaning = "${sector.shortTitle}这一角${if (finding.severity == "high") "缺了一大块" else "缺了一块"}。这一方在传统里管「${theme.first}」，缺着，生活里这方面容易少个落脚处。",
                    act = "在${sector.shortTitle}那一侧${theme.second}。",
                    gain = "缺的这一边有了落脚点，进屋看着更踏实，也更愿意在这里待。",
                )
            }
        }
        if (id.startsWith("projection-") && sector != null) {
            return Advice(
                brief = "多出来的一块，可以变成好角落",
                meaning = "${sector.shortTitle}边向外凸出一块，那一方的空间和采光比别处多。",
                act = "给${sector.shortTitle}边凸出的这块定个用途：书桌、阅读角或一个绿植角。",
                gain = "多出来的这块，会成为家里最有个性的角落。",
            )
        }
        // Matched by prefix, so any code starting with northwest-kitchen gets this advice.
        if (id.startsWith("northwest-kitchen")) {
            return Advice(
                brief = "灶火的安全要比别家更上心",
                meaning = "厨房在西北角，传统叫「火烧天门」。西北管长辈和出行，灶火落在这里，用火要更上心。",
                act = "检查一次燃气软管，灶台周围别放易燃的东西。",
                gain = "用火更安心，长辈和全家都更安全。",
            )
        }
        when (id) {
            "shape-long" -> return Advice(
                brief = "深处的房间容易又暗又闷",
                meaning = "房子偏长，门口到深处的房间路远，光和风不容易走进去。",
                act = "把过道清空，深处房间的门白天敞开，再补一盏暖光灯。",
                gain = "里头的房间更亮、更透气，不再是用不上的死角。",
            )
            "center-vertical" -> return Advice(
                brief = "上下的人都从这里过，要更稳当",
                meaning = "楼梯落在房子正中，上下的人都从这里过，噪声和气流都集中在这儿。",
                act = "楼梯口铺防滑垫、装一盏夜灯，梯边别堆东西。",
                gain = "上下更安全，夜里起身也不怕磕碰。",
            )
            "center-storage" -> return Advice(
                brief = "全屋的交汇处被占满了",
                meaning = "房子正中堆着东西，全屋走动显得挤，人待着也容易觉得憋。",
                act = "把正中的东西清一轮，只留常用的，其余收进柜里。",
                gain = "走动顺了，回到家一进门就觉得松快。",
            )
            "center-kitchen" -> return Advice(
                brief = "油烟和热气容易散到每个房间",
                meaning = "厨房在房子正中，做饭的油烟和热气会往每个房间走。",
                act = "做饭时油烟机开到最大、厨房门关上，炒完再通风十分钟。",
                gain = "卧室和衣物少沾油烟味，家里更清爽。",
            )
            "center-bathroom" -> return Advice(
                brief = "潮气和味道容易走遍全屋",
                meaning = "卫生间正好在房子正中。潮气和味道从中间散开，容易影响睡眠和家人的呼吸环境。",
                act = "排风常开，卫生间的门平时关上，每月查一次地漏。",
                gain = "全屋空气更清爽，家人睡得更踏实。",
            )
            "bedroom-bathroom-adjacent" -> return Advice(
                brief = "夜里的水声和潮气先到床头",
                meaning = "卧室和卫生间共一面墙，夜里的水声和潮气最先传到床头。",
                act = "床头别靠卫生间那面墙，靠着就挪一挪，或加一层软包。",
                gain = "夜里更安静，睡得更沉。",
            )
            "kitchen-bathroom-adjacent" -> return Advice(
                brief = "味道和潮气容易互相串",
                meaning = "厨房和卫生间挨着，油烟、潮气和味道容易互相串。",
                act = "两扇门别同时开，卫生间的门平时关上，各自排风。",
                gain = "做饭和洗漱互不打扰，厨房也更干爽。",
            )
            "shape-irregular" -> return Advice(
                brief = "有几个角落光线和动线不顺",
                meaning = "轮廓拐了几个弯，有些角落光线暗、走起来绕。",
                act = "先挑最暗的那个角落，放一盏灯或一面镜子把光引过去。",
                gain = "暗角变得能待人，整套房子能用的地方更多。",
            )
            "shape-complete" -> return Advice(
                brief = "底子稳，小改动就见效",
                meaning = "四角都在，主体完整，这是这套房子的底子。",
                act = "把力气放在日常整理和今年的重点宫位上。",
                gain = "底子稳，一点小改动就能让日子更舒服。",
            )
            "entrance-bedroom-adjacent" -> return Advice(
                brief = "开门时屋里一览无余",
                meaning = "一进门就是卧室，少了一层缓冲，开门时屋里一览无余，隐私和安心感都打了折扣。",
                act = "进门处放鞋柜、屏风或一道帘子，挡一挡。",
                gain = "回家有个缓冲带，卧室也更私密、更安心。",
            )
            "entrance-living-buffer" -> return Advice(
                brief = "回家有缓冲，这是好处",
                meaning = "进门先到客厅，公共和私密分得开，这是这套房子的好处。",
                act = "保持门口和客厅整洁，进门第一眼清爽就好。",
                gain = "每天回家，第一眼就觉得放松。",
            )
            else -> {}
        }
        // For unrecognized ids, meaning is the finding's body, or its plain text plus "。" when the
        // body is empty.
        return Advice(
            brief = "先看一眼实际情况",
            meaning = if (finding.body.isEmpty()) "${finding.plain}。" else finding.body,
            act = "先看一眼实际情况，再决定要不要动。",
            gain = "心里有数，不盲目改。",
        )
    }

    private fun careAction(star: StarNote, roomName: String): String = when (star.number) {
        1 -> "给${roomName}换个清爽些的布置，留出能走动的路。"
        2 -> "${roomName}今年多开窗通风，少堆东西。"
        3 -> "把${roomName}里会响、会乱的东西收一收。"
        4 -> "在${roomName}靠窗放一张桌、一盏灯。"
        5 -> "${roomName}今年别大动，保持原样就好。"
        6 -> "把${roomName}的东西按常用程度归一归位。"
        7 -> "检查一遍${roomName}的门窗和电器插头。"
        8 -> "给${roomName}擦一遍地、换上踏实的布艺。"
        else -> "把${roomName}的灯换亮一点，白天窗帘全拉开。"
    }

    private fun yearNote(
        chart: HomeFlyingStarChart?,
        stars: Map<HomeDirection, StarNote>,
        palaceRooms: Map<HomeDirection, List<String>>,
        rooms: List<RoomNote>,
        now: Instant,
    ): YearNote? {
        // Focuses on up to three distinct room sectors, in room order. When no room has a sector,
        // it uses up to three palace keys sorted by the raw-value string.
        val focus = rooms.mapNotNull { it.sector }.filter { it != HomeDirection.unknown }.distinct().take(3)
            .ifEmpty { palaceRooms.keys.sortedBy { it.rawValue }.take(3) }
        // A sector with no star in the map is dropped. If every sector is dropped, yearNote
        // returns null.
        val lines = focus.mapNotNull { sector ->
            val star = stars[sector] ?: return@mapNotNull null
            YearLine(
                direction = sector,
                palaceName = sector.palaceName,
                roomNames = palaceRooms[sector] ?: rooms.filter { it.sector == sector }.map { it.name },
                star = star,
            )
        }
        if (lines.isEmpty()) return null
        // When the backend chart exists, the stars were built from it too, so the dates and the
        // stars describe the same chart.
        return if (chart != null) {
            YearNote(
                yearGanzhi = chart.yearGanzhi,
                from = chart.effectiveFrom,
                // effectiveToExclusive 是开区间：展示用闭区间
                toInclusive = chart.effectiveToExclusive.dayBefore(),
                lines = lines,
                fromBackend = true,
            )
        } else {
            val year = HomeSceneAnnualStars.year(now)
            YearNote(year.ganzhi, year.from, year.toInclusive, lines, fromBackend = false)
        }
    }

    /** ISO 日期字符串减一天；解析失败原样返回。 */
    private fun String.dayBefore(): String {
        // LocalDate.parse accepts only the ISO yyyy-MM-dd form, so a value with a time part is
        // returned unchanged. A first-of-month date becomes the last day of the previous month.
        val parsed = runCatching { LocalDate.parse(this) }.getOrNull() ?: return this
        return parsed.minusDays(1).toString()
    }

    /**
     * If two chart sectors share a direction, the later one overwrites the earlier. Backend
     * reference elements are used for care when present; otherwise starCare supplies defaults.
     */
    private fun starNotes(chart: HomeFlyingStarChart): Map<HomeDirection, StarNote> = chart.sectors.associate { sector ->
        sector.sector to StarNote(
            number = sector.starNumber,
            name = sector.starName,
            role = sector.traditionalRole,
            plain = starPlain(sector.starNumber),
            care = sector.referenceElements.ifEmpty { starCare(sector.starNumber) },
        )
    }

    /** 没有后端年盘时，由 HomeSceneAnnualStars 按当前时间现算各宫流年星。 */
    private fun fallbackStarNotes(now: Instant): Map<HomeDirection, StarNote> = HomeSceneAnnualStars.palaces(now).associate { (direction, number) ->
        val (name, role) = HomeSceneAnnualStars.star(number)
        // The name and role come from HomeSceneAnnualStars.star, while plain and care use the same
        // local tables as the backend path.
        direction to StarNote(number, name, role, starPlain(number), starCare(number))
    }

    /**
     * Numbers 1–8 have their own text; 9 and any other number get the last text.
     */
    fun starPlain(number: Int): String = when (number) {
        1 -> "人来人往的位置，保持流动、清爽就好。"
        2 -> "这一宫今年要干燥、通风、少堆东西，常待的话多开窗。"
        3 -> "安静些，少放会响、会乱的东西。"
        4 -> "适合放书桌，光要足，桌面常清。"
        5 -> "今年别在这儿大动，保持安稳；该修的照修。"
        6 -> "讲秩序、要明亮，金属质感的东西放这儿合适。"
        7 -> "收纳好、门窗锁好，电器和设备查一遍。"
        8 -> "踏实、整洁，适合一家人常待的地方。"
        else -> "明亮、暖色，适合一家人聚的地方。"
    }

    /**
     * Follows the same numbering as starPlain: every number outside 1–8 gets the 9 list.
     */
    fun starCare(number: Int): List<String> = when (number) {
        1 -> listOf("流动", "清爽", "柔和光线")
        2 -> listOf("干燥", "通风", "少堆积")
        3 -> listOf("安静", "收束", "少杂乱")
        4 -> listOf("书案", "整洁", "自然光")
        5 -> listOf("稳定", "安静", "少扰动")
        6 -> listOf("秩序", "明亮", "金属质感")
        7 -> listOf("收纳", "防盗", "设备检查")
        8 -> listOf("稳定", "整洁", "踏实材质")
        else -> listOf("明亮", "暖色", "整洁")
    }

    /** 星名缩写：取前两个字。 */
    fun shortStarName(name: String): String = if (name.graphemeCount() >= 2) name.graphemePrefix(2) else name
}

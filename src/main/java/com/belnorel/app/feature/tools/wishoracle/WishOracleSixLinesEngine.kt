/*
 * Casts a six-line reading from a random source, turns it into a reading with a score, a label, a
 * text and advice, and looks up each hexagram in fixed tables. cast draws six lines with tossYao,
 * and interpret takes that list through hexagramIndex, changingPositions and transformedLines to
 * hexagram. It then scores the primary and, if present, the transformed hexagram, and builds the
 * text from that score. The object holds no mutable state, so any call depends only on its
 * arguments and the generator passed in.
 */
package com.belnorel.app.feature.tools.wishoracle

import kotlin.random.Random

object WishOracleSixLinesEngine {
    /**
     * One table entry, where fortuneScore feeds the weighting in compositeScore and advice becomes
     * the first suggestion.
     */
    data class HexagramInfo(
        val name: String,
        val alias: String,
        val judgment: String,
        val fortuneScore: Double,
        val advice: String
    )

    /**
     * Result of interpret, where transformed is null exactly when changingPositions is empty and
     * isGood is true when the clamped score is at least zero.
     */
    data class Reading(
        val primary: HexagramInfo,
        val transformed: HexagramInfo?,
        val changingPositions: List<Int>,
        val sign: String,
        val description: String,
        val suggestions: List<String>,
        val isGood: Boolean
    )

    /**
     * rawValue is a three-coin sum from 6 to 9, which tossYao maps back with fromRawValue.
     */
    enum class YaoValue(val rawValue: Int) {
        OldYin(6),
        YoungYang(7),
        YoungYin(8),
        OldYang(9);

        /**
         * The two values with rawValue 7 and 9 set a bit in hexagramIndex, and the two with
         * rawValue 6 and 9 count as changing.
         */
        val isYang: Boolean get() = this == YoungYang || this == OldYang
        val isChanging: Boolean get() = this == OldYin || this == OldYang

        /**
         * A changing line flips polarity, so an old line becomes the young line of the other kind
         * and a young line stays as it is.
         */
        val afterChange: YaoValue get() = when (this) {
            OldYin -> YoungYang
            OldYang -> YoungYin
            else -> this
        }

        val lineLabel: String get() = when (this) {
            OldYin -> "老阴（动）"
            OldYang -> "老阳（动）"
            YoungYang -> "少阳"
            YoungYin -> "少阴"
        }

        companion object {
            /**
             * Returns null for any sum outside 6 to 9.
             */
            fun fromRawValue(raw: Int): YaoValue? = entries.firstOrNull { it.rawValue == raw }
        }
    }

    // ─── Six-line casting ───────────────────────────────────────────────

    fun tossYao(generator: Random): YaoValue {
        // Each coin adds 2 or 3, so the sum spans 6 to 9 with chances of 1/8, 3/8, 3/8 and 1/8,
        // giving an old line in one toss out of four.
        val coins = List(3) { if (generator.nextBoolean()) 2 else 3 }
        // The sum is always 6 to 9, so the fallback is never reached.
        return YaoValue.fromRawValue(coins.sum()) ?: YaoValue.YoungYin
    }

    /**
     * Element 0 is the first (bottom) line, matching the position labels and bit 0 of
     * hexagramIndex.
     */
    fun cast(generator: Random): List<YaoValue> = List(6) { tossYao(generator) }

    // ─── Hexagram index ─────────────────────────────────────────────────

    fun hexagramIndex(lines: List<YaoValue>): Int {
        // A list of any other length maps to index 0, which hexagram resolves from row 0, column 0
        // of the matrix.
        if (lines.size != 6) return 0
        var index = 0
        lines.forEachIndexed { offset, value ->
            if (value.isYang) index = index or (1 shl offset)
        }
        return index
    }

    fun transformedLines(lines: List<YaoValue>): List<YaoValue> =
        lines.map { it.afterChange }

    fun changingPositions(lines: List<YaoValue>): List<Int> =
        lines.mapIndexedNotNull { index, value ->
            if (value.isChanging) index else null
        }

    fun interpret(lines: List<YaoValue>): Reading {
        val primaryIndex = hexagramIndex(lines)
        val primary = hexagram(primaryIndex)
        val positions = changingPositions(lines)
        // The transformed hexagram is built only when some line changes, because otherwise it
        // would equal the primary.
        val transformed = if (positions.isEmpty()) null
            else hexagram(hexagramIndex(transformedLines(lines)))

        val score = compositeScore(primary, transformed, positions.size, positions)
        val sign = signLabel(score)
        // Zero counts as good, although signLabel still puts scores from -0.35 to 0.35 in the same
        // middle band.
        val isGood = score >= 0
        val description = buildDescription(primary, transformed, positions, score)
        val suggestions = buildSuggestions(primary, transformed, positions, isGood)

        return Reading(
            primary = primary,
            transformed = transformed,
            changingPositions = positions,
            sign = sign,
            description = description,
            suggestions = suggestions,
            isGood = isGood
        )
    }

    /**
     * Blends the two hexagram scores by how many lines change, nudges the result by which lines
     * change, and keeps it within the table's score range.
     */
    private fun compositeScore(
        primary: HexagramInfo,
        transformed: HexagramInfo?,
        changingCount: Int,
        changingPositions: List<Int>
    ): Double {
        // The more lines change, the more weight moves to the transformed hexagram: 25% for one,
        // 45% for two, half for three, and 65% for four or more.
        val base = when {
            transformed == null || changingCount <= 0 -> primary.fortuneScore
            changingCount == 1 -> primary.fortuneScore * 0.75 + transformed.fortuneScore * 0.25
            changingCount == 2 -> primary.fortuneScore * 0.55 + transformed.fortuneScore * 0.45
            changingCount == 3 -> (primary.fortuneScore + transformed.fortuneScore) / 2
            changingCount == 4 -> primary.fortuneScore * 0.35 + transformed.fortuneScore * 0.65
            else -> primary.fortuneScore * 0.35 + transformed.fortuneScore * 0.65
        }
        // Yao weight adjustments
        var adjusted = base
        // Positions 2 and 3 have no effect, and each changing position adds its shift once, so the
        // net shift lies between -0.15 and +0.20.
        changingPositions.forEach { pos ->
            when (pos) {
                0 -> adjusted -= 0.05
                1 -> adjusted += 0.05
                4 -> adjusted += 0.15
                5 -> adjusted -= 0.10
            }
        }
        // Clamping keeps the score inside -2.0 to 2.0, the span of the fortuneScore values in the
        // table.
        return adjusted.coerceIn(-2.0, 2.0)
    }

    /**
     * Thresholds are checked from the top down, so each score gets the first band whose lower
     * bound it reaches.
     */
    private fun signLabel(score: Double): String = when {
        score >= 1.6 -> "大吉"
        score >= 1.0 -> "上吉"
        score >= 0.35 -> "中吉"
        score >= -0.35 -> "中平"
        score >= -1.0 -> "中下"
        else -> "需待"
    }

    private fun buildDescription(
        primary: HexagramInfo,
        transformed: HexagramInfo?,
        changing: List<Int>,
        finalScore: Double
    ): String {
        // Indexed by line position 0 to 5, the only values changingPositions can produce.
        val position = listOf("初", "二", "三", "四", "五", "上")
        val parts = mutableListOf<String>()
        parts.add("得${primary.alias}，${primary.judgment}")
        if (changing.isEmpty()) {
            parts.add("六爻皆静，卦象稳定，以本卦卦辞为断。")
        } else {
            // Positions arrive in ascending order, so the moving lines are listed from bottom to
            // top.
            val movingPos = changing.joinToString("、") { "${position[it]}爻" }
            parts.add("${movingPos}动，${if (changing.size == 1) "宜重点参变动之机" else "局势有变"}。")
            if (transformed != null) {
                parts.add("变而为${transformed.alias}，${transformed.judgment}")
            }
        }
        // These cut-offs differ from those in signLabel, so for example a score of -0.9 gets the
        // cautious closing sentence while signLabel puts it in the band starting at -1.0.
        if (finalScore >= 1.0) {
            parts.add("综而观之，此事多有顺遂之象。")
        } else if (finalScore <= -0.8) {
            parts.add("综而观之，宜守不宜攻，静待时机。")
        } else {
            parts.add("综而观之，吉凶参半，当因时制宜。")
        }
        return parts.joinToString("")
    }

    private fun buildSuggestions(
        primary: HexagramInfo,
        transformed: HexagramInfo?,
        changing: List<Int>,
        isGood: Boolean
    ): List<String> {
        // The list holds at most three items: the primary advice, the transformed advice when
        // lines change, and one closing line chosen by isGood.
        val base = mutableListOf(primary.advice)
        if (transformed != null && changing.isNotEmpty()) {
            base.add("变卦示${transformed.advice}")
        }
        if (isGood) {
            base.add("心诚则灵，顺势而行，不宜躁进")
        } else {
            base.add("先审后动，以静制动，蓄势以待")
        }
        // The list never holds more than three items, so take(3) keeps all of them.
        return base.take(3)
    }

    // ─── Hexagram data ──────────────────────────────────────────────────

    fun hexagram(index: Int): HexagramInfo {
        // Bits 3 to 5 select the row and bits 0 to 2 the column; masking with 7 keeps both in 0 to
        // 7 for any Int.
        val upper = (index shr 3) and 7
        val lower = index and 7
        val name = hexagramMatrix[upper][lower]
        // A name missing from fortuneByName still gets an entry, with an alias built from the
        // trigram names and a neutral score of 0.0.
        return fortuneByName[name] ?: HexagramInfo(
            name = name,
            alias = trigramAlias(upper, lower, name),
            judgment = "卦象待释，宜守中道。",
            fortuneScore = 0.0,
            advice = "守正持中，顺天应人"
        )
    }

    private fun trigramAlias(upper: Int, lower: Int, name: String): String {
        // The upper trigram's name comes first, then the lower one, then the hexagram name.
        return "${trigramEarthNames[upper]}${trigramEarthNames[lower]}${name}"
    }

    /**
     * Indexed by a three-bit trigram value in which bit 0 is the bottom line.
     */
    private val trigramEarthNames = listOf("地", "雷", "水", "泽", "山", "火", "风", "天")

    /**
     * Rows are the upper trigram and columns the lower trigram, both in the order of
     * trigramEarthNames.
     */
    private val hexagramMatrix: List<List<String>> = listOf(
        listOf("坤", "复", "师", "临", "谦", "明夷", "升", "泰"),
        listOf("豫", "震", "解", "归妹", "小过", "丰", "恒", "大壮"),
        listOf("比", "屯", "坎", "节", "蹇", "既济", "井", "需"),
        listOf("萃", "随", "困", "兑", "咸", "革", "大过", "夬"),
        listOf("剥", "颐", "蒙", "损", "艮", "贲", "蛊", "大畜"),
        listOf("晋", "噬嗑", "未济", "睽", "旅", "离", "鼎", "大有"),
        listOf("观", "益", "涣", "中孚", "渐", "家人", "巽", "小畜"),
        listOf("否", "无妄", "讼", "履", "遁", "同人", "姤", "乾")
    )

    /**
     * Keyed by the same names used in hexagramMatrix; the name inside each entry matches its key.
     */
    private val fortuneByName: Map<String, HexagramInfo> = mapOf(
        "乾" to HexagramInfo("乾", "乾为天", "元亨利贞，刚健中正，君子以自强不息。", 1.8, "宜主动进取，持正而行"),
        "坤" to HexagramInfo("坤", "坤为地", "厚德载物，柔顺承天，利于守成与包容。", 1.5, "宜以柔克刚，顺势承载"),
        "屯" to HexagramInfo("屯", "水雷屯", "刚柔始交而难生，创业维艰，勿轻举妄动。", -0.6, "万事开头难，宜筹划而后动"),
        "蒙" to HexagramInfo("蒙", "山水蒙", "蒙昧初开，宜启蒙修身，不可妄断。", -0.4, "虚心求教，戒骄戒躁"),
        "需" to HexagramInfo("需", "水天需", "云上于天，待时而动，终有通达。", 1.0, "耐心等待，时机成熟自可成"),
        "讼" to HexagramInfo("讼", "天水讼", "争讼之象，宜和为贵，强争则凶。", -1.2, "以和为贵，避免争执"),
        "师" to HexagramInfo("师", "地水师", "以正治众，行险而顺，贵在有度。", -0.3, "整肃纪律，量力而行"),
        "比" to HexagramInfo("比", "水地比", "亲比相辅，吉在原筮，需择善而亲。", 0.6, "择善而交，以诚相待"),
        "小畜" to HexagramInfo("小畜", "风天小畜", "密云不雨，小有积蓄，尚待时雨。", 0.5, "积小成大，不宜急进"),
        "履" to HexagramInfo("履", "天泽履", "履虎尾而不咥，谨行慎言可免咎。", -0.2, "如履薄冰，谨慎行事"),
        "泰" to HexagramInfo("泰", "地天泰", "天地交泰，小往大来，通达昌盛。", 2.0, "把握盛世之机，积极作为"),
        "否" to HexagramInfo("否", "天地否", "天地不交，闭塞不通，宜退守待变。", -1.8, "收敛锋芒，韬光养晦"),
        "同人" to HexagramInfo("同人", "天火同人", "与人同心，利涉大川，团结协作则吉。", 0.8, "广结同心，协力成事"),
        "大有" to HexagramInfo("大有", "火天大有", "大有所获，顺天休命，丰盛之象。", 1.9, "盛时守正，福泽共享"),
        "谦" to HexagramInfo("谦", "地山谦", "谦尊而光，卑而不可逾，吉无不利。", 1.8, "谦逊守礼，自可获福"),
        "豫" to HexagramInfo("豫", "雷地豫", "顺以动，悦乐而豫，利于建侯行师。", 1.4, "顺时而动，悦人悦己"),
        "随" to HexagramInfo("随", "泽雷随", "随时而动，元亨利贞，宜顺势而从。", 1.0, "因时顺势，灵活应变"),
        "蛊" to HexagramInfo("蛊", "山风蛊", "积弊待革，先甲后甲，整治可成。", -0.5, "除旧布新，循序渐进"),
        "临" to HexagramInfo("临", "地泽临", "刚浸而长，教思无穷，吉而利正。", 1.5, "居高临下，以德服人"),
        "观" to HexagramInfo("观", "风地观", "观国之光，省察自身，利于观察思考。", 0.4, "静观其变，深思后行"),
        "噬嗑" to HexagramInfo("噬嗑", "火雷噬嗑", "刚柔分动，利用刑狱，宜断则断。", -0.3, "果断处理，勿拖泥带水"),
        "贲" to HexagramInfo("贲", "山火贲", "文饰之美，小利有攸往，重实质。", 0.3, "文质彬彬，重内轻外"),
        "剥" to HexagramInfo("剥", "山地剥", "阴长剥阳，不利有攸往，宜守不宜进。", -1.5, "退守保身，等待转机"),
        "复" to HexagramInfo("复", "地雷复", "一阳来复，反复其道，七日来复，利于修身。", 1.0, "迷途知返，重整旗鼓"),
        "无妄" to HexagramInfo("无妄", "天雷无妄", "不妄动则吉，意外之灾或起于妄行。", 0.2, "顺天应人，不可妄为"),
        "大畜" to HexagramInfo("大畜", "山天大畜", "止而畜之，养德蓄力，利见大人。", 1.3, "养精蓄锐，厚积薄发"),
        "颐" to HexagramInfo("颐", "山雷颐", "慎言语节饮食，养正积善则吉。", 1.1, "修身养性，谨言慎行"),
        "大过" to HexagramInfo("大过", "泽风大过", "栋桡之象，非常之时需非常之举，过刚则折。", -0.8, "权衡轻重，不可过越"),
        "坎" to HexagramInfo("坎", "坎为水", "习坎重险，行险而不失其信，需智勇。", -1.0, "处险思变，诚信自守"),
        "离" to HexagramInfo("离", "离为火", "明两作离，柔丽中正，利于附丽光明。", 0.7, "依附明主，光明正大"),
        "咸" to HexagramInfo("咸", "泽山咸", "感而遂通，男女相感，利于婚嫁与合作。", 1.2, "以诚感人，感应相通"),
        "恒" to HexagramInfo("恒", "雷风恒", "恒久之道，守常不变则利，利于持久。", 1.3, "持之以恒，守常不渝"),
        "遁" to HexagramInfo("遁", "天山遁", "退避隐遁，小利贞，宜退不宜强进。", -0.6, "知退为进，避其锋芒"),
        "大壮" to HexagramInfo("大壮", "雷天大壮", "壮而不止，利贞，刚猛需以礼制之。", 0.6, "壮而有礼，不可恃强"),
        "晋" to HexagramInfo("晋", "火地晋", "明出地上，进升之象，康侯用锡。", 1.4, "顺势晋升，光明磊落"),
        "明夷" to HexagramInfo("明夷", "地火明夷", "光明受伤，宜晦其明，内藏智而外用柔。", -1.0, "韬光养晦，待明而复"),
        "家人" to HexagramInfo("家人", "风火家人", "正家而天下治，内外有序则吉。", 1.0, "齐家以治，各守其位"),
        "睽" to HexagramInfo("睽", "火泽睽", "乖离不合，小事吉，大事需求同存异。", -0.4, "求同存异，化解分歧"),
        "蹇" to HexagramInfo("蹇", "水山蹇", "蹇难在前，利见大人，宜反身修德。", -1.1, "遇险而止，反身修德"),
        "解" to HexagramInfo("解", "雷水解", "险难解散，雷雨作而百果草木甲坼，利于行动。", 1.1, "困境将解，果断行动"),
        "损" to HexagramInfo("损", "山泽损", "损下益上，损刚益柔，有减损方有增益。", -0.2, "有舍有得，适度损己"),
        "益" to HexagramInfo("益", "风雷益", "损上益下，民说无疆，利于大有作为。", 1.6, "益人利己，广施善缘"),
        "夬" to HexagramInfo("夬", "泽天夬", "决而能和，刚决柔，需公告而后行。", 0.3, "当断则断，亦需和缓"),
        "姤" to HexagramInfo("姤", "天风姤", "不期而遇，柔遇刚，宜防微杜渐。", -0.5, "慎防意外，见几而作"),
        "萃" to HexagramInfo("萃", "泽地萃", "聚而有序，王假有庙，利于会合。", 0.9, "聚众同心，共成大事"),
        "升" to HexagramInfo("升", "地风升", "柔顺而升，南征吉，积小以高大。", 1.5, "循序渐进，顺势而升"),
        "困" to HexagramInfo("困", "泽水困", "困而不失其所亨，君子以致命遂志。", -0.9, "守志不移，困中求生"),
        "井" to HexagramInfo("井", "水风井", "井养而不穷，改邑不改井，利于修德。", 0.5, "修德养民，恒久不变"),
        "革" to HexagramInfo("革", "泽火革", "革故鼎新，顺天应人，变革有时则吉。", 0.2, "顺天应人，适时变革"),
        "鼎" to HexagramInfo("鼎", "火风鼎", "鼎新革故，元吉亨，利于建立新秩序。", 1.7, "鼎新革故，开创局面"),
        "震" to HexagramInfo("震", "震为雷", "震惊百里，不丧匕鬯，虽有惊无大碍。", 0.0, "临震不惊，以正自持"),
        "艮" to HexagramInfo("艮", "艮为山", "止其所止，时止则止，静以养德。", 0.1, "知止有定，静以修身"),
        "渐" to HexagramInfo("渐", "风山渐", "鸿渐于陆，女归吉，循序渐进则利。", 1.0, "循序渐进，不可躁进"),
        "归妹" to HexagramInfo("归妹", "雷泽归妹", "动以说随，征凶无攸利，宜守常分。", -1.0, "守分安常，勿强求合"),
        "丰" to HexagramInfo("丰", "雷火丰", "盛大充盈，日中则昃，盛极需思退。", 0.8, "盛时思危，居安思危"),
        "旅" to HexagramInfo("旅", "火山旅", "羁旅在外，小亨，宜柔顺守中。", -0.3, "客居守中，谨慎行事"),
        "巽" to HexagramInfo("巽", "巽为风", "随风而入，柔顺入微，利于申命行事。", 0.4, "柔顺入微，因势利导"),
        "兑" to HexagramInfo("兑", "兑为泽", "欣说和顺，利贞，利于交流沟通。", 0.9, "和悦沟通，以诚相待"),
        "涣" to HexagramInfo("涣", "风水涣", "涣散离析，王假有庙，宜凝聚人心。", -0.6, "凝聚人心，化解涣散"),
        "节" to HexagramInfo("节", "水泽节", "节制有度，苦节不可贞，宜适中。", 0.2, "适可而止，过犹不及"),
        "中孚" to HexagramInfo("中孚", "风泽中孚", "信发于中，豚鱼吉，诚信可感天地。", 1.4, "以诚为本，信则通达"),
        "小过" to HexagramInfo("小过", "雷山小过", "小有过越，可小事不可大事，宜谨慎。", -0.7, "小事可为，大事宜缓"),
        "既济" to HexagramInfo("既济", "水火既济", "事已成而需防初乱，初吉终乱，宜慎终。", 0.5, "慎终如始，防微杜渐"),
        "未济" to HexagramInfo("未济", "火水未济", "事未竟而有望，君子以慎辨物居方。", -0.5, "事在人为，慎辨方物")
    )
}

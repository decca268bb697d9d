/*
 * Builds one display model for a divination result from its legacy OracleResult, with a factory
 * per method in the companion object. Each factory works out a tone, picks plain text, writes
 * explanatory notes and packs the raw inputs into an Evidence subtype. Four of the five factories
 * (all but daily) seed their wording with lotSeed of the question, so the same question text
 * always gets the same phrasing. The daily lot reading carries the lot book's texts across
 * unchanged. It also fills the archives list, which the other methods leave empty.
 */
package com.belnorel.app.feature.tools.wishoracle

import com.belnorel.app.feature.season.nonEmpty
import java.util.UUID

/** 一次占问的通俗读法。 */
class WishOracleReading(
    val method: WishOracleMethod,
    val legacy: OracleResult,
    val question: String?,
    val eyebrow: String,
    val title: String,
    val tone: WishOracleTone,
    val plain: String,
    val quote: String?,
    val quoteSource: String?,
    val story: Pair<String, String>?,
    val notes: List<Note>,
    val archives: List<Pair<String, String>>,
    val evidence: Evidence,
    val actions: List<String>,
) {
    /**
     * A fresh random UUID for each instance, so two readings built from identical inputs still get
     * different ids.
     */
    val id: String = UUID.randomUUID().toString()

    /**
     * The id is the term, so two notes with the same term in one list would share an id.
     */
    class Note(val term: String, val value: String, val gloss: String) { val id get() = term }

    /** 读法背后的原始数据。 */
    sealed class Evidence {
        /**
         * Each subtype keeps only the raw inputs one method needs to redraw its result.
         */
        class Lot(val id: Int, val level: String, val palace: String) : Evidence()
        class Coin(val selected: String, val options: List<String>) : Evidence()
        class Cups(val leftFlat: Boolean, val rightFlat: Boolean) : Evidence()
        /**
         * transformed is null when no line is changing, as produced by sixLines.
         */
        class Lines(
            val lines: List<YaoLine>,
            val primary: String,
            val transformed: String?,
        ) : Evidence()
        /**
         * moving is a 1-based line number, while the YaoLine positions in lines are 0-based.
         */
        class Plum(
            val upper: String, val upperNumber: Int,
            val lower: String, val lowerNumber: Int,
            val moving: Int, val time: String,
            val lines: List<YaoLine>, val changed: String,
        ) : Evidence()
    }

    /**
     * Position 0 is the bottom line.
     */
    class YaoLine(val position: Int, val isYang: Boolean, val isChanging: Boolean) {
        val id get() = position
        /**
         * The name indexes a six-entry list, so a position outside 0..5 throws.
         */
        val name get() = listOf("初", "二", "三", "四", "五", "上")[position] + "爻"
    }

    companion object {
        /** 投硬币 → 通俗读法。 */
        fun choice(question: String, choiceA: String, choiceB: String, legacy: OracleResult): WishOracleReading {
            // Blank choice labels fall back to fixed defaults, so opts always has exactly two
            // entries.
            val opts = listOf(choiceA.nonEmpty ?: "做", choiceB.nonEmpty ?: "不做")
            // Any symbol other than "B", including an empty or unexpected one, counts as side A.
            val side = if (legacy.symbol == "B") "B" else "A"
            // resultOpt indexes opts, and 1 - resultOpt picks the option that was not chosen.
            val resultOpt = if (side != "A") 1 else 0
            val scene = WishOracleEngine.choiceScene(question.nonEmpty ?: "这件事", opts)
            val seed = lotSeed(question)
            val otherSide = if (side != "A") "A" else "B"
            return WishOracleReading(
                method = WishOracleMethod.Choice, legacy = legacy,
                question = question.nonEmpty,
                eyebrow = "钱币落在", title = "$side · ${opts[resultOpt]}",
                tone = WishOracleTone.Watch,
                plain = WishOraclePlain.choice(side, otherSide, scene, seed),
                quote = null, quoteSource = null, story = null,
                notes = listOf(
                    Note("落点", "$side · ${opts[resultOpt]}", "一枚钱币，两面各对一个选项，落哪面算哪面。它不知道你的事，只负责把一个选项先推到你面前。"),
                    Note("对照", "$otherSide · ${opts[1 - resultOpt]}", "没被选中的那个不是被否定了。看到落点那一刻，你有多想回头去护它，就说明它对你有多重要。"),
                    Note("核对", scene.title, "按问题里的字判断这件事属于哪一类，给出该先核对的现实条件：${scene.focus}。"),
                ),
                archives = emptyList(),
                evidence = Evidence.Coin(side, opts),
                actions = legacy.actions,
            )
        }

        /** 六爻 → 通俗读法。 */
        fun sixLines(question: String, legacy: OracleResult): WishOracleReading {
            // Line strings keep their order, so element 0 becomes the bottom line. Any string not
            // matched, including an unknown label, becomes YoungYin.
            val values = legacy.lines.map {
                when (it) {
                    "少阳" -> WishOracleSixLinesEngine.YaoValue.YoungYang
                    "老阴（动）" -> WishOracleSixLinesEngine.YaoValue.OldYin
                    "老阳（动）" -> WishOracleSixLinesEngine.YaoValue.OldYang
                    else -> WishOracleSixLinesEngine.YaoValue.YoungYin
                }
            }
            val geistResult = WishOracleSixLinesEngine.interpret(values)
            val evidenceLines = values.mapIndexed { i, v ->
                YaoLine(i, v.isYang, v.isChanging)
            }
            val tone = WishOracleTone.fromSign(geistResult.sign)
            val scene = WishOracleEngine.choiceScene(question, emptyList())
            // The changing positions index into evidenceLines, so they must lie within the number
            // of lines given.
            val movingNames = geistResult.changingPositions.map { evidenceLines[it].name }
            val seed = lotSeed(question)
            val primaryAlias = geistResult.primary.alias
            // "无" stands in when no line is changing and there is no transformed hexagram.
            val transformedAlias = geistResult.transformed?.alias ?: "无"
            val transformNote = if (geistResult.transformed == null)
                "六爻皆静，没有动爻，就没有变卦：事情眼下比较定，不急着变。"
            else "动爻翻面之后排出的另一卦，是这件事接下来可能去的方向。"
            val movingValue = if (movingNames.isNotEmpty())
                movingNames.joinToString("、")
            else "无"
            val notes = mutableListOf(
                Note("本卦", primaryAlias, "六枚爻从下往上排成的那一卦，是这件事现在的样子。"),
                Note("变卦", transformedAlias, transformNote),
                Note("动爻", movingValue, "三枚铜钱全字或全背那一爻叫动爻，老阳变阴、老阴变阳。动爻在哪一位，变数就在哪一段。"),
                Note("三钱法", "字记二 · 背记三", "每一爻摇三枚铜钱：字面记二、背面记三，三枚加起来只会是六、七、八、九，分别对应老阴、少阳、少阴、老阳。"),
                Note("分级", geistResult.sign,
                    "旧卦书给每一卦一个大致分级，再按动爻位置微调。这里只用来定语气词，不当结果。")
            )
            val passed = geistResult.primary.advice
            // This note is appended after the five fixed notes, so it always shows last.
            notes.add(Note("卦意", passed,
                "卦书里这一卦的传统提示，语气是旧的，只当资料看；今天可做的事在「带走一步」里。"))
            // story is null when there is no transformed hexagram, and the evidence then stores a
            // null transformed alias.
            return WishOracleReading(
                method = WishOracleMethod.SixLines, legacy = legacy,
                question = question.nonEmpty,
                eyebrow = "本卦", title = primaryAlias, tone = tone,
                plain = WishOraclePlain.asked(tone, scene, seed),
                quote = geistResult.primary.judgment, quoteSource = "卦辞",
                story = geistResult.transformed?.let { t ->
                    "变而为${t.alias}" to t.judgment
                },
                notes = notes, archives = emptyList(),
                evidence = Evidence.Lines(evidenceLines, geistResult.primary.alias,
                    geistResult.transformed?.alias),
                actions = WishOracleSteps.asked(question, tone, scene, seed),
            )
        }

        /** 掷杯 → 通俗读法。 */
        fun grail(question: String, legacy: OracleResult): WishOracleReading {
            // The first legacy line decides the left cup and the second the right. A missing line
            // reads as an empty string and so counts as not flat.
            val leftFlat = legacy.lines.firstOrNull().orEmpty().contains("平")
            val rightFlat = legacy.lines.drop(1).firstOrNull().orEmpty().contains("平")
            val tone: WishOracleTone
            val pose: String
            val story: String
            // Any title other than the two matched ones falls into the last branch.
            when (legacy.title) {
                "圣杯" -> { tone = WishOracleTone.Go; pose = "一平一凸"; story = "一平一凸叫圣杯：传统上当作“可以”。它只是一个态度，不是保证。" }
                "笑杯" -> { tone = WishOracleTone.Look; pose = "两面皆平"; story = "两面都平叫笑杯：传统上当作“问得不清楚，或时候未到”，不是否定。" }
                else   -> { tone = WishOracleTone.Slow; pose = "两面皆凸"; story = "两面都凸叫阴杯：传统上当作“先别”。看一看阻力在哪，再换个法子。" }
            }
            // The cup notes add the stated odds to the chosen story text: one flat and one round
            // is 1/2, two flat is 1/4, two round is 1/4.
            return WishOracleReading(
                method = WishOracleMethod.Grail, legacy = legacy,
                question = question.nonEmpty,
                eyebrow = "两只杯落下来", title = legacy.title, tone = tone,
                plain = WishOraclePlain.asked(tone, WishOracleEngine.choiceScene(question, emptyList()), lotSeed(question)),
                quote = legacy.body, quoteSource = "杯语", story = null,
                notes = listOf(Note("杯象", pose,
                    story + "两只杯各掷各的、互不牵连：一平一凸的机会是一半，两平、两凸各四分之一。")),
                archives = emptyList(),
                evidence = Evidence.Cups(leftFlat, rightFlat),
                actions = legacy.actions,
            )
        }

        /** 按键取旧结果里的明细，找不到时为空串。 */
        private fun plumDetail(legacy: OracleResult, key: String): String =
            legacy.details.firstOrNull { it.first == key }?.second.orEmpty()

        /**
         * Takes the text after the last "·", trims it and parses it as an Int, so "X · 5" gives 5.
         * A missing detail, no separator or a non-number yields 1.
         */
        private fun plumNumber(detail: String): Int =
            detail.split("·").lastOrNull()?.trim()?.toIntOrNull() ?: 1

        fun plum(question: String, legacy: OracleResult): WishOracleReading {
            val upper = plumNumber(plumDetail(legacy, "上卦"))
            val lower = plumNumber(plumDetail(legacy, "下卦"))
            // All digits in the detail are joined and parsed, so "第4爻" gives 4. A detail without
            // digits gives 1.
            val moving = plumDetail(legacy, "动爻").filter(Char::isDigit).toIntOrNull() ?: 1

            // A number missing from the table falls back to 0b111 for that trigram.
            val upperBits = WishOracleEngine.plumTrigramBits[upper] ?: 0b111
            val lowerBits = WishOracleEngine.plumTrigramBits[lower] ?: 0b111
            // The upper trigram fills bits 3 to 5 and the lower one bits 0 to 2. For example,
            // upper 0b101 and lower 0b011 give 0b101011.
            val bits = (upperBits shl 3) or lowerBits
            // Flips only bit moving - 1. With moving 4 this turns 0b101011 into 0b100011, the
            // lowest line of the upper trigram.
            val changedBits = bits xor (1 shl (moving - 1))

            val primary = WishOracleSixLinesEngine.hexagram(bits)
            val changed = WishOracleSixLinesEngine.hexagram(changedBits)
            // Bit i is line i counted from the bottom; a set bit means yang, and only the line at
            // moving - 1 is marked changing.
            val lines = (0 until 6).map { i ->
                YaoLine(i, (bits shr i) and 1 == 1, i == moving - 1)
            }
            // 本卦占四分之三，变卦占四分之一。
            val score = primary.fortuneScore * 0.75 + changed.fortuneScore * 0.25
            // With fortune scores of 80 and 40, for example, the blended score is 60 + 10 = 70.
            val tone = WishOracleTone.fromScore(score)
            val scene = WishOracleEngine.choiceScene(question, emptyList())
            val seed = lotSeed(question)
            // A number missing from the name table shows "乾", matching the 0b111 bits fallback
            // above.
            val upperName = WishOracleEngine.plumTrigramNames[upper] ?: "乾"
            val lowerName = WishOracleEngine.plumTrigramNames[lower] ?: "乾"

            return WishOracleReading(
                method = WishOracleMethod.Plum, legacy = legacy, question = question.nonEmpty,
                eyebrow = "本卦", title = primary.alias, tone = tone,
                plain = WishOraclePlain.asked(tone, scene, seed),
                quote = primary.judgment, quoteSource = "卦辞",
                story = "第${moving}爻动，变而为${changed.alias}" to changed.judgment,
                notes = listOf(
                    Note("取数时刻", plumDetail(legacy, "取数时刻"),
                        "梅花易数不摇钱，按起问那一刻的年月日时分秒和问题本身取数。同一件事，换个时刻问，数就不同。"),
                    Note("上卦", "$upperName · $upper", "年月日加问题得一个数，除以八取余，对到八卦里的一卦，放在上面。"),
                    Note("下卦", "$lowerName · $lower", "上面那个数再加时分，除以八取余，得到下卦。"),
                    Note("动爻", "第${moving}爻", "再加秒数除以六取余，定哪一爻动。梅花易数只有一爻动。"),
                    Note("本卦", primary.alias, "上卦压在下卦上排成的那一卦，是这件事此刻的样子。"),
                    Note("变卦", changed.alias, "动的那一爻翻面之后排出的另一卦，是这件事接下来可能去的方向。"),
                    Note("卦意", primary.advice,
                        "卦书里这一卦的传统提示，语气是旧的，只当资料看；今天可做的事在「带走一步」里。")
                ),
                archives = emptyList(),
                evidence = Evidence.Plum(upperName, upper, lowerName, lower, moving,
                    plumDetail(legacy, "取数时刻"), lines, changed.alias),
                actions = WishOracleSteps.asked(question, tone, scene, seed),
            )
        }

        /** 等级签 → 通俗读法。签谱内容原样带过来。 */
        fun daily(lot: WishOracleLot, legacy: OracleResult): WishOracleReading {
            // Strips every "签", so "上上签" becomes "上上" before it sets the tone.
            val level = lot.level.replace("签", "")
            val tone = WishOracleTone.fromLotLevel(level)
            // Only daily fills archives, always with the same four labelled entries in a fixed
            // order.
            return WishOracleReading(
                method = WishOracleMethod.Daily, legacy = legacy,
                question = null, eyebrow = "第${lot.id}签",
                title = lot.story, tone = tone,
                plain = WishOraclePlain.daily(tone, lot.id),
                quote = lot.poem, quoteSource = "签诗",
                story = "典故 · ${lot.story}" to lot.storyDescription,
                notes = listOf(
                    Note("等级", level, "旧签谱把一百支分成上上、上吉、中吉、中平、下下几等。这里只当语气轻重看：上等说顺着走，中等说稳着走或再看看，下等说缓一缓，不当结果。"),
                    Note("宫位", lot.palace, "签谱按十二地支编目，一支签归在一宫。它是编书的方式，和你的生肖、八字没有关系。"),
                    Note("签意", lot.summary, "签谱对这支签的传统概括，通常是四句话的意思压成一两句。")
                ),
                archives = listOf(
                    "事业" to lot.career,
                    "关系" to lot.marriage,
                    "财务" to lot.wealth,
                    "身心" to lot.health,
                ),
                evidence = Evidence.Lot(lot.id, level, lot.palace),
                actions = legacy.actions,
            )
        }

        /** 逐个码点乘 31 累加并截到 31 位，得到与问题文字对应的稳定种子。 */
        internal fun lotSeed(question: String): Int {
            // An empty question leaves h at 0, so the seed is 0.
            var h = 0L
            // Masking after each step keeps h non-negative and within 31 bits. For "ab" the steps
            // are 97, then 97 * 31 + 98 = 3105.
            for (cp in question.codePoints().toArray()) h = (h * 31 + cp) and 0x7fffffffL
            // Because h never exceeds Int.MAX_VALUE, the conversion keeps the value and its sign.
            return h.toInt()
        }
    }
}

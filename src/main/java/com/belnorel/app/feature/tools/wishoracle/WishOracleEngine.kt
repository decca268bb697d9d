/*
 * Turns user input, randomness and the current time into `OracleResult` values for five oracle
 * tools: a daily lot, a two-way coin choice, a six-line cast, a paired cup throw and a
 * time-derived plum-blossom reading. Each public method builds its title, body, details, lines and
 * suggested actions in one pass and returns them without keeping state between calls. `choice`
 * classifies the question with `choiceScene`, then draws its advice, reflection and next step from
 * the same generator. `sixLines` and `plum` delegate line casting, interpretation and hexagram
 * lookup to `WishOracleSixLinesEngine`, then add glyphs from `hexagramGlyphs`.
 */
package com.belnorel.app.feature.tools.wishoracle

import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.feature.season.nonEmpty
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.random.Random

object WishOracleEngine {
    /**
     * Option A label used when the caller's first option is empty, so both sides always have text
     * to show.
     */
    const val choiceDefaultA = "做"

    /**
     * Option B label used when the caller's second option is empty.
     */
    const val choiceDefaultB = "不做"

    /**
     * Phrases erased before scene matching because they contain single-character keywords that
     * would misfire; for example "外卖" contains "卖" and "借口" contains "借", which would otherwise
     * select the money scene.
     */
    private val choiceSceneNoise = listOf("外卖", "借口", "借助", "借鉴", "借光")

    /**
     * Adds "签" to the level only when it is missing, so level "上" gives "上签" and "上签" stays as it
     * is. The count arguments are only shown as text.
     */
    fun daily(
        lot: WishOracleLot,
        avatarText: String,
        drawCount: Int,
        remainingDraws: Int,
    ): OracleResult =
        OracleResult(
            title = "第${lot.id}签 · ${if (lot.level.endsWith("签")) lot.level else lot.level + "签"}",
            subtitle = "今日一签 · 第 $drawCount 次",
            symbol = "签",
            body = lot.poem + "\n\n典故：" + lot.story + "——" + lot.storyDescription + "\n\n传统签意：" + lot.summary,
            details = listOf(
                "档案" to avatarText,
                "宫位" to lot.palace,
                "事业原载" to lot.career,
                "关系原载" to lot.marriage,
                "财务原载" to lot.wealth,
                "身心原载" to lot.health,
                "今日剩余" to "$remainingDraws 次",
            ),
            lines = emptyList(),
            actions = listOf(
                "先把签文与眼前事实逐项核对",
                "只选一个低成本、可撤回的下一步",
                "重要决定仍以现实信息和专业意见为准",
            ),
        )

    /**
     * The generator is called in a fixed order: `nextInt` for the side, then once each for advice,
     * reflection and next step. A seeded `Random` therefore reproduces the whole result.
     */
    fun choice(
        question: String,
        choiceA: String,
        choiceB: String,
        generator: Random = Random.Default,
    ): OracleResult {
        // Blank options fall back to the default labels, so the list always has exactly two
        // entries and index arithmetic below stays in range.
        val options = listOf(
            choiceA.nonEmpty ?: choiceDefaultA,
            choiceB.nonEmpty ?: choiceDefaultB,
        )
        // Produces 0 or 1, so `1 - index` always names the other option and the A/B side letters
        // follow from the same index.
        val index = generator.nextInt(options.size)
        val chosen = options[index]
        val noticed = options[1 - index]
        val chosenSide = if (index == 0) "A" else "B"
        val noticedSide = if (index == 0) "B" else "A"
        val cleanQuestion = question.nonEmpty ?: "这件事"
        val scene = choiceScene(cleanQuestion, options)
        // Hints are shortened by grapheme count for the prose and title; the details and lines
        // keep the full text. A 25-grapheme option becomes its first 22 graphemes plus "…".
        val questionHint = summarizedChoiceText(cleanQuestion, limit = 34)
        val chosenHint = summarizedChoiceText(chosen, limit = 22)
        val noticedHint = summarizedChoiceText(noticed, limit = 22)

        val advice = listOf(
            "关于“$questionHint”，钱币落在 $chosenSide「$chosenHint」。先别把它当结论：若你第一反应是轻松，可能说明心里已有倾向；若是抗拒，也说明另一个方向仍有重要价值。接下来重点核对${scene.focus}。",
            "这次落点是 $chosenSide「$chosenHint」。真正有信息量的不是钱币替你选了什么，而是你是否立刻想推翻它。把这份反应和${scene.focus}放在一起看，再决定要不要往前走。",
            "钱币暂时把 $chosenSide「$chosenHint」推到前面，$noticedSide「$noticedHint」并没有因此失效。可以把本次落点当作一次压力测试：先核对${scene.focus}，再看你是否仍愿意承担这个方向的代价。",
            "本轮随机落在 $chosenSide「$chosenHint」。如果这个结果让你松一口气，它可能说出了原本没承认的偏好；如果让你失望，就回头看 $noticedSide「$noticedHint」究竟保护了什么。",
            "围绕“$questionHint”，这次先看 $chosenSide「$chosenHint」。不要急着执行，先用一个可撤回的小动作验证它，并同时保留 $noticedSide「$noticedHint」作为对照。",
            "落点给了 $chosenSide「$chosenHint」一次被认真审视的机会。把直觉、现实条件和最坏代价分开写下来；只有三者都能说清，这个方向才值得进入下一步。",
        )

        val reflections = listOf(
            "写下看到 ${chosenSide} 时最先出现的感受：轻松、抗拒、兴奋还是可惜",
            "先回答：如果钱币落在 ${noticedSide}，你会不会更想推翻结果",
            "给当前直觉打一个 0–10 分，并写出让分数升高或降低的事实",
            "区分“我真想选”与“我只是怕错过”，不要把两种感觉混在一起",
            "把你希望别人替你说出的答案写下来，再看它是否就是 ${chosenSide}",
            "暂停一分钟，观察身体是放松还是紧绷，再记录原因",
        )

        val nextSteps = listOf(
            "分别写下“选 ${chosenSide} 最坏会怎样”和“放弃 ${noticedSide} 最舍不得什么”",
            "把两个选项的时间、金钱和关系成本各列一项，再比较一次",
            "为 ${chosenSide} 设一个停止条件，也为 ${noticedSide} 留一个回看窗口",
            "先做一个不锁死后路的验证，得到真实反馈后再决定是否继续",
            "问自己：三个月后回看，哪个遗憾更难承担",
            "把不可逆的部分暂缓，把今天就能验证的部分先做掉",
        )

        val body = advice.randomOrNull(generator) ?: advice[0]
        val reflection = reflections.randomOrNull(generator) ?: reflections[0]
        val nextStep = nextSteps.randomOrNull(generator) ?: nextSteps[0]

        // The title uses the shortened chosen text, and the symbol is just the side letter.
        return OracleResult(
            title = "$chosenSide · $chosenHint",
            subtitle = "快速取舍 · ${scene.title} · 本次随机落点",
            symbol = chosenSide,
            body = body,
            details = listOf(
                "所问之事" to cleanQuestion,
                "本次落点" to "$chosenSide · $chosen",
                "对照方向" to "$noticedSide · $noticed",
                "现实核对" to scene.focus,
            ),
            lines = listOf("A：${options[0]}", "B：${options[1]}"),
            actions = listOf(
                reflection,
                scene.verificationAction(chosenHint),
                nextStep,
            ),
        )
    }

    /**
     * `changingPositions` are line indices from 0 at the bottom to 5 at the top, mapped to the
     * traditional ordinal names.
     */
    fun sixLines(generator: Random = Random.Default): OracleResult {
        val lines = WishOracleSixLinesEngine.cast(generator)
        val interpretation = WishOracleSixLinesEngine.interpret(lines)
        val lineNames = listOf("初", "二", "三", "四", "五", "上")
        // An empty list of changing lines is shown as "无" rather than an empty string.
        val changingNames = interpretation.changingPositions.map { "${lineNames[it]}爻" }
        return OracleResult(
            title = interpretation.primary.alias,
            subtitle = "六爻断事 · ${interpretation.sign}",
            symbol = hexagramGlyphs[interpretation.primary.name] ?: "卦",
            body = interpretation.description,
            details = listOf(
                "本卦" to interpretation.primary.alias,
                "变卦" to (interpretation.transformed?.alias ?: "无"),
                "动爻" to (changingNames.takeIf { it.isNotEmpty() }?.joinToString("、") ?: "无"),
                "综合倾向" to interpretation.sign,
            ),
            lines = lines.map { it.lineLabel },
            actions = interpretation.suggestions,
        )
    }

    /**
     * Each cup is an independent 0/1 draw where 1 is a flat face. The sum decides the reading: two
     * flats give Laughing, one of each gives Holy (half of all throws), and none gives Negative.
     */
    fun grail(messages: WishOracleGrailMessages, generator: Random = Random.Default): OracleResult {
        val throwValues = listOf(generator.nextInt(2), generator.nextInt(2))
        val type = when (throwValues.sum()) {
            2 -> GrailType.Laughing
            1 -> GrailType.Holy
            else -> GrailType.Negative
        }
        // Uses a random caller-supplied message for the type and falls back to the built-in text
        // when that list is empty.
        val body = messages.messages(type).randomOrNull(generator) ?: defaultGrailMessage(type)
        val (title, cupSign, suggestions) = when (type) {
            GrailType.Holy -> Triple(
                "圣杯",
                "一平一凸",
                listOf(
                    "确认一个可以立即验证的条件",
                    "先推进可撤回的一小步",
                    "不要把允许理解成结果保证",
                ),
            )

            GrailType.Laughing -> Triple(
                "笑杯",
                "两平朝上",
                listOf(
                    "换成边界更清楚的问题",
                    "先补齐仍然缺少的信息",
                    "隔一段时间再复看自己的倾向",
                ),
            )

            GrailType.Negative -> Triple(
                "阴杯",
                "两凸朝上",
                listOf(
                    "暂停当前推进方式",
                    "找出最大的现实阻力",
                    "改成风险更低的替代动作",
                ),
            )
        }
        return OracleResult(
            title = title,
            subtitle = "圣杯问事 · 独立双杯落点",
            symbol = "◐",
            body = body,
            details = listOf(
                "杯象" to cupSign,
                "本次参考" to title,
            ),
            lines = listOf(
                "左杯：${if (throwValues[0] == 0) "凸" else "平"}",
                "右杯：${if (throwValues[1] == 0) "凸" else "平"}",
            ),
            actions = suggestions,
        )
    }

    /**
     * Sums the date parts, millisecond, and a question hash into `dateSeed`, then reduces it to
     * two trigram numbers (1–8) and a changing line (0–5).
     */
    fun plum(question: String, at: ZonedDateTime = ZonedDateTime.now()): OracleResult {
        // Polynomial hash with base 33 over code points, wrapping on Long overflow; "ab" gives 97,
        // then 97*33+98 = 3299. The positive modulo keeps it in 0..9999 even after wraparound.
        val questionSeed = question.codePoints().toArray().fold(0L) { hash, point ->
            hash * 33L + point.toLong()
        }.positiveModulo(10_000L)
        val milliseconds = at.nano / 1_000_000
        val dateSeed = at.year.toLong() + at.monthValue + at.dayOfMonth + questionSeed + milliseconds
        // Worked case: dateSeed 5834 at 10:20:30 gives upper number 5834 mod 8 + 1 = 3, lower
        // (10+5834+20) mod 8 + 1 = 1, and changing position (5834+10+20+30) mod 6 = 2.
        val primaryBinary = (dateSeed.positiveModulo(8L) + 1L).toInt()
        val transformedBinary = (at.hour.toLong() + dateSeed + at.minute).positiveModulo(8L).toInt() + 1
        val changingPosition = (dateSeed + at.hour + at.minute + at.second).positiveModulo(6L).toInt()
        val changingLine = changingPosition + 1
        val primaryTrigram = plumTrigramBits[primaryBinary] ?: 7
        val transformedTrigram = plumTrigramBits[transformedBinary] ?: 7
        // The upper trigram fills bits 3–5 and the lower fills bits 0–2; in the worked case 5 shl
        // 3 or 7 = 47.
        val primaryLines = (primaryTrigram shl 3) or transformedTrigram
        val transformedLines = primaryLines xor (1 shl changingPosition)
        val primary = WishOracleSixLinesEngine.hexagram(primaryLines)
        val transformed = WishOracleSixLinesEngine.hexagram(transformedLines)
        // Formats the time to the second in the zone of `at`, so the milliseconds that fed the
        // seed never appear in the text.
        val timeText = plumTimeFormatter.format(at)
        return OracleResult(
            title = primary.alias,
            subtitle = "梅花易数 · 本地时间取数",
            symbol = hexagramGlyphs[primary.name] ?: "梅",
            body = "以“${question.nonEmpty ?: "所问之事"}”与 $timeText 的本地时刻取数，得${primary.alias}，第 $changingLine 爻动，变为${transformed.alias}。本次取象用于观察事情节奏，不构成现实结果预测。",
            details = listOf(
                "取数时刻" to timeText,
                "上卦" to "${plumTrigramNames[primaryBinary] ?: "乾"} · $primaryBinary",
                "下卦" to "${plumTrigramNames[transformedBinary] ?: "乾"} · $transformedBinary",
                "动爻" to "第 $changingLine 爻",
                "本卦" to primary.alias,
                "变卦" to transformed.alias,
            ),
            lines = listOf(
                "本卦：${primary.judgment}",
                "变卦：${transformed.judgment}",
            ),
            actions = listOf(
                primary.advice,
                "变化提示：${transformed.advice}",
                "把取象转成一个今天可验证的小问题",
            ),
        )
    }

    /**
     * Built-in text for each throw type, used only when the supplied message list for that type is
     * empty.
     */
    private fun defaultGrailMessage(type: GrailType): String = when (type) {
        GrailType.Holy -> "一平一凸，传统上视为可以继续；行动前仍要核对现实条件。"
        GrailType.Laughing -> "两面皆平，传统上提醒问题或时机尚未清楚，适合重新整理问法。"
        GrailType.Negative -> "两面皆凸，传统上提醒暂缓强推，先查看阻力与替代路径。"
    }

    /**
     * The question and options are joined with spaces and lowercased with the root locale, so
     * "OFFER" matches "offer". Noise phrases become spaces so no new keyword forms across them.
     */
    fun choiceScene(question: String, options: List<String>): ChoiceScene {
        val context = (listOf(question) + options)
            .joinToString(separator = " ")
            .lowercase(Locale.ROOT)
        val decisionContext = choiceSceneNoise.fold(context) { text, noise ->
            text.replace(noise, " ")
        }
        // The first matching branch wins, so health outranks money; "要不要借钱去医院" is classed as
        // Health even though "借" also matches Money.
        return when {
            decisionContext.containsAny(listOf("健康", "身体", "症状", "生病", "治疗", "吃药", "手术", "医院", "医生")) -> ChoiceScene.Health
            decisionContext.containsAny(listOf("钱", "买", "卖", "投资", "理财", "借", "贷款", "预算", "价格", "消费", "收益")) -> ChoiceScene.Money
            decisionContext.containsAny(listOf("工作", "辞职", "跳槽", "入职", "项目", "合作", "创业", "offer", "客户", "面试")) -> ChoiceScene.Work
            decisionContext.containsAny(listOf("感情", "关系", "邀约", "见面", "表白", "复合", "分手", "结婚", "朋友", "家人", "对方")) -> ChoiceScene.Relationship
            decisionContext.containsAny(listOf("今天", "明天", "周末", "日期", "时间", "出发", "出行", "旅行", "搬家", "行程", "改期")) -> ChoiceScene.Schedule
            else -> ChoiceScene.General
        }
    }

    /**
     * Plain substring test with no word boundaries, which is why the noise phrases must be removed
     * first.
     */
    private fun String.containsAny(keywords: List<String>): Boolean = keywords.any { contains(it) }

    /**
     * Counts and cuts by the grapheme helpers rather than by `length`, so a multi-unit character
     * is never split; text at or under the limit is returned unchanged.
     */
    private fun summarizedChoiceText(text: String, limit: Int): String = if (text.graphemeCount() > limit) {
        text.graphemePrefix(limit) + "…"
    } else {
        text
    }

    /**
     * Kotlin's `%` keeps the dividend's sign, so -3 % 8 is -3; adding the divisor and reducing
     * again gives 5, always in 0 until divisor.
     */
    private fun Long.positiveModulo(divisor: Long): Long = ((this % divisor) + divisor) % divisor

    private fun Long.positiveModulo(divisor: Int): Long = positiveModulo(divisor.toLong())

    // Plum-blossom trigram numbers (1–8) mapped to their three-line bit patterns.
    val plumTrigramBits = mapOf(
        1 to 7,
        2 to 3,
        3 to 5,
        4 to 1,
        5 to 6,
        6 to 2,
        7 to 4,
        8 to 0,
    )

    /**
     * Display names for the same 1–8 trigram numbers, used only in the plum details text.
     */
    val plumTrigramNames = mapOf(
        1 to "乾",
        2 to "兑",
        3 to "离",
        4 to "震",
        5 to "巽",
        6 to "坎",
        7 to "艮",
        8 to "坤",
    )

    private val plumTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /**
     * Keyed by the hexagram `name` from `WishOracleSixLinesEngine`; a name missing here makes
     * callers fall back to a text symbol.
     */
    val hexagramGlyphs = mapOf(
        "乾" to "䷀", "坤" to "䷁", "屯" to "䷂", "蒙" to "䷃",
        "需" to "䷄", "讼" to "䷅", "师" to "䷆", "比" to "䷇",
        "小畜" to "䷈", "履" to "䷉", "泰" to "䷊", "否" to "䷋",
        "同人" to "䷌", "大有" to "䷍", "谦" to "䷎", "豫" to "䷏",
        "随" to "䷐", "蛊" to "䷑", "临" to "䷒", "观" to "䷓",
        "噬嗑" to "䷔", "贲" to "䷕", "剥" to "䷖", "复" to "䷗",
        "无妄" to "䷘", "大畜" to "䷙", "颐" to "䷚", "大过" to "䷛",
        "坎" to "䷜", "离" to "䷝", "咸" to "䷞", "恒" to "䷟",
        "遁" to "䷠", "大壮" to "䷡", "晋" to "䷢", "明夷" to "䷣",
        "家人" to "䷤", "睽" to "䷥", "蹇" to "䷦", "解" to "䷧",
        "损" to "䷨", "益" to "䷩", "夬" to "䷪", "姤" to "䷫",
        "萃" to "䷬", "升" to "䷭", "困" to "䷮", "井" to "䷯",
        "革" to "䷰", "鼎" to "䷱", "震" to "䷲", "艮" to "䷳",
        "渐" to "䷴", "归妹" to "䷵", "丰" to "䷶", "旅" to "䷷",
        "巽" to "䷸", "兑" to "䷹", "涣" to "䷺", "节" to "䷻",
        "中孚" to "䷼", "小过" to "䷽", "既济" to "䷾", "未济" to "䷿",
    )

    /**
     * `title` appears in the choice subtitle, and `focus` is used in the advice prose and the
     * "现实核对" detail.
     */
    enum class ChoiceScene(val title: String, val focus: String) {
        Relationship("关系与意愿", "双方真实意愿、沟通边界与关系成本"),
        Work("工作与投入", "时间投入、关键资源、负责人和退出条件"),
        Money("财务与风险", "可承受金额、最坏损失、现金流与退出条件"),
        Health("健康与专业判断", "症状事实、专业意见和延误处理的风险"),
        Schedule("时间与安排", "时间冲突、同行条件、天气与备选安排"),
        General("代价与可逆性", "真实收益、最难承担的代价和是否可以撤回");

        // Builds the middle suggested action; the Health branch ignores the selected text.
        fun verificationAction(selected: String): String = when (this) {
            Relationship -> "围绕“$selected”先做一次不施压的沟通，确认对方意愿与边界"
            Work -> "为“$selected”核对所需时间、关键资源和最迟停止点"
            Money -> "先给“$selected”设金额上限、最坏损失和明确退出条件"
            Health -> "不要依据随机落点处理健康问题；先记录事实并咨询合适的专业人员"
            Schedule -> "先为“$selected”核对时间、同行条件和可替代方案"
            General -> "把“$selected”缩成一个低成本、可撤回的验证动作"
        }
    }

    /**
     * Outcome of a cup throw, chosen only by the count of flat faces in `grail`.
     */
    enum class GrailType {
        Holy,
        Laughing,
        Negative,
    }

}

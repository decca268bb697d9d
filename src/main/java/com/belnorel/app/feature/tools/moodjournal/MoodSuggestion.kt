/*
 * Turns a mood level plus optional causes and feeling words into short preset journal lines, taken
 * from a fixed in-code library, so the set of eligible lines has no randomness. lines picks the
 * Pack for the level and chooses which of its lists apply, based on whether real causes and words
 * were given and whether it is night. It then fills the {c} and {w} placeholders with naturally
 * joined labels. pick calls lines and draws one entry, optionally excluding the previous one. The
 * object keeps no state between calls, so the functions can be called in any order.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import kotlin.random.Random

/**
 * 心情建议 · 安慰库，纯本地、零 AI。
 *
 * 按心情 **程度（MoodLevel）× 信息量** 分五档，配套完整。
 *
 * 按「输入了什么信息」匹配体面的一小句话：
 *  - 有诱因 + 有感受词 → 都提（含 {c} {w}）
 *  - 只有诱因          → 只提诱因
 *  - 只有感受词        → 只提感受词
 *  - 都没有            → 通用陪伴句
 *  - 深夜时段且有诱因或都没有 → 追加深夜句
 *  - 选了「不清楚」     → 不追问，说一句没关系
 * 占位 {c}=诱因列表，{w}=感受词列表。每档独立措辞，不复用同一句。
 */
object MoodSuggestion {

    /**
     * 这档心情当下、按已填信息，能给的全部预设建议（展示列表用）。
     * —— 顺序固定，同样的输入得到同样的列表。
     */
    fun lines(
        level: MoodLevel,
        words: List<String>,
        causes: List<MoodCause>,
        isNight: Boolean,
    ): List<String> {
        // A fresh Pack is built on every call, so nothing is cached or shared between calls.
        val pack = library(level)
        // MoodCause.unknown is removed here so it never reaches {c}; choosing only unknown
        // therefore counts as having no cause.
        val realCauses = causes.filter { it != MoodCause.unknown }
        // This is checked on the original list, so unknown chosen next to real causes still
        // appends the unknown line after the cause-based ones.
        val unknownChosen = causes.contains(MoodCause.unknown)
        val hasCause = realCauses.isNotEmpty()
        val hasWords = words.isNotEmpty()
        // At most three causes and three words are named in the text; any beyond the third are
        // dropped from the sentence but still count toward hasCause and hasWords.
        val c = joinCauses(realCauses.take(3))
        val w = joinWords(words.take(3))

        // 用固定顺序拼（不随机）
        val out = mutableListOf<String>()
        // 信息量分档：
        //  both   : 有诱因且有感受词（同时带上只有诱因、只有感受词的句子）
        //  cause  : 只有诱因
        //  word   : 只有感受词
        //  generic: 都没有
        when {
            // With both kinds of input the list also includes the cause-only and word-only
            // sentences; at night the cause night line is added, never nightGeneric.
            hasCause && hasWords -> { out += pack.both; out += pack.cause; out += pack.word; if (isNight) out += pack.nightCause }
            // Causes without words skip the both and word lists, so no sentence with {w} can
            // appear.
            hasCause && !hasWords -> { out += pack.cause; if (isNight) out += pack.nightCause }
            // Words alone get no night sentence, even when isNight is true.
            !hasCause && hasWords -> { out += pack.word }
            else -> { out += pack.generic; if (isNight) out += pack.nightGeneric }
        }
        // 选了「不清楚」再追加一句体面带过（不追问）
        if (unknownChosen) out += pack.unknown
        // Placeholders are filled after the lists are merged, and distinct then drops any sentence
        // identical to an earlier one, keeping first-seen order. Example: level low, causes
        // [unknown], no words, night gives 7 generic + 2 nightGeneric + 1 unknown = 10 lines.
        return out.map { it.replace("{c}", c).replace("{w}", w) }.distinct()
    }

    /**
     * 随机抽一句展示。[avoiding] 可排除上一句，避免连按还是同一句。
     * [random] 仅用于抽签（不影响「可选句集合」）。
     */
    fun pick(
        level: MoodLevel,
        words: List<String>,
        causes: List<MoodCause>,
        isNight: Boolean,
        avoiding: String? = null,
        random: Random = Random.Default,
    ): String {
        // The eligible set depends only on the four inputs; avoiding and random affect just which
        // entry is drawn.
        val all = lines(level, words, causes, isNight)
        // If every line equals avoiding, for example when only one line exists, the filter would
        // leave nothing, so the full list is used and the same line may repeat.
        val pool = all.filter { it != avoiding }.ifEmpty { all }
        // Returns an empty string rather than passing zero to nextInt, which would throw.
        if (pool.isEmpty()) return ""
        // nextInt(size) yields an index from 0 to size-1; passing a seeded Random makes the draw
        // repeatable.
        return pool[random.nextInt(pool.size)]
    }

    // 用顿号和「和」连接列出（自然阅读，不用斜杠）
    private fun joinCauses(list: List<MoodCause>): String {
        // Labels come from each cause's rawValue, so the text shows whatever that property holds.
        val labels = list.map { it.rawValue }
        return when (labels.size) {
            // An empty input yields an empty string, which is never shown because {c} sentences
            // are only added when a real cause exists.
            0 -> ""
            1 -> labels[0]
            // Two labels become "A和B" and three become "A、B和C"; the caller's take(3) keeps the
            // list within these cases.
            2 -> "${labels[0]}和${labels[1]}"
            else -> "${labels[0]}、${labels[1]}和${labels[2]}"
        }
    }

    // 每个词加「」后连接，最多 3 个（已在调用处 take(3)）
    private fun joinWords(list: List<String>): String {
        // Each word is wrapped in corner brackets, so the word 累 becomes 「累」.
        val labels = list.map { "「$it」" }
        return when (labels.size) {
            // An empty list gives an empty string, which is never shown because {w} sentences are
            // only added when words exist.
            0 -> ""
            1 -> labels[0]
            // Two words give 「A」和「B」.
            2 -> "${labels[0]}和${labels[1]}"
            else -> "${labels[0]}${labels[1]}和${labels[2]}"
        }
    }

    // ── 安慰库（按心情程度五档）——每档每个信息组合一套完整、独立措辞 ──

    private class Pack(
        val generic: List<String>,      // 都没有
        val nightGeneric: List<String>, // 深夜 + 都没有
        val cause: List<String>,        // 只有诱因（{c}）
        val nightCause: List<String>,   // 深夜 + 有诱因
        val word: List<String>,         // 只有感受词（{w}）
        val both: List<String>,         // 诱因 + 感受词（{c}{w}）
        val unknown: String,            // 选了「不清楚」
    )

    /**
     * The when is used as an expression without else, so every MoodLevel value needs a branch
     * here. Each Pack holds generic lists of six or seven sentences, four cause and four both
     * sentences, five word sentences, night lists of one or two, and a single unknown line.
     */
    private fun library(level: MoodLevel): Pack = when (level) {
        // 很低 —— 最柔，不催不理：先接住，不分析、不让做事
        MoodLevel.low -> Pack(
            generic = listOf(
                "今天有点撑不住，先在这儿放一放。",
                "说不清哪里不对，只是整个人都低低的。",
                "不想解释，也不想硬撑，写下一两个字就好。",
                "今天走得慢，慢一点也没关系。",
                "有些话说不出口，先放在这儿。",
                "心里像压了块湿布，沉沉的。",
                "什么都不想做，只记一下：今天确实难。",
            ),
            nightGeneric = listOf("夜深了，这一天先放下，难的部分不用今晚想明白。", "今天是撑着过完的，到这儿就够了。"),
            cause = listOf(
                "{c}的事压得我喘不过气，先写在这儿。",
                "关于{c}，现在不想讲道理，只想说一句：真的很难。",
                "{c}这几天一直悬着，今天更重了些。",
                "都是{c}的事，说起来不长，压起来很久。",
            ),
            nightCause = listOf("夜里又想起{c}，先不想了，明天再说。"),
            word = listOf(
                "说得具体一点，大概是{w}。",
                "{w}，就是现在的我。",
                "心里一直是{w}的样子，先记下。",
                "要找个词的话，是{w}。",
                "{w}，今天写到这儿也行。",
            ),
            both = listOf(
                "{c}的事，让我觉得{w}。",
                "因为{c}，心里全是{w}，先不展开。",
                "{w}，大概都是{c}带来的。",
                "关于{c}，我现在只想说：{w}。",
            ),
            unknown = "说不上来为什么，低就是低，不用理由。",
        )
        // 低落 —— 闷闷的没劲
        MoodLevel.dim -> Pack(
            generic = listOf(
                "不算坏，就是沉，肩上像挂着点什么。",
                "今天有点闷，没出什么大事，就是提不起来。",
                "一整天都慢半拍，也不知道在等什么。",
                "心里有块地方没放平，先记下。",
                "说不上糟，也说不上好，就是有点沉。",
                "想轻松一点，又松不下来。",
            ),
            nightGeneric = listOf("今天一直悬着，这会儿还没放下。", "夜里安静下来，才发觉今天挺沉的。"),
            cause = listOf(
                "{c}的事一直在心里挂着，有点沉。",
                "关于{c}，没到过不去的地步，但松不下来。",
                "今天有点被{c}牵着走。",
                "{c}那边还没理顺，心里跟着悬着。",
            ),
            nightCause = listOf("睡前还惦记着{c}，先写下来，让它留在纸上。"),
            word = listOf(
                "要说具体些，是{w}。",
                "今天的底色是{w}，淡淡的，但一直在。",
                "{w}，比「还行」差一点，比「不好」好一点。",
                "给今天找个词，大概是{w}。",
                "{w}，没到要紧的地步，但是真的。",
            ),
            both = listOf(
                "{c}的事，让今天有点沉，具体是{w}。",
                "因为{c}，心里是{w}，不重，但一直在。",
                "{w}，多半和{c}有关。",
                "关于{c}，我的感觉是{w}。",
            ),
            unknown = "说不上来为什么沉，不用急着找原因。",
        )
        // 平淡 —— 平稳、放过自己，不评判对错
        MoodLevel.flat -> Pack(
            generic = listOf(
                "今天很普通，普通到想记一笔。",
                "水面很平，什么也没发生，这样也挺好。",
                "吃了饭，做了事，天黑了，就这样。",
                "不好不坏，今天交给平常心。",
                "平平常常的一天，留个记号。",
                "没什么要说的，那就说没什么。",
            ),
            nightGeneric = listOf("夜里很静，今天没什么起落，收好就睡。", "这一天不亮也不暗，记一句就收了。"),
            cause = listOf(
                "今天和{c}有关的事，都挺平常。",
                "关于{c}，没什么特别，照常过。",
                "{c}的事还是老样子，不急。",
                "{c}占了今天不少时间，但心里没起浪。",
            ),
            nightCause = listOf("回头看今天，{c}的事也就那样，平平过去了。"),
            word = listOf(
                "要说一个词，大概是{w}。",
                "今天是{w}的一天，不需要更多了。",
                "{w}，也算是一种状态。",
                "心里就是{w}，没什么要改的。",
                "{w}，今天就这样。",
            ),
            both = listOf(
                "{c}的事照旧，我心里是{w}。",
                "说到{c}，今天的感觉是{w}。",
                "{c}这边，心里的感觉是{w}。",
                "{w}，大概和{c}有点关系。",
            ),
            unknown = "说不上来什么原因，也许本来就没有。",
        )
        // 尚可 —— 渐好、放过自己，不真正开心也不假装
        MoodLevel.fair -> Pack(
            generic = listOf(
                "今天有几处顺手，心里松了一点。",
                "没什么大事，但心情是向上的。",
                "天不算亮，但风是软的。",
                "今天比昨天好一些，记下这一点点。",
                "有一刻觉得，日子也没那么难。",
                "心里亮了一小块，不大，够用。",
            ),
            nightGeneric = listOf("这一天收得不错，躺下之前，记一句。", "夜里想想今天，还挺值得的。"),
            cause = listOf(
                "{c}的事，今天顺了一些。",
                "关于{c}，有一点好转，先记着。",
                "{c}那边让我松了口气。",
                "今天{c}没添乱，已经很好了。",
            ),
            nightCause = listOf("睡前想到{c}，心里是松的。"),
            word = listOf(
                "具体一点，是{w}。",
                "今天的心情，可以叫{w}。",
                "{w}，这个词留给今天。",
                "心里是{w}的，想留住这点。",
                "{w}，这一点也值得留。",
            ),
            both = listOf(
                "因为{c}，今天心里是{w}。",
                "{c}的事带来了一点{w}，不大，但真实。",
                "{w}，多半是{c}给的。",
                "说到{c}，我现在的感觉是{w}。",
            ),
            unknown = "说不上为什么好，好就好吧，收下。",
        )
        // 很好 —— 要真，不浮夸、不催人精致
        MoodLevel.bright -> Pack(
            generic = listOf(
                "今天心里亮亮的，想把这一刻留住。",
                "有件事让我笑了，记下来，以后翻回来再笑一次。",
                "此刻很轻，轻到想多写几句。",
                "好像哪儿都顺，就把这点顺写下来。",
                "天晴了，至少心里晴了。",
                "想告诉以后的自己：今天是好的。",
            ),
            nightGeneric = listOf("今天收得很漂亮，睡前把它写下来。", "夜里还亮着，今天是值得留的一天。"),
            cause = listOf(
                "{c}的事有了好消息，想留一笔。",
                "关于{c}，今天格外顺。",
                "{c}那边让我挺开心，值得记。",
                "因为{c}，今天心里亮了一大块。",
            ),
            nightCause = listOf("睡前还在想{c}的事，嘴角是往上的。"),
            word = listOf(
                "具体一点，是{w}。",
                "今天的词是{w}，以后翻到会想起来。",
                "{w}，先记在这儿，别让它跑了。",
                "心里全是{w}。",
                "{w}，以后翻回来，一定会笑。",
            ),
            both = listOf(
                "{c}的事带来了{w}，想留一笔。",
                "因为{c}，今天是{w}的。",
                "{w}，都是{c}给的。",
                "说到{c}，今天的我是{w}。",
            ),
            unknown = "说不上为什么这么好，先收下这份亮。",
        )
    }
}

/*
 * Lays out slide text as plain strings, counting grapheme clusters from BreakIterator instead of
 * UTF-16 chars. A title either keeps its preset line breaks or goes through a dynamic-programming
 * line balancer that tries smaller and smaller scale factors. canBreak and the punctuation and
 * glue sets decide where a break is allowed and which breaks cost less. Body helpers detect list
 * lines and split off their markers. The vertical helpers drop punctuation and cut the remaining
 * graphemes into columns with a matching font size.
 */
package com.belnorel.app.feature.ask.slides

/**
 * 幻灯片标题与正文的纯文本排版算法：断行、强调区间、列表标记拆分、竖排分列。
 *
 * 全部按书写簇操作（[graphemes]）——中文一字一簇，combining/emoji
 * 也按视觉字符计。没有 Compose 依赖。
 */
object AskSlideText {

    /** 书写簇。 */
    fun graphemes(s: String): List<String> {
        // An empty string returns before the iterator is set up.
        if (s.isEmpty()) return emptyList()
        val it = java.text.BreakIterator.getCharacterInstance()
        it.setText(s)
        val out = ArrayList<String>()
        // first() gives 0 and each next() gives the following boundary, so each substring is
        // exactly one cluster; the loop ends when next() returns DONE.
        var start = it.first()
        var end = it.next()
        while (end != java.text.BreakIterator.DONE) {
            out.add(s.substring(start, end))
            start = end
            end = it.next()
        }
        return out
    }

    fun count(s: String): Int = graphemes(s).size

    /** 标题字号阶梯（乘以 base）。 */
    fun titleSize(s: String, base: Double = 1.0): Double {
        // Newlines are removed so preset breaks do not count toward the length; for example, 10
        // graphemes give 56.0 * base.
        val n = count(s.replace("\n", ""))
        val size = when {
            n <= 8 -> 66.0; n <= 12 -> 56.0; n <= 16 -> 47.0; n <= 20 -> 41.0; else -> 35.0
        }
        return size * base
    }

    data class TitleLayout(val text: String, val size: Double)

    /**
     * 标题排版：有多行预设换行（且强调词落在其中）时直接采用；否则按字素数动态规划均衡断行，
     * 逐步缩小字号，都排不下则回退到 0.55 倍字号。
     */
    fun layout(rawTitle: String, em: String, width: Double, base: Double): TitleLayout {
        val parts = rawTitle.split("\n").filter { it.isNotEmpty() }
        /**
         * Preset lines are used only when there are at least two non-empty lines and the emphasis
         * is empty or sits whole inside one line. The size is base capped at width / longest line,
         * so width 300 with a longest line of 10 gives at most 30.
         */
        if (parts.size > 1 && (em.isEmpty() || parts.any { it.contains(em) })) {
            val longest = parts.maxOf { count(it) }
            return TitleLayout(parts.joinToString("\n"), minOf(base, width / longest.toDouble()))
        }
        val flat = parts.joinToString("")
        val chars = graphemes(flat)
        val total = chars.size
        val strongStart: Int; var strongEnd: Int
        if (em.isNotEmpty()) {
            // indexOf returns a UTF-16 offset, so the prefix is recounted in graphemes; strongEnd
            // is exclusive.
            val idx = flat.indexOf(em)
            if (idx >= 0) { strongStart = count(flat.substring(0, idx)); strongEnd = strongStart + count(em) }
            else { strongStart = -1; strongEnd = -1 }
        } else { strongStart = -1; strongEnd = -1 }
        val keep = strongStart >= 0
        if (total == 0) return TitleLayout(flat, 0.55 * base)
        /**
         * At most 3 lines for titles of up to 18 graphemes, otherwise 4.
         */
        val maxLines = if (total <= 18) 3 else 4
        /**
         * The first pass forbids breaks inside the emphasis span; the second pass drops that rule
         * if nothing fitted.
         */
        for (keepSpan in listOf(true, false)) {
            var sz = 1.0
            // The scale steps from 1.0 down by 0.03 while it stays at least 0.6, which is about 14
            // sizes.
            while (sz >= 0.6) {
                // cap is the number of graphemes per line at this scale; for example, width 300,
                // base 30 and sz 1.0 give 10.
                val cap = max((width / (base * sz)).toInt(), 1)
                // Fewer lines are tried first, and the first line count that works is returned.
                for (lines in 1..maxLines) {
                    // Skips line counts that cannot hold every grapheme at this cap.
                    if (lines * cap < total) continue
                    val target = total.toDouble() / lines.toDouble()
                    val inf = Double.POSITIVE_INFINITY
                    // best[l][e] is the lowest cost of placing the first e graphemes on l lines;
                    // from[l][e] is where that last line starts.
                    val best = Array(lines + 1) { DoubleArray(total + 1) { inf } }
                    val from = Array(lines + 1) { IntArray(total + 1) { -1 } }
                    best[0][0] = 0.0
                    for (line in 1..lines) {
                        for (end in 1..total) {
                            val lo = max(0, end - cap); val hi = end - 1
                            for (start in lo..hi) {
                                if (best[line - 1][start] == inf) continue
                                // Only row 0 has a finite entry at index 0, so start 0 can only
                                // begin the first line.
                                if (start > 0 && !canBreak(total, chars, keep, strongStart, strongEnd, start, keepSpan)) continue
                                // The cost is the squared deviation from an even split; for
                                // example, 10 graphemes on 2 lines give target 5, and a 6-grapheme
                                // line costs 1.
                                val d = (end - start).toDouble() - target
                                var cost = d * d
                                if (start > 0) {
                                    if (goodBreakAfter.contains(chars[start - 1])) cost -= 3
                                    if (closeQuote.contains(chars[start - 1])) cost -= 2
                                    if (weakStart.contains(chars[start])) cost += 6
                                    if (keep && (start == strongStart || start == strongEnd)) cost -= 3
                                }
                                // A line holding a single grapheme costs an extra 30, which
                                // strongly discourages orphans.
                                if (end - start == 1) cost += 30
                                val cand = best[line - 1][start] + cost
                                if (cand < best[line][end]) { best[line][end] = cand; from[line][end] = start }
                            }
                        }
                    }
                    if (best[lines][total] < inf) {
                        val starts = ArrayList<Int>()
                        var end = total
                        var line = lines
                        // Walks back through from to collect the start index of every line except
                        // the first.
                        while (line > 1) { val s = from[line][end]; starts.add(s); end = s; line -= 1 }
                        val text = StringBuilder()
                        for ((i, c) in chars.withIndex()) {
                            if (starts.contains(i)) text.append('\n')
                            text.append(c)
                        }
                        return TitleLayout(text.toString(), base * sz)
                    }
                }
                sz -= 0.03
            }
        }
        /**
         * When no scale and no line count fits, the unbroken title is returned at 0.55 scale.
         */
        return TitleLayout(flat, base * 0.55)
    }

    /** 不应被拆开的双字词。 */
    private val glue: Set<String> = setOf(
        "日子", "什么", "怎么", "为什", "没有", "不是", "可以", "因为", "所以", "时候", "孩子", "房子", "样子",
        "一顿", "第一", "一次", "一个", "一点", "一天", "一半", "自己", "已经", "今天", "明天", "昨天", "节气",
        "黄历", "八字", "生肖", "风水", "命盘", "合盘", "择日", "解梦", "名字", "老人", "父母", "朋友", "家人",
        "工作", "弯路", "出门", "年纪", "结婚")
    /**
     * These sets are compared against single graphemes, so each punctuation mark is stored as its
     * own cluster.
     */
    private val noBreakBefore: Set<String> = graphemes("」』）,，。、！？：；").toSet()
    private val noBreakAfter: Set<String> = graphemes("「『（").toSet()
    private val goodBreakAfter: Set<String> = graphemes("，、：？！；").toSet()
    private val closeQuote: Set<String> = graphemes("」』").toSet()
    private val weakStart: Set<String> = graphemes("的了吗呢吧啊着过").toSet()

    private fun canBreak(
        total: Int, c: List<String>, keep: Boolean, ss: Int, se: Int, idx: Int, keepSpan: Boolean
    ): Boolean {
        // A break can only fall strictly inside the text.
        if (idx <= 0 || idx >= total) return false
        if (noBreakBefore.contains(c[idx])) return false
        if (noBreakAfter.contains(c[idx - 1])) return false
        // Joins the two graphemes on either side of the break and checks the pair against glue.
        if (glue.contains(c[idx - 1] + c[idx])) return false
        // Only indices strictly inside the span are blocked, so breaks at its edges stay allowed.
        if (keepSpan && keep && idx > ss && idx < se) return false
        return true
    }

    /** 数字列表标记：一位数字后跟 `.`、`、` 或 `．`。 */
    private val numbered = Regex("^\\p{Nd}[.、．]")
    private val numberedStrip = Regex("^\\p{Nd}[.、．]\\s*")

    /** 水平空白：TAB 与空格分隔符（Zs）。 */
    private fun isHSpace(c: Char): Boolean =
        c == '\t' || Character.getType(c).toByte() == Character.SPACE_SEPARATOR

    private fun String.trimSpaces(): String {
        var s = 0; var e = length
        while (s < e && isHSpace(this[s])) s++
        while (e > s && isHSpace(this[e - 1])) e--
        return substring(s, e)
    }

    /** 是否为列表（任一非空行以 · • 或 "1." / "1、" 开头）。 */
    fun isList(b: String): Boolean = b.split("\n").filter { it.isNotEmpty() }
        .any { it.trimSpaces().let { l -> l.startsWith("·") || l.startsWith("•") || numbered.containsMatchIn(l) } }

    /** 行拆成 (标记, 正文)：数字标记或 `·`/`•` 拆出，否则 marker=null。 */
    fun strip(line: String): Pair<String?, String> {
        // The line is trimmed before matching because both regex patterns are anchored at the
        // start.
        val t = line.trimSpaces()
        // 数字标记：marker 为命中段去掉两端 [.、．] 与空格后的部分；正文为命中段之后的内容，不 trim。
        numberedStrip.find(t)?.let { m ->
            val marker = m.value.trim { it == '.' || it == '、' || it == '．' || it == ' ' }
            return marker to t.drop(m.value.length)
        }
        // 符号标记：去掉首个书写簇，正文去除两端水平空白。
        if (t.startsWith("·") || t.startsWith("•")) return "·" to graphemes(t).drop(1).joinToString("").trimSpaces()
        // 普通行
        return null to t
    }

    /** 强调在 text 里的 UTF-16 范围（找不到 → null）。 */
    fun emRange(text: String, em: String): IntRange? {
        if (em.isEmpty()) return null
        // Only the first occurrence is used; the range is in UTF-16 units with an exclusive end
        // through until.
        val idx = text.indexOf(em); if (idx < 0) return null
        return idx until idx + em.length
    }

    // ── 竖排 ──────────────────────────────────────────────────────────────────

    /** 标题去标点成字符列。 */
    fun verticalChars(title: String): List<String> {
        val punct = graphemes("，。？！、「」『』：；").toSet()
        return graphemes(title).filterNot(punct::contains)
    }

    /**
     * Up to 8 graphemes fit in one column, 9 to 16 use 8 per column, and more use 9, so 20
     * graphemes become 9, 9 and 2.
     */
    fun verticalPerColumn(count: Int): Int = when { count <= 8 -> count; count <= 16 -> 8; else -> 9 }

    fun verticalColumns(chars: List<String>): List<List<String>> {
        val per = verticalPerColumn(chars.size)
        // per is 0 only for an empty list, and chunked requires a positive size.
        if (per <= 0) return emptyList()
        return chars.chunked(per)
    }

    fun verticalFontSize(perCol: Int): Double = when { perCol <= 6 -> 40.0; perCol <= 8 -> 33.0; else -> 29.0 }
}

private fun max(a: Int, b: Int): Int = kotlin.math.max(a, b)

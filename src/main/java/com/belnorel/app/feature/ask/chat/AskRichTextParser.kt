/*
 * Turns raw answer text into a list of AskBlock items. parseRaw reads the text line by line and
 * sorts each trimmed line into one of these: code fence, Markdown table, divider, heading, bullet,
 * numbered item, quote, callout or paragraph. Runs of lines that AskSnapshot absorbs are merged
 * into one Snapshot block instead. parse then hands the result to normalize, which strips bold
 * markers from list items and headings, turns numbered items into bullets, and promotes short
 * label-like paragraphs to headings. gap gives the spacing between two neighbouring blocks.
 */
package com.belnorel.app.feature.ask.chat

object AskRichTextParser {

    fun parse(raw: String): List<AskBlock> = normalize(parseRaw(raw))

    fun parseRaw(raw: String): List<AskBlock> {
        val blocks = mutableListOf<AskBlock>()
        val lines = raw.split("\n")
        // snapshot is the block still being built; it must be flushed before any other block is
        // appended so that block order matches line order.
        var snapshot = AskSnapshot()
        var index = 0

        // Adds the pending snapshot only if it is non-empty and then resets it, so back-to-back
        // calls add nothing.
        fun flushSnapshot() {
            if (!snapshot.isEmpty) blocks.add(AskBlock.Snapshot(snapshot))
            snapshot = AskSnapshot()
        }

        while (index < lines.size) {
            val trimmed = lines[index].askTrimWhitespaces()
            index += 1
            if (trimmed.isEmpty()) continue

            if (trimmed.startsWith("```")) {
                flushSnapshot()
                val body = mutableListOf<String>()
                // Body lines are kept untrimmed so indentation survives; a fence with no closing
                // line takes in every remaining line.
                while (index < lines.size && !lines[index].askTrimWhitespaces().startsWith("```")) {
                    body.add(lines[index]); index += 1
                }
                // Steps past the closing fence only when one was found.
                if (index < lines.size) index += 1
                blocks.add(AskBlock.Code(body.joinToString("\n")))
                continue
            }

            // Markdown 表格：表头行 + 分隔行（---|---）+ 数据行。
            if (trimmed.startsWith("|") && index < lines.size && isTableSeparator(lines[index].askTrimWhitespaces())) {
                // A table needs the very next line to be a separator, which is skipped; rows go on
                // only while lines start with "|", so a blank line ends the table.
                flushSnapshot()
                val header = tableCells(trimmed)
                index += 1
                val rows = mutableListOf<List<String>>()
                while (index < lines.size) {
                    val rowLine = lines[index].askTrimWhitespaces()
                    if (!rowLine.startsWith("|")) break
                    rows.add(tableCells(rowLine)); index += 1
                }
                blocks.add(AskBlock.Table(header, rows))
                continue
            }

            if (isDivider(trimmed)) { flushSnapshot(); blocks.add(AskBlock.Divider); continue }

            // Absorption is tried before any other line type, so a line AskSnapshot accepts never
            // becomes another block; a line it rejects closes the current snapshot.
            val absorbed = snapshot.absorbing(trimmed)
            if (absorbed != null) { snapshot = absorbed; continue }
            flushSnapshot()

            // Checks run in priority order: heading, bullet, numbered, quote, callout. For
            // example, "- 注意：x" becomes a bullet rather than a callout, and a ">" line is never
            // tested as a callout.
            val heading = headingText(trimmed)
            val bullet = if (heading == null) bulletText(trimmed) else null
            val ordered = if (heading == null && bullet == null) numberedText(trimmed) else null
            val callout = if (heading == null && bullet == null && ordered == null && !trimmed.startsWith(">")) {
                calloutText(trimmed)
            } else null
            when {
                heading != null -> blocks.add(AskBlock.Heading(heading))
                bullet != null -> blocks.add(AskBlock.Bullet(bullet))
                ordered != null -> blocks.add(AskBlock.Numbered(ordered.first, ordered.second))
                trimmed.startsWith(">") -> blocks.add(AskBlock.Quote(trimmed.drop(1).askTrimWhitespaces()))
                callout != null -> blocks.add(AskBlock.Callout(callout))
                else -> blocks.add(AskBlock.Paragraph(trimmed))
            }
        }
        flushSnapshot()
        return blocks
    }

    /**
     * 块级规范化：
     * - 去掉要点、编号与标题中残留的 `**`，去星后为空的要点/编号丢弃，编号项统一转为要点；
     * - 识别「伪标题」短段：纯加粗短行、或以「：」收尾（不超过 15 字）且后接要点 → `AskBlock.Heading`；
     * - 总结类段落（总结/小结/结论/综上等）不升格。
     */
    fun normalize(blocks: List<AskBlock>): List<AskBlock> {
        // For example, Numbered("1.", "**重点**") becomes Bullet("重点"), while Bullet("****") is
        // dropped because it is empty once the stars are removed.
        val cleaned = blocks.mapNotNull { b ->
            when (b) {
                is AskBlock.Bullet -> { val t = stripStrong(b.text); if (t.isEmpty()) null else AskBlock.Bullet(t) }
                is AskBlock.Numbered -> { val t = stripStrong(b.text); if (t.isEmpty()) null else AskBlock.Bullet(t) }
                is AskBlock.Heading -> AskBlock.Heading(stripStrong(b.text))
                else -> b
            }
        }
        // 伪标题升格（基于已去星的段落文本与其后块判断）。
        return cleaned.mapIndexed { i, b ->
            if (b !is AskBlock.Paragraph) return@mapIndexed b
            // text has the stars removed, but the bold-line test below checks the raw b.text.
            val text = stripStrong(b.text)
            if (isSummary(text)) return@mapIndexed b
            // For example, "**风险提示**：" matches, with 1 to 14 non-star characters between the
            // markers, and becomes Heading("风险提示").
            val strongWhole = shortBoldLine.matches(b.text.askTrimWhitespaces())
            // For example, "主要原因：" followed by a Bullet becomes Heading("主要原因"); the 15-character
            // limit is measured on the de-starred text.
            val colonLabel = (text.endsWith("：") || text.endsWith(":")) && text.askCharacterCount() <= 15 &&
                (cleaned.getOrNull(i + 1) is AskBlock.Bullet)
            when {
                strongWhole -> AskBlock.Heading(text.trimEnd('：', ':'))
                colonLabel -> AskBlock.Heading(text.dropLast(1).askTrimWhitespaces())
                else -> b
            }
        }
    }

    private val shortBoldLine = Regex("""^\*\*[^*]{1,14}\*\*[：:]?$""")

    private fun stripStrong(text: String) = text.replace("**", "").askTrimWhitespaces()

    /**
     * Rules are checked in order, so a Heading followed by a Heading gets 22, because the
     * before-heading rule wins over the after-heading value of 9.
     */
    fun gap(before: AskBlock, after: AskBlock): Float {
        if (after is AskBlock.Bullet && before is AskBlock.Bullet) return 8f
        if (after is AskBlock.Numbered && before is AskBlock.Numbered) return 8f
        if (before is AskBlock.Heading) return 22f
        if (after is AskBlock.Heading) return 9f
        if (after is AskBlock.Paragraph && before is AskBlock.Bullet) return 10f
        if (after is AskBlock.Paragraph && before is AskBlock.Numbered) return 10f
        return 14f
    }

    fun isSummary(text: String): Boolean {
        // Stars and hashes are removed first, so "**总结：**..." and "## 小结:" are both treated as
        // summaries.
        val t = text.replace("*", "").replace("#", "").askTrimmed()
        return listOf(
            "总结：", "总结:", "小结：", "小结:", "结论：", "结论:", "综上", "一句话总结",
        ).any { t.startsWith(it) }
    }

    /**
     * 是否整句近乎全加粗（可见字符不少于 8 个，且 ≥72% 在加粗内）。
     */
    fun isWholeSentenceEmphasis(line: String): Boolean {
        // For example, 10 visible characters with 8 of them bold gives 0.8 ≥ 0.72, which is true;
        // 7 characters that are all bold is false because the total is under 8.
        var total = 0
        var strong = 0
        for (run in AskInlineMarkdown.parse(line)) {
            val n = run.text.askCharacterCount()
            total += n
            if (run.strong) strong += n
        }
        return total >= 8 && strong.toDouble() / total >= 0.72
    }

    fun calloutText(line: String): String? {
        // The first tag-and-colon prefix that matches decides the result: if nothing follows the
        // prefix, null is returned at once, so "注意：" alone stays a paragraph.
        val t = line.replace("**", "")
        listOf("小提醒", "提醒", "注意", "留意", "需要留意").forEach { tag ->
            listOf("：", ":").forEach { sep ->
                val prefix = tag + sep
                if (t.startsWith(prefix)) {
                    return t.drop(prefix.length).askTrimWhitespaces().takeIf { it.isNotEmpty() }
                }
            }
        }
        return null
    }

    fun isDivider(line: String): Boolean {
        // The line needs three or more copies of a single marker character; "---" qualifies, but
        // "- - -" fails because the spaces break the all-same check.
        if (line.askCharacterCount() < 3) return false
        val c = line.first()
        if (c != '-' && c != '*' && c != '_') return false
        return line.all { it == c }
    }

    fun isTableSeparator(line: String): Boolean =
        line.contains("-") && line.contains("|") &&
            line.replace("|", "").replace(":", "").replace("-", "").replace(" ", "").isEmpty()

    fun tableCells(line: String): List<String> {
        // Only one outer pipe is removed at each end, so "| a | b |" gives ["a", "b"] and "a|b"
        // gives the same cells.
        var t = line.askTrimWhitespaces()
        if (t.startsWith("|")) t = t.drop(1)
        if (t.endsWith("|")) t = t.dropLast(1)
        return t.split("|").map { it.askTrimWhitespaces() }
    }

    fun headingText(line: String): String? {
        // A space must follow the hashes, so "#tag" is not a heading, and "### " gives null
        // because its text is empty.
        if (!line.startsWith("#")) return null
        val text = line.trimStart('#').let {
            if (it.firstOrNull() == ' ') it.askTrimWhitespaces() else return null
        }
        return text.takeIf { it.isNotEmpty() }
    }

    fun bulletText(line: String): String? {
        // The listed marker characters need no following space, but '-' and '*' do, so "-5%" and
        // "**粗体**" are not bullets.
        val first = line.firstOrNull() ?: return null
        if (first in bulletMarkers) return line.drop(1).askTrimWhitespaces()
        if (first == '-' || first == '*') {
            if (line.drop(1).firstOrNull() == ' ') return line.drop(2).askTrimWhitespaces()
        }
        return null
    }

    /** 有序列表：1～2 个 Unicode 数字字符（含 ① 这类其他数字）+ 句点/顿号/括号 + 文字。 */
    fun numberedText(line: String): Pair<String, String>? {
        // For example, "12、内容" gives ("12.", "内容") and "3）步骤" gives ("3.", "步骤"); "123. x" fails
        // the two-digit cap, and a missing separator or empty body returns null.
        val digits = line.takeWhile { it.isUnicodeNumber() }
        if (digits.isEmpty() || digits.length > 2) return null
        val rest = line.drop(digits.length)
        val sep = rest.firstOrNull() ?: return null
        if (sep !in ".、)）") return null
        val body = rest.drop(1).askTrimWhitespaces()
        if (body.isEmpty()) return null
        return digits + "." to body
    }

    // 字符类别 9/10/11：十进制数字、字母数字、其他数字。
    private fun Char.isUnicodeNumber(): Boolean {
        val type = Character.getType(this)
        return type == 9 || type == 10 || type == 11
    }

    private val bulletMarkers = listOf('\u00B7', '\u2022', '\u25CF', '\u25CB', '\u25AA', '\u2023')
}

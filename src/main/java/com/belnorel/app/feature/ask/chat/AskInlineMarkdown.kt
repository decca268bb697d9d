/*
 * Turns one line of Markdown-like text into a list of runs, each flagged strong or plain, with the
 * markup removed. tokenize splits the line into text nodes and runs of * or _ delimiters. As it
 * goes, it resolves backslash escapes, code spans, links, images and autolinks into plain text.
 * processEmphasis then pairs openers with closers using CommonMark-style flanking and
 * rule-of-three checks. It records, in a strongDepth array parallel to the nodes, how many
 * double-character pairs enclose each node. parse prints leftover delimiter characters as literal
 * text and merges neighbouring runs with equal flags, so single-character pairs are consumed but
 * add no styling.
 */
package com.belnorel.app.feature.ask.chat

internal object AskInlineMarkdown {

    fun parse(line: String): List<AskInlineRun> {
        val nodes = tokenize(line)
        // Indexed by node position, not by delimiter position; processEmphasis only increments
        // entries, so the array must start at zero and match nodes.size.
        val strongDepth = IntArray(nodes.size)
        processEmphasis(nodes, strongDepth)
        val runs = mutableListOf<AskInlineRun>()
        nodes.forEachIndexed { index, node ->
            val text = when (node) {
                is Node.Text -> node.text
                is Node.Delim -> node.char.toString().repeat(node.count)
            }
            // Any positive depth counts as strong, so nested strong pairs look the same as a
            // single pair.
            appendRun(runs, text, strongDepth[index] > 0)
        }
        return runs
    }

    /**
     * Empty text is skipped, and text whose flag equals the last run's flag is appended to that
     * run, so no two adjacent runs share a flag.
     */
    private fun appendRun(runs: MutableList<AskInlineRun>, text: String, strong: Boolean) {
        if (text.isEmpty()) return
        val last = runs.lastOrNull()
        if (last != null && last.strong == strong) {
            // The last run is replaced rather than changed, because AskInlineRun's text is a val.
            runs[runs.lastIndex] = AskInlineRun(last.text + text, strong)
        } else {
            runs.add(AskInlineRun(text, strong))
        }
    }

    private fun isUnicodePunctuation(cp: Int): Boolean {
        // ASCII punctuation such as '$' or '+' counts even though Unicode classes those characters
        // as symbols, not punctuation.
        if (cp < 128 && asciiPunctuation.indexOf(cp.toChar()) >= 0) return true
        // Character.getType returns an Int while the category constants are Bytes, so the type is
        // narrowed to compare them.
        return when (Character.getType(cp).toByte()) {
            Character.CONNECTOR_PUNCTUATION,
            Character.DASH_PUNCTUATION,
            Character.START_PUNCTUATION,
            Character.END_PUNCTUATION,
            Character.OTHER_PUNCTUATION,
            Character.INITIAL_QUOTE_PUNCTUATION,
            Character.FINAL_QUOTE_PUNCTUATION -> true
            else -> false
        }
    }

    /**
     * Tab, LF, FF, CR and space, plus any character in the space-separator category.
     */
    private fun isUnicodeWhitespace(cp: Int): Boolean =
        cp == 0x20 || cp == 0x09 || cp == 0x0A || cp == 0x0C || cp == 0x0D ||
            Character.getType(cp) == Character.SPACE_SEPARATOR.toInt()

    private fun tokenize(s: String): MutableList<Node> {
        val nodes = mutableListOf<Node>()
        val textBuf = StringBuilder()

        // Called before each delimiter node, so delimiters always stand alone while escaped text,
        // code spans and link text merge into the surrounding text node.
        fun flushText() {
            if (textBuf.isNotEmpty()) {
                nodes.add(Node.Text(textBuf.toString()))
                textBuf.setLength(0)
            }
        }

        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                // Escaped punctuation becomes literal text, so "\*" never forms a delimiter. A
                // backslash before anything else falls through to the else branch and is kept.
                c == '\\' && i + 1 < s.length && asciiPunctuation.indexOf(s[i + 1]) >= 0 -> {
                    textBuf.append(s[i + 1])
                    i += 2
                }

                c == '`' -> {
                    var runEnd = i
                    while (runEnd < s.length && s[runEnd] == '`') runEnd++
                    val runLen = runEnd - i
                    // The closer must be a backtick run of exactly the same length as the opener.
                    val close = findBacktickClose(s, runEnd, runLen)
                    if (close < 0) {
                        // With no closer, the whole opening run is emitted literally and skipped,
                        // so its backticks cannot later open a shorter span.
                        textBuf.append(s, i, runEnd)
                        i = runEnd
                    } else {
                        var content = s.substring(runEnd, close).replace('\n', ' ')
                        // One space is stripped from each end only when both ends are spaces and
                        // the content is not all spaces; "`` `a` ``" yields "`a`".
                        if (content.length >= 2 &&
                            content.startsWith(" ") &&
                            content.endsWith(" ") &&
                            content.any { it != ' ' }
                        ) {
                            content = content.substring(1, content.length - 1)
                        }
                        textBuf.append(content)
                        i = close + runLen
                    }
                }

                c == '*' || c == '_' -> {
                    var runEnd = i
                    while (runEnd < s.length && s[runEnd] == c) runEnd++
                    val runLen = runEnd - i
                    // The start and end of the line count as a space on that side.
                    val before = if (i == 0) 0x20 else s.codePointBefore(i)
                    val after = if (runEnd < s.length) s.codePointAt(runEnd) else 0x20
                    val afterWs = isUnicodeWhitespace(after)
                    val afterPunct = isUnicodePunctuation(after)
                    val beforeWs = isUnicodeWhitespace(before)
                    val beforePunct = isUnicodePunctuation(before)
                    // In "a*b" the run is both left- and right-flanking, so '*' may open and
                    // close. For '_' the extra checks below make an intraword run unable to do
                    // either.
                    val leftFlanking = !afterWs && (!afterPunct || beforeWs || beforePunct)
                    val rightFlanking = !beforeWs && (!beforePunct || afterWs || afterPunct)
                    val canOpen: Boolean
                    val canClose: Boolean
                    if (c == '*') {
                        canOpen = leftFlanking
                        canClose = rightFlanking
                    } else {
                        canOpen = leftFlanking && (!rightFlanking || beforePunct)
                        canClose = rightFlanking && (!leftFlanking || afterPunct)
                    }
                    flushText()
                    // original and count both start as the run length; only count shrinks, and
                    // original feeds the rule of three.
                    nodes.add(Node.Delim(c, runLen, runLen, canOpen, canClose))
                    i = runEnd
                }

                // For an image the '!' is dropped and only the bracket text is kept.
                c == '!' && i + 1 < s.length && s[i + 1] == '[' -> {
                    val link = matchLink(s, i + 1)
                    if (link != null) {
                        // Link text is added as raw text, so any * or _ inside it never becomes
                        // emphasis.
                        textBuf.append(link.first)
                        i = link.second
                    } else {
                        textBuf.append(c)
                        i += 1
                    }
                }

                c == '[' -> {
                    val link = matchLink(s, i)
                    if (link != null) {
                        textBuf.append(link.first)
                        i = link.second
                    } else {
                        textBuf.append(c)
                        i += 1
                    }
                }

                c == '<' -> {
                    // The pattern is anchored, so match against the rest of the line.
                    val m = autolink.find(s.substring(i))
                    if (m != null) {
                        // Drops the angle brackets and keeps the URL as plain text.
                        val url = m.value.substring(1, m.value.length - 1)
                        textBuf.append(url)
                        i += m.value.length
                    } else {
                        textBuf.append(c)
                        i += 1
                    }
                }

                else -> {
                    textBuf.append(c)
                    i += 1
                }
            }
        }
        flushText()
        return nodes
    }

    /**
     * Skips backtick runs of any other length whole and returns the start index of the first run
     * of exactly runLen, or -1.
     */
    private fun findBacktickClose(s: String, from: Int, runLen: Int): Int {
        var i = from
        while (i < s.length) {
            if (s[i] == '`') {
                var runEnd = i
                while (runEnd < s.length && s[runEnd] == '`') runEnd++
                if (runEnd - i == runLen) return i
                i = runEnd
            } else {
                i += 1
            }
        }
        return -1
    }

    /**
     * Starting at the '[' at open, scans for the balancing ']' while skipping escaped characters.
     * It then requires "(" immediately after and a ")" somewhere later, and returns the bracket
     * text plus the index after ")"; "[a](b) x" gives ("a", 6).
     */
    private fun matchLink(s: String, open: Int): Pair<String, Int>? {
        var depth = 0
        var i = open
        while (i < s.length) {
            val c = s[i]
            if (c == '\\' && i + 1 < s.length) {
                i += 2
                continue
            }
            if (c == '[') depth++
            if (c == ']') {
                depth--
                if (depth == 0) break
            }
            i += 1
        }
        // An unbalanced '[' runs to the end of the line and fails here.
        if (i >= s.length || s[i] != ']') return null
        if (i + 1 >= s.length || s[i + 1] != '(') return null
        // Takes the first ')', so a target containing ')' ends early.
        val close = s.indexOf(')', i + 2)
        if (close < 0) return null
        val target = s.substring(i + 2, close)
        // A target containing a space or newline is rejected, and the '[' is then emitted as text.
        if (target.any { it == ' ' || it == '\n' }) return null
        val text = s.substring(open + 1, i)
        return Pair(text, close + 1)
    }

    /**
     * Walks closers from left to right and, for each, searches backward for the nearest active
     * opener with the same character. A matched pair consumes two characters when both sides have
     * at least two, and one otherwise.
     */
    private fun processEmphasis(nodes: MutableList<Node>, strongDepth: IntArray) {
        val delimIndices = nodes.indices.filter { nodes[it] is Node.Delim }
        var ci = 0
        while (ci < delimIndices.size) {
            val cIdx = delimIndices[ci]
            val closer = nodes[cIdx] as Node.Delim
            // Spent, inactive or non-closing delimiters are passed over.
            if (!closer.active || !closer.canClose || closer.count == 0) {
                ci += 1
                continue
            }
            var oi = ci - 1
            var foundOpener = -1
            while (oi >= 0) {
                val opener = nodes[delimIndices[oi]] as Node.Delim
                if (opener.active &&
                    opener.count > 0 &&
                    opener.char == closer.char &&
                    opener.canOpen
                ) {
                    // "Rule of three": a run that can both open and close may not pair when
                    // the summed lengths are a multiple of 3, unless both lengths are.
                    val oddMatch = (opener.canClose || closer.canOpen) &&
                        (opener.original + closer.original) % 3 == 0 &&
                        (opener.original % 3 != 0 || closer.original % 3 != 0)
                    if (!oddMatch) {
                        foundOpener = oi
                        break
                    }
                }
                oi -= 1
            }
            if (foundOpener < 0) {
                ci += 1
                continue
            }
            val opener = nodes[delimIndices[foundOpener]] as Node.Delim
            val useDouble = opener.count >= 2 && closer.count >= 2
            val markLen = if (useDouble) 2 else 1
            opener.count -= markLen
            closer.count -= markLen

            if (markLen == 2) {
                // Node indices strictly between opener and closer gain one level, so text inside
                // nested strong pairs reaches depth 2.
                var k = delimIndices[foundOpener] + 1
                while (k < cIdx) {
                    strongDepth[k] += 1
                    k += 1
                }
            }
            // Delimiters between the pair are disabled so they cannot later pair across its
            // bounds.
            var k = foundOpener + 1
            while (k < ci) {
                (nodes[delimIndices[k]] as Node.Delim).active = false
                k += 1
            }
            // A closer with characters left stays current and is matched again against earlier
            // openers.
            if (closer.count == 0) {
                ci += 1
            }
        }
    }

    private sealed interface Node {
        class Text(val text: String) : Node
        class Delim(
            val char: Char,
            val original: Int,
            var count: Int,
            val canOpen: Boolean,
            val canClose: Boolean,
        ) : Node {
            /**
             * Cleared once the delimiter lies inside a matched pair.
             */
            var active: Boolean = true
        }
    }

    private val asciiPunctuation = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"

    /**
     * Matches "<scheme:rest>" where the scheme is 2 to 32 characters starting with a letter and
     * the rest has no whitespace or angle brackets.
     */
    private val autolink = Regex("^<[A-Za-z][A-Za-z0-9+.\\-]{1,31}:[^\\s<>]*>")
}

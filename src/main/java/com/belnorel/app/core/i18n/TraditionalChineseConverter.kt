package com.belnorel.app.core.i18n

/**
 * Converts text to Hong Kong traditional Chinese using the zh-HK dictionary tables
 * read from [ChineseDictionarySource]. Phrase matching prefers the longest phrase
 * and falls back to one-to-one character mapping.
 */
class TraditionalChineseConverter(private val source: ChineseDictionarySource) {

    private class Tables {
        val chars = HashMap<Int, String>()
        val phrases = HashMap<String, String>()
        /** Code-point lengths of the phrases that begin with each scalar, longest first. */
        val phraseLengths = HashMap<Int, IntArray>()
        val exact = HashMap<String, String>()
    }

    /** Growable int buffer for one conversion pass. */
    private class IntList(capacity: Int) {
        private var data = IntArray(maxOf(capacity, 8))
        private var size = 0
        fun add(value: Int) {
            // Capacity starts at 8 or more, so doubling always grows.
            if (size == data.size) data = data.copyOf(size * 2)
            data[size++] = value
        }
        fun toArray(): IntArray = data.copyOf(size)
    }

    /** Guards table loading. */
    private val lock = Any()

    companion object {
        /** Eviction threshold of the conversion cache. */
        private const val CACHE_LIMIT = 8000
    }

    /** Access-ordered LRU of converted texts that had no protected spans. It is
     *  cleared whenever [setProtected] changes the protected set. */
    private val cache = object : LinkedHashMap<String, String>(256, 0.75f, true) {
        // Access order makes lookups refresh an entry. The eldest entry is evicted once size
        // passes CACHE_LIMIT.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean =
            size > CACHE_LIMIT
    }

    @Volatile private var tables: Tables? = null

    /** Loads the dictionary tables ahead of the first conversion. */
    fun preload() {
        loadedTables()
    }

    // Protected names per source (name → number of leading scalars to keep),
    // guarded by synchronizing on the map itself. `protectedTerms` is the merged
    // view over all sources, longest terms first, republished as a whole.
    private val protectedBySource = HashMap<String, Map<String, Int>>()

    @Volatile private var protectedTerms: List<ProtectedTerm> = emptyList()
    /** Updates `source`'s contribution to the protected set with `entries`,
     *  where `entries` maps display name → scalar keep-count.
     *  Readers see either the old snapshot or the new snapshot — never a
     *  half-rebuilt list. Entries merge across sources via `max()` so different
     *  sources protecting the same name land at the widest claim.
     *
     * @param replace When `true`, `entries` replace this source's previous names.
     *   When `false`, `entries` are merged into this source's existing names.
     */
    fun setProtected(entries: Map<String, Int>, source: String, replace: Boolean) {
        // Trim names, drop empty ones and clamp each keep-count to the name's length.
        val validated = HashMap<String, Int>()
        for ((k, v) in entries) {
            val s = k.trim()
            val sCp = s.codePointCount(0, s.length)
            // The length check counts scalars, so a surrogate pair counts once. Keep-counts below
            // 1 drop the name.
            if (sCp < 1 || v < 1) continue
            // For example, keep 5 on "張三" is stored as 2.
            validated[s] = minOf(v, sCp)
        }

        // Only clear the cache when this source's stored names actually changed.
        val changed = synchronized(protectedBySource) {
            val next: MutableMap<String, Int> = if (replace) HashMap() else HashMap(protectedBySource[source] ?: emptyMap())
            // In merge mode a name already present keeps the larger of its old and new counts.
            for ((k, v) in validated) next[k] = maxOf(next[k] ?: v, v)
            // Past 4000 names the source falls back to just the new entries.
            val capped = if (next.size > 4000) HashMap(validated) else next
            // Map equality compares contents, so re-sending the same names leaves the cache
            // intact.
            val same = protectedBySource[source] == capped
            if (!same) {
                protectedBySource[source] = capped
                // Rebuild the unified view, keeping the widest keep-count per name.
                val merged = HashMap<String, Int>()
                protectedBySource.values.forEach { m -> for ((k, v) in m) merged[k] = maxOf(merged[k] ?: v, v) }
                protectedTerms = merged
                    .map { (k, v) -> ProtectedTerm(k.codePoints().toArray(), v) }
                    .sortedByDescending { it.term.size }
            }
            !same
        }
        // The cache is cleared after releasing protectedBySource, so the two locks are never
        // nested.
        if (changed) synchronized(cache) { cache.clear() }
    }

    /** Converts [text], keeping the names of the installed protected set and the
     *  non-empty names in [extra] (kept whole, for this call only) unchanged.
     *  Results without protected spans are cached. */
    fun convert(text: String, extra: List<String> = emptyList()): String {
        val localProtected = extra
        val input = text.codePoints().toArray()
        // Fast path: without any scalar from U+3400 up and without curly quotes
        // there is nothing to convert.
        if (input.none { it >= 0x3400 || it == 0x2018 || it == 0x2019 || it == 0x201C || it == 0x201D }) return text
        val narrowedTerms = if (localProtected.any { it.isNotEmpty() }) {
            val cur = ArrayList(protectedTerms)
            for (name in localProtected) {
                if (name.isEmpty()) continue
                val arr = name.codePoints().toArray()
                // Extra names keep every scalar.
                cur.add(ProtectedTerm(arr, arr.size))
            }
            cur
        } else {
            protectedTerms
        }
        val hit = protectedSpans(input, narrowedTerms)

        if (hit.isEmpty()) {
            // The cache key is the text alone. This is valid only because cached results had no
            // protected spans.
            synchronized(cache) { cache[text] }?.let { return it }
            val converted = convert(input, emptyList())
            synchronized(cache) { cache[text] = converted }
            return converted
        }

        // Results with protected spans depend on the protected names, so they
        // are not cached.
        return convert(input, hit)
    }

    /** One protected name as scalars, with the number of leading scalars to keep. */
    private class ProtectedTerm(val term: IntArray, val keep: Int)

    /** Scalar ranges that are copied unchanged. Each match of a term keeps its
     *  first `keep` scalars. Ranges are sorted by start (longer first on ties),
     *  and any range overlapping an earlier one is dropped. */
    private fun protectedSpans(input: IntArray, terms: List<ProtectedTerm>): List<IntRange> {
        if (terms.isEmpty()) return emptyList()
        val hits = ArrayList<IntRange>()
        for (entry in terms) {
            val term = entry.term
            if (term.isEmpty() || term.size > input.size) continue
            var i = 0
            while (i + term.size <= input.size) {
                // The cheap first-scalar check runs before the full comparison. After a match the
                // scan jumps past the whole term, so matches of one term never overlap. The span
                // covers only `keep` scalars: "張三豐" with keep 2 yields 0..1, and "豐" is still
                // converted.
                if (input[i] == term[0] && matches(input, i, term)) {
                    hits.add(i until i + entry.keep)
                    i += term.size
                } else {
                    i++
                }
            }
        }
        hits.sortWith(Comparator { a, b ->
            if (a.first != b.first) a.first.compareTo(b.first)
            else b.count().compareTo(a.count())
        })
        val merged = ArrayList<IntRange>()
        for (hit in hits) {
            val last = merged.lastOrNull()
            // Hits are sorted by start, so a hit starting at or before the last kept end is
            // dropped, even if it reaches further. On equal starts the longer hit comes first and
            // wins.
            if (last == null || hit.first > last.last) {
                merged.add(hit)
            }
        }
        return merged
    }

    private fun matches(input: IntArray, start: Int, needle: IntArray): Boolean {
        for (i in needle.indices) if (input[start + i] != needle[i]) return false
        return true
    }

    private fun convert(input: IntArray, protectedSpans: List<IntRange>): String {
        val tables = loadedTables()
        if (protectedSpans.isEmpty()) {
            // Whole-input exact entries apply only when nothing is protected.
            tables.exact[codePointString(input, 0, input.size)]?.let { return it }
        }

        val out = IntList(input.size)
        var cursor = 0

        for (span in protectedSpans) {
            val start = span.first
            // IntRange.last is inclusive.
            val endExclusive = span.last + 1

            if (cursor < start) convertBody(input, cursor, start, tables, out)
            // Copy the protected span unchanged.
            for (k in start until endExclusive) out.add(input[k])
            cursor = endExclusive
        }

        if (cursor < input.size) convertBody(input, cursor, input.size, tables, out)

        return convertQuotes(out.toArray())
    }

    /** Converts `input[from, to)` longest phrase first, falling back to the
     *  single-character table, and appends the result to [out]. */
    private fun convertBody(input: IntArray, from: Int, to: Int, t: Tables, out: IntList) {
        val n = to - from
        var i = 0

        while (i < n) {
            var matched = false
            val lengths = t.phraseLengths[input[from + i]]
            if (lengths != null) {
                for (len in lengths) {
                    // Lengths are longest first, so the first table hit is the longest phrase.
                    // Lengths past `to` are skipped, so a phrase never runs into a protected span
                    // or past the end.
                    if (len > n - i) continue
                    val phrase = t.phrases[codePointString(input, from + i, len)]
                    if (phrase != null) {
                        addAll(out, phrase)
                        i += len
                        matched = true
                        break
                    }
                }
            }
            if (!matched) {
                // A scalar with no table entry is copied as is.
                t.chars[input[from + i]]?.let { addAll(out, it) } ?: out.add(input[from + i])
                i++
            }
        }
    }

    /** When the text contains any CJK scalar, replaces curly quotes with corner
     *  brackets; a right single quote between two ASCII letters (an apostrophe)
     *  is kept. */
    private fun convertQuotes(input: IntArray): String {
        // Quote conversion depends on CJK in the converted output. Text with curly quotes but no
        // CJK scalars keeps its quotes.
        if (!input.any { isCJK(it) }) return codePointString(input, 0, input.size)
        val out = IntArray(input.size)
        for (i in input.indices) {
            out[i] = when (val cp = input[i]) {
                0x2018 -> 0x300E
                0x201C -> 0x300C
                0x201D -> 0x300D
                // An apostrophe such as "don’t" stays U+2019. At either end of the text, getOrElse
                // yields -1, which is no letter, so the quote becomes a bracket.
                0x2019 -> if (!isASCIILetter(input.getOrElse(i - 1) { -1 })
                    || !isASCIILetter(input.getOrElse(i + 1) { -1 })) 0x300F else cp
                else -> cp
            }
        }
        return codePointString(out, 0, out.size)
    }

    private fun isASCIILetter(v: Int) = v in 65..90 || v in 97..122
    private fun isCJK(v: Int) = v in 0x3400..0x9FFF || v in 0xF900..0xFAFF

    private fun loadedTables(): Tables {
        // Double-checked load. The volatile read skips the lock once tables exist, and the
        // re-check under the lock keeps loading to one time.
        tables?.let { return it }
        return synchronized(lock) {
            tables ?: loadTables().also { tables = it }
        }
    }

    /** Reads tab-separated `key\tvalue` rows; rows without a tab or with an empty key are skipped. */
    private fun rows(name: String, handle: (String, String) -> Unit) {
        val stream = source.open(name) ?: return
        stream.bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val separator = line.indexOf('\t')
                // Catches both -1 (no tab) and 0 (empty key). The value is the rest of the line,
                // so it may be empty or hold more tabs.
                if (separator <= 0) return@forEach
                handle(line.substring(0, separator), line.substring(separator + 1))
            }
        }
    }

    private fun loadTables(): Tables {
        val loaded = Tables()
        rows("zh-hk-chars") { source, target ->
            if (source.codePointCount(0, source.length) == 1) loaded.chars[source.codePointAt(0)] = target
        }
        val byFirstScalar = HashMap<Int, MutableSet<Int>>()
        rows("zh-hk-phrases") { source, target ->
            loaded.phrases[source] = target
            // Lengths are counted in scalars, matching the scalar offsets in convertBody. The set
            // drops duplicate lengths.
            byFirstScalar.getOrPut(source.codePointAt(0)) { HashSet() }.add(source.codePointCount(0, source.length))
        }
        byFirstScalar.forEach { (scalar, lengths) -> loaded.phraseLengths[scalar] = lengths.sortedDescending().toIntArray() }
        rows("zh-hk-exact") { source, target -> loaded.exact[source] = target }
        return loaded
    }

    /** Builds a `String` from `count` code points starting at `offset`. */
    private fun codePointString(scalars: IntArray, offset: Int, count: Int): String =
        buildString(count) {
            for (i in offset until offset + count) appendCodePoint(scalars[i])
        }

    private fun addAll(out: IntList, value: String) {
        var i = 0
        while (i < value.length) {
            // charCount advances two chars for a supplementary scalar.
            val cp = value.codePointAt(i); out.add(cp); i += Character.charCount(cp)
        }
    }
}

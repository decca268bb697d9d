/*
 * Scans free text against a dictionary of dream terms that is parsed once, lazily, from
 * DreamLiveLexiconData, and returns positioned hits grouped by keyword. The lazy index holds the
 * terms, the stop words, the category weights and a negation regex. hits walks the terms in data
 * order and marks matched characters so that later terms cannot overlap them. It drops matches
 * that lie inside a longer stop word and counts the remaining matches per keyword unless they are
 * negated. When more keywords are found than the limit allows, salience picks the strongest, and
 * those are then put back in text order.
 */
package com.belnorel.app.feature.tools.dreamjournal

import java.util.regex.Pattern

/**
 * 本地词典扫描器。
 *
 * 每个位置只匹配一次；落在停用词内的命中与否定语境中的命中不计入（否定命中仍占用位置）；
 * 重要度 = 类权重×10 + min(频次, 3)×4 + min(长度, 4)。
 */
object DreamLiveLexicon {
    /**
     * Here word is the keyword, which id also returns; surface, location and length describe the
     * first matched occurrence in the input.
     */
    data class Hit(
        val word: String,
        val glyph: String,
        val element: String?,
        val surface: String = "",
        val location: Int = 0,
        val length: Int = 0
    ) { val id: String get() = word }

    private class Term(val text: String, val units: Int, val first: Char,
                       val keyword: String, val glyph: String, val element: String?,
                       val category: String, val negatable: Boolean)
    private class Index(
        val terms: List<Term>,
        val stops: List<String>,
        val weights: Map<String, Int>,
        val negation: Pattern?
    )

    /**
     * Each data line reads text|keyword|glyph|element|category|negatable. Lines with fewer than
     * six fields or with empty text are skipped, and an empty element becomes null.
     */
    private val index: Index by lazy {
        val terms = ArrayList<Term>(7000)
        for (line in DreamLiveLexiconData.terms.split("\n")) {
            if (line.isEmpty()) continue
            val f = line.split("|")
            if (f.size < 6) continue
            val t = f[0]; if (t.isEmpty()) continue
            terms.add(Term(t, t.length, t[0], f[1], f[2], f[3].ifEmpty { null },
                f[4], f[5] == "1"))
        }
        val weights = HashMap<String, Int>()
        /**
         * Categories absent from this list get weight 2 in salience.
         */
        for (p in "人物:5,动物:5,神话异常:5,身体:4,场景:4,建筑空间:4,自然:3,水域:3,植物:3,天气天象:3,交通:3,物品:3,行为:3,仪式节庆:3,工作学习:3,饮食:2,颜色光影:2,声音语言:2,数字文字:2,情感:1".split(",")) {
            if (p.isEmpty()) continue
            val kv = p.split(":").filter { it.isNotEmpty() }
            if (kv.size == 2) kv[1].toIntOrNull()?.let { weights[kv[0]] = it }
        }
        val negation = if ("没有|并没有|不是|并不是|并非|从没有|从来没有|根本没有|压根没有|不存在".isNotEmpty()) {
            val neg = "没有|并没有|不是|并不是|并非|从没有|从来没有|根本没有|压根没有|不存在".split("|")
                .filter { it.isNotEmpty() }.map { Pattern.quote(it) }
            try {
                // The pattern is anchored to the window end, so it matches only when a negation,
                // an optional seeing verb and up to two counter characters sit directly before the
                // term, as in 没有看到一条 before 蛇. If compiling fails, the pattern is null and no
                // match counts as negated.
                Pattern.compile("(?:${neg.joinToString("|")})(?:看到|看见|见到|遇到|碰到|发现|出现|梦到|梦见)?[一二两三几个条只头匹颗张把片座间位名]{0,2}$")
            } catch (e: Throwable) { null }
        } else null
        val stops = "它自己 庙会 凤梨 牙科 牙医 火星 冰箱 冰淇淋 冰激凌 冰糖 冰棍 玉米 玉兰 钻研 钻空 金子般 水果 开水 薪水 风水 口水 汗水 水平 水费 水电 水泥 水准 水分 发火 上火 火爆 火热 火气 火锅 火腿 火车 山东 山西 山寨 部门 专门 热门 冷门 窍门 门诊 门店 牙刷 牙膏 车站 车间 车费 车险 手机 手里 手上 一手 手术 手续 手段 手艺 手下 对手 歌手 水手 凶手 助手 选手 路上 路过 风景 风格 风险 风度 风气 风俗 风味 风光 作风 家风 云南 云端 河南 河北 上海 海报 海外 海关 海拔 海量 海选 湖南 湖北 花钱 花费 花时间 花了 花心 花样 花销 花招 草率 草稿 草案 草草 草包 马上 马虎 马桶 马达 牛仔 牛肉 牛排 牛逼 牛皮 羊肉 猪肉 鸡肉 鸡汤 鸡排 龙井 龙虾 龙眼 井然 鸟瞰 雪碧 笔试 笔者 笔直 笔名 脚本 狼狈 色狼 飞快 飞速 飞涨 鼠标 书记 书面 马路 起床 血压 血型 血缘 热血 血糖".split(" ").filter { it.isNotEmpty() }
        Index(terms, stops, weights, negation)
    }

    fun hits(text: String, limit: Int = 6): List<Hit> {
        if (text.isEmpty()) return emptyList()
        val n = text.length
        // A term whose first character never occurs in the text skips the indexOf search entirely.
        val firsts = HashSet<Char>().also { for (c in text) it.add(c) }
        val taken = BooleanArray(n)
        val seen = HashMap<String, Seen>()
        val order = ArrayList<String>()
        for (term in index.terms) {
            if (term.units > n || term.first !in firsts) continue
            var from = 0
            while (from + term.units <= n) {
                val idx = text.indexOf(term.text, from); if (idx < 0) break
                // The search resumes after this match, so overlapping occurrences of the same term
                // are not counted.
                val end = idx + term.text.length; from = end
                if (!isFree(taken, idx, end)) continue
                if (insideStop(text, term, idx, index.stops)) continue
                // A negated match still marks its characters as taken, while a match skipped for a
                // stop word leaves them free.
                if (!term.negatable || !negated(text, idx, index.negation)) {
                    val s = seen[term.keyword]
                    // Only the first occurrence fixes start and term; later matches of any term
                    // sharing the keyword only raise count.
                    if (s != null) s.count++ else { seen[term.keyword] = Seen(idx, 1, term); order.add(term.keyword) }
                }
                for (i in idx until end) taken[i] = true
            }
        }
        var all = order.mapNotNull { seen[it] }.sortedBy { it.start }
        if (all.size > limit) {
            val w = index.weights
            all = all.sortedWith { a, b ->
                val sa = salience(a, w); val sb = salience(b, w)
                // The higher salience comes first; on a tie, the earlier start wins.
                if (sa != sb) sb.compareTo(sa) else a.start.compareTo(b.start)
            }.take(limit).sortedBy { it.start }
        }
        return all.map { Hit(it.term.keyword, it.term.glyph, it.term.element,
            it.term.text, it.start, it.term.units) }
    }

    private class Seen(var start: Int, var count: Int, val term: Term)

    /**
     * Example: weight 5, count 2, one character gives 50+8+1=59; an unlisted category with count 5
     * and six characters gives 20+12+4=36.
     */
    private fun salience(s: Seen, weights: Map<String, Int>): Int =
        (weights[s.term.category] ?: 2) * 10 + minOf(s.count, 3) * 4 + minOf(s.term.units, 4)

    private fun isFree(taken: BooleanArray, a: Int, b: Int): Boolean {
        for (i in a until b) if (taken[i]) return false
        return true
    }

    /**
     * For each stop word longer than the term, tries every offset of the term inside it, for
     * example 火 in 火车, and checks whether the surrounding text spells that stop word.
     */
    private fun insideStop(text: String, term: Term, start: Int, stops: List<String>): Boolean {
        val n = text.length
        for (stop in stops) {
            if (stop.length <= term.units) continue
            var s = 0
            var off = stop.indexOf(term.text, s)
            while (off >= 0) {
                val ws = start - off
                if (ws >= 0 && ws + stop.length <= n && text.substring(ws, ws + stop.length) == stop) return true
                s = off + 1
                if (s + term.units > stop.length) break
                off = stop.indexOf(term.text, s)
            }
        }
        return false
    }

    private fun negated(text: String, start: Int, re: Pattern?): Boolean {
        val pat = re ?: return false
        // Only up to eight characters before the match are examined.
        val window = text.substring(maxOf(0, start - 8), start)
        return pat.matcher(window).find()
    }
}

/*
 * Holds a fixed pool of classical Chinese lines, each with an id and a source, and two companion
 * functions. pick builds an ordering of the pool from a soundscape preference and a night
 * preference. It then hashes a day key plus a round ordinal into a stable index in that ordering.
 * verse splits a line at punctuation into display rows. The two functions share no state.
 */
package com.belnorel.app.feature.tools.mindfulmoment

/**
 * 此刻句——按声景与是否深夜，从古诗词句子里挑一句。
 */
data class MindfulTakeaway(val id: String, val line: String, val source: String) {

    companion object {

        /**
         * Ids are unique here. pick looks entries up by id with firstOrNull, and mapNotNull drops
         * any id in pick's lists that has no match.
         */
        private val pool: List<MindfulTakeaway> = listOf(
            MindfulTakeaway("wangwei-niaoming", "人闲桂花落，夜静春山空。", "王维《鸟鸣涧》"),
            MindfulTakeaway("wangwei-shanju", "明月松间照，清泉石上流。", "王维《山居秋暝》"),
            MindfulTakeaway("wangwei-zhongnan", "行到水穷处，坐看云起时。", "王维《终南别业》"),
            MindfulTakeaway("taoyuanming-yinjiu", "采菊东篱下，悠然见南山。", "陶渊明《饮酒·其五》"),
            MindfulTakeaway("zhugeliang-jiezi", "非淡泊无以明志，非宁静无以致远。", "诸葛亮《诫子书》"),
            MindfulTakeaway("laozi-16", "致虚极，守静笃。", "《老子》第十六章"),
            MindfulTakeaway("daxue-zhizhi", "知止而后有定，定而后能静，静而后能安。", "《大学》"),
            MindfulTakeaway("sushi-dingfengbo", "回首向来萧瑟处，归去，也无风雨也无晴。", "苏轼《定风波》"),
            MindfulTakeaway("changjian-poshan", "曲径通幽处，禅房花木深。", "常建《题破山寺后禅院》"),
            MindfulTakeaway("chenghao-qiuri", "万物静观皆自得，四时佳兴与人同。", "程颢《秋日偶成》"),
            MindfulTakeaway("liao-yunzai", "云在青天水在瓶。", "李翱《赠药山高僧惟俨》"),
            MindfulTakeaway("wumen-chunyou", "春有百花秋有月，夏有凉风冬有雪。", "无门慧开《颂》"),
            MindfulTakeaway("menghaoran-jiande", "野旷天低树，江清月近人。", "孟浩然《宿建德江》"),
            MindfulTakeaway("liubai-jingting", "相看两不厌，只有敬亭山。", "李白《独坐敬亭山》"),
            MindfulTakeaway("weiyingwu-chuzhou", "春潮带雨晚来急，野渡无人舟自横。", "韦应物《滁州西涧》"),
            MindfulTakeaway("liuzongyuan-jiangxue", "孤舟蓑笠翁，独钓寒江雪。", "柳宗元《江雪》"),
            MindfulTakeaway("wangwei-zhuli", "深林人不知，明月来相照。", "王维《竹里馆》"),
            MindfulTakeaway("sushi-chengtian", "何夜无月？何处无竹柏？但少闲人如吾两人者耳。", "苏轼《记承天寺夜游》"),
        )

        /** 超过 9 字时按标点切句，一句一行；不超过 4 字的短句与下一句合并（合并后不超过 maxChars，至少 6）。 */
        fun verse(line: String, maxChars: Int): String {
            // Limits below 6 are raised to 6, so a merged pair may always reach at least six
            // characters.
            val max = maxOf(maxChars, 6)
            // Lines of nine characters or fewer come back unchanged, e.g. 云在青天水在瓶。 with 8.
            if (line.length <= 9) return line

            // 按标点切句
            val seps = "，。？！；"
            val sentences = mutableListOf<String>()
            val cur = StringBuilder()
            for (ch in line) {
                cur.append(ch)
                // Each mark stays at the end of its piece; text after the last mark becomes a
                // final piece once the loop ends.
                if (ch in seps) {
                    sentences.add(cur.toString())
                    cur.clear()
                }
            }
            if (cur.isNotEmpty()) sentences.add(cur.toString())

            val merged = mutableListOf<String>()
            var carry = ""
            for ((i, s) in sentences.withIndex()) {
                val isLast = i == sentences.size - 1
                // A piece of at most four characters waits to join the next one, but the last
                // piece is never held back.
                if (carry.isEmpty() && s.length <= 4 && !isLast) {
                    carry = s
                    continue
                }
                if (carry.isNotEmpty()) {
                    // Example: 回首向来萧瑟处，|归去，|也无风雨也无晴。 holds 归去， (3). With max 12, 3 + 8 = 11 gives
                    // one row 归去，也无风雨也无晴。; with max 10 they stay two rows.
                    if (carry.length + s.length <= max) merged.add(carry + s) else {
                        merged.add(carry); merged.add(s)
                    }
                    carry = ""
                } else {
                    merged.add(s)
                }
            }
            if (carry.isNotEmpty()) merged.add(carry)
            return merged.joinToString("\n")
        }

        /** 声景偏好 + 是否深夜 + 种子(day key 哈希 + 轮数)→ 稳定的一句。 */
        fun pick(soundscape: MindfulSoundscape, hour: MindfulHour, dayKey: String, ordinal: Int): MindfulTakeaway {
            val preferred = when (soundscape) {
                MindfulSoundscape.Rain -> listOf("weiyingwu-chuzhou", "sushi-dingfengbo", "liuzongyuan-jiangxue", "wumen-chunyou")
                MindfulSoundscape.Pine -> listOf("wangwei-shanju", "changjian-poshan", "liubai-jingting", "taoyuanming-yinjiu")
                MindfulSoundscape.Stream -> listOf("wangwei-zhongnan", "wangwei-shanju", "liao-yunzai", "chenghao-qiuri")
                MindfulSoundscape.Tide -> listOf("menghaoran-jiande", "sushi-chengtian", "laozi-16", "daxue-zhizhi")
            }
            var bias = preferred.mapNotNull { id -> pool.firstOrNull { it.id == id } }
            if (hour.isNight) {
                val nightIds = listOf("wangwei-niaoming", "wangwei-zhuli", "sushi-chengtian", "menghaoran-jiande")
                // Night ids go in front of the soundscape ids. For Tide, sushi-chengtian and
                // menghaoran-jiande then appear twice and take two slots each.
                bias = nightIds.mapNotNull { id -> pool.firstOrNull { it.id == id } } + bias
            }
            val ordered = bias.toMutableList()
            // Pool entries not yet present are appended in pool order, so every line stays
            // reachable.
            for (t in pool) if (t !in ordered) ordered.add(t)

            // Base-31 hash over the day key's code points, reduced mod 9973 at each step. This
            // keeps h small and non-negative without Int overflow.
            var h = 0
            var idx = 0
            while (idx < dayKey.length) {
                val cp = dayKey.codePointAt(idx)
                h = (h * 31 + cp) % 9973
                idx += Character.charCount(cp)
            }
            // Negative ordinals count as 0, and each further round moves one slot on. Example: h
            // 100, ordinal 2, 18 entries gives 102 % 18 = 12.
            h += maxOf(ordinal, 0)
            return ordered[h % ordered.size]
        }
    }
}

/*
 * Turns the newest note for each given day into a few Chinese summary lines: the most frequent
 * mood level, the most repeated cause, and how logged levels compare with forecast levels. With no
 * notes at all it returns one fixed prompt line instead.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * 两周回顾的聚合摘要：记录天数、最常落在的心情档、提得最多的原因，
 * 以及和日书预测的对照。
 */
object MoodJournalInsight {

    class Summary(val lines: List<String>)

    /** 按给定的日子汇总最近的记录；一条都没有时只给一句提示。 */
    fun summary(owner: String, days: List<String>, store: MoodJournalStore): Summary {
        val lines = mutableListOf<String>()
        /**
         * Each repeat of a day key in days brings that day's note in again, so it is counted
         * twice.
         */
        val notes = days.mapNotNull { store.latest(owner, it) }

        if (notes.isEmpty()) {
            return Summary(lines = listOf("还没有记过。记上几天，这里会慢慢长出你自己的话。"))
        }

        /**
         * With a single note, the forecast comparison below can match at most one day, so it never
         * reaches its threshold of two and no comparison line is added.
         */
        if (notes.size == 1) {
            lines.add("这十四天里记了一天。再记几天，才看得出起落。")
        } else {
            // 出现次数最多的心情档；次数相同取较高的档
            val counts = LinkedHashMap<Int, Int>()
            for (n in notes) counts[n.moodLevel.rawValue] = (counts[n.moodLevel.rawValue] ?: 0) + 1
            // Ties on count go to the higher level: levels 2,4,2,4 give {2:2, 4:2}, and 4 wins.
            val mostFrequent = counts.maxWithOrNull(compareBy({ it.value }, { it.key }))?.key
            if (mostFrequent != null) {
                lines.add("这十四天记了 ${cn(notes.size)} 天，最常落在「${MoodLevel.clamping(mostFrequent).word}」。")
            }
            // 成因次数 — 第一名出现次数
            val causeCounts = LinkedHashMap<String, Int>()
            // The unknown cause never counts.
            for (n in notes) for (c in n.causes) { if (c != MoodCause.unknown.rawValue) causeCounts[c] = (causeCounts[c] ?: 0) + 1 }
            // On a tie, maxByOrNull keeps the first maximum in insertion order, so the cause that
            // appeared first wins.
            val topCause = causeCounts.maxByOrNull { it.value }
            if (topCause != null && topCause.value >= 2) {
                lines.add("提得最多的是「${topCause.key}」，出现了 ${cn(topCause.value)} 次。")
            }
        }

        // 日/我对照 — 有同日声明时
        var brighter = 0; var quieter = 0; var same = 0
        for (n in notes) {
            // The forecast saved on the note wins; otherwise the store's forecast for that day is
            // used, and days with neither are skipped.
            val declared = n.forecastLevel
                ?: store.forecast(owner, n.dayKey)?.level
                ?: continue
            when {
                n.level > declared -> brighter++
                n.level < declared -> quieter++
                else -> same++
            }
        }
        if ((brighter + quieter + same) >= 2) {
            val parts = buildList {
                if (brighter > 0) add("${cn(brighter)} 天你比日书说的亮")
                if (quieter > 0) add("${cn(quieter)} 天比它沉")
                if (same > 0) add("${cn(same)} 天差不多")
            }
            // Only nonzero counts are joined: brighter 3 and same 1 give two clauses.
            lines.add(parts.joinToString("，") + "。参考是参考，你才是天。")
        }

        return Summary(lines = lines)
    }

    /** 0..20 → 中文数字（2 写作「两」）；其余为阿拉伯数字。 */
    fun cn(n: Int): String {
        val cn = listOf("零", "一", "两", "三", "四", "五", "六", "七", "八", "九", "十")
        return when {
            n in 0..10 -> cn[n]
            // Twelve is spelled out here because index 2 of the list holds 两.
            n in 11..19 -> "十" + (if (n == 12) "二" else cn[n - 10])
            n == 20 -> "二十"
            else -> n.toString()
        }
    }

    /** 1..10 → 中文序数字；其余为阿拉伯数字。 */
    fun ordinalWord(n: Int): String {
        val words = listOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
        return if (n in 1..10) words[n] else n.toString()
    }
}

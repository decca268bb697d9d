package com.belnorel.app.feature.tools.naming

object NamingTerms {

    // Approximate (month, day) start dates of the 24 solar terms.
    // Each entry is (month, day) to term (名, 意境).
    private val terms: List<Triple<Pair<Int, Int>, String, String>> = listOf(
        Triple(1 to 6, "小寒", "冻得硬邦邦，河面结了冰"),
        Triple(1 to 20, "大寒", "一年里最冷的几天"),
        Triple(2 to 4, "立春", "冻土松了，风软了一点"),
        Triple(2 to 19, "雨水", "雪化成了水，地皮湿了"),
        Triple(3 to 6, "惊蛰", "虫子醒了，草芽顶出来"),
        Triple(3 to 21, "春分", "昼夜一样长，草绿了一层"),
        Triple(4 to 5, "清明", "雨细细的，满地是新绿"),
        Triple(4 to 20, "谷雨", "雨水养着庄稼，花开得正盛"),
        Triple(5 to 6, "立夏", "叶子长满了，日头渐渐热起来"),
        Triple(5 to 21, "小满", "麦子灌浆，草长得齐腰"),
        Triple(6 to 6, "芒种", "麦子黄了，人忙起来"),
        Triple(6 to 21, "夏至", "一年里白天最长"),
        Triple(7 to 7, "小暑", "热气蒸上来，蝉叫个不停"),
        Triple(7 to 23, "大暑", "最热的时候，草也晒得低了头"),
        Triple(8 to 8, "立秋", "早晚有了一点凉意"),
        Triple(8 to 23, "处暑", "暑气退了，天高了"),
        Triple(9 to 8, "白露", "清早草上有了露水"),
        Triple(9 to 23, "秋分", "昼夜又一样长，叶子开始黄"),
        Triple(10 to 8, "寒露", "露水冰凉，草色发黄"),
        Triple(10 to 24, "霜降", "第一层霜落在草上"),
        Triple(11 to 8, "立冬", "草枯了，地收起了颜色"),
        Triple(11 to 22, "小雪", "偶尔飘一点雪"),
        Triple(12 to 7, "大雪", "雪盖住了地"),
        Triple(12 to 22, "冬至", "一年里夜最长"),
    )

    /** Term in effect on `month`/`day`: (名, 意境). */
    fun term(month: Int, day: Int): Pair<String, String> {
        // Since day < 100, the key orders dates the same way the calendar does. For example, March
        // 21 becomes 321.
        val key = month * 100 + day
        // Keys below 106 (Jan 1 to 5) keep 冬至 from the previous December.
        var result = terms.last() // entries before the first term year-wrap to the last
        // terms must stay in ascending date order, because the last entry not after key wins. For
        // example, May 1 (501) gives 谷雨 (420).
        for (entry in terms) {
            if (entry.first.first * 100 + entry.first.second <= key) result = entry
        }
        return result.second to result.third
    }
}

/*
 * Models the 24 solar terms as an enum whose rawValue equals its declaration position, and derives
 * every display value for a term from that number. Names, approximate starts and phase labels are
 * read from SeasonSolarTermCalendar by rawValue. Guidance, recipes, care actions, routine and
 * weather text are chosen by which block of six the number falls in. Every property is a computed
 * getter, so each access builds its values anew and nothing is cached. fromRaw turns a stored
 * number back into a term.
 */
package com.belnorel.app.feature.season

/**
 * Each rawValue matches the entry's ordinal; reordering or inserting entries would shift the
 * calendar lookups and what fromRaw returns.
 */
enum class SeasonSolarTerm(val rawValue: Int) {
    Lichun(0),
    Yushui(1),
    Jingzhe(2),
    Chunfen(3),
    Qingming(4),
    Guyu(5),
    Lixia(6),
    Xiaoman(7),
    Mangzhong(8),
    Xiazhi(9),
    Xiaoshu(10),
    Dashu(11),
    Liqiu(12),
    Chushu(13),
    Bailu(14),
    Qiufen(15),
    Hanlu(16),
    Shuangjiang(17),
    Lidong(18),
    Xiaoxue(19),
    Daxue(20),
    Dongzhi(21),
    Xiaohan(22),
    Dahan(23);

    /**
     * Indexes the calendar's names by rawValue, so that table must list terms in this enum's
     * order; the same holds for starts and phaseLabels below.
     */
    val termName: String
        get() = SeasonSolarTermCalendar.names[rawValue]

    val approxStart: Pair<Int, Int>
        get() = SeasonSolarTermCalendar.starts[rawValue]

    val phaseLabels: List<String>
        get() = SeasonSolarTermCalendar.phaseLabels[rawValue]

    /**
     * Splits the year into four blocks of six terms: 0..5, 6..11, 12..17, and an else branch that
     * here covers 18..23. For example, Qiufen(15) lands in the third block.
     */
    val principles: List<String>
        get() = when (rawValue) {
            in 0..5 -> listOf("疏展", "早起", "护肝")
            in 6..11 -> listOf("清暑", "通风", "轻食")
            in 12..17 -> listOf("润燥", "收敛", "早卧")
            else -> listOf("温养", "早睡", "避寒")
        }

    /**
     * Interpolating termName makes the sentence differ per term even though the wording is shared
     * within a block.
     */
    val bodyState: String
        get() = when (rawValue) {
            in 0..5 -> "${termName}前后，阳气渐舒，适合把作息和家事从冬藏里慢慢展开。"
            in 6..11 -> "${termName}前后，日长、暑气和湿热会更明显，外出、饮食和作息都适合调轻。"
            in 12..17 -> "${termName}前后，燥气渐起，适合减少熬夜，把饮食和居家照看转向收敛。"
            else -> "${termName}前后，寒气加深，适合早睡、温养和减少夜间外出。"
        }

    val yi: List<String>
        get() = when (rawValue) {
            in 0..5 -> listOf("早起散步", "开窗通风", "整理书桌", "少郁结")
            in 6..11 -> listOf("清淡饮食", "午后避晒", "傍晚通风", "轻量推进")
            in 12..17 -> listOf("润燥补水", "收纳衣物", "早卧", "慢行")
            else -> listOf("早睡", "温食", "避寒风", "整理家务")
        }

    val avoid: List<String>
        get() = when (rawValue) {
            in 0..5 -> listOf("久坐", "厚重饮食", "熬夜", "急躁")
            in 6..11 -> listOf("久晒", "重油", "熬夜", "久坐")
            in 12..17 -> listOf("辛辣过量", "晚睡", "干燥环境", "过劳")
            else -> listOf("夜行受寒", "生冷", "过汗", "拖延休息")
        }

    /**
     * Only three branches exist, so the else branch serves both 0..5 and 18..23, and Lichun(0)
     * gets the same recipes as Dahan(23). The second argument to assetName is the recipe's
     * position in its list, 0 to 2.
     */
    val recipes: List<SeasonRecipe>
        get() = when (rawValue) {
            in 6..11 -> listOf(
                SeasonRecipe("莲子百合粥", "清心火、缓暑烦", "莲子、百合和粳米慢煮，晚餐可作清淡主食。", RecipeAssetCatalog.assetName("莲子百合粥", 0)),
                SeasonRecipe("冬瓜薏米汤", "祛湿热、减厚重", "冬瓜、薏米和少量姜同煮，适合午后湿热天。", RecipeAssetCatalog.assetName("冬瓜薏米汤", 1)),
                SeasonRecipe("绿豆薄荷饮", "解暑、补水", "绿豆煮开后加少量薄荷，冰镇不宜过度。", RecipeAssetCatalog.assetName("绿豆薄荷饮", 2)),
            )
            in 12..17 -> listOf(
                SeasonRecipe("银耳雪梨羹", "润燥、清润", "银耳、雪梨小火炖煮，适合干燥时段。", RecipeAssetCatalog.assetName("银耳雪梨羹", 0)),
                SeasonRecipe("山药小米粥", "养脾胃、轻晚餐", "山药切块与小米同煮，口味保持清淡。", RecipeAssetCatalog.assetName("山药小米粥", 1)),
                SeasonRecipe("芝麻核桃糊", "秋燥、补养", "芝麻和核桃打细后温热食用，量不宜重。", RecipeAssetCatalog.assetName("芝麻核桃糊", 2)),
            )
            else -> listOf(
                SeasonRecipe("山药小米粥", "护脾胃、轻负担", "山药与小米慢煮，适合早晚温热食用。", RecipeAssetCatalog.assetName("山药小米粥", 0)),
                SeasonRecipe("萝卜陈皮汤", "顺气、化滞", "白萝卜配少量陈皮，适合家常清汤。", RecipeAssetCatalog.assetName("萝卜陈皮汤", 1)),
                SeasonRecipe("红枣姜茶", "温养、避寒", "红枣和姜片煮水，晚间不宜过浓。", RecipeAssetCatalog.assetName("红枣姜茶", 2)),
            )
        }

    /**
     * Uses the same three-way grouping as recipes, so terms 0..5 share the else branch with
     * 18..23.
     */
    val careActions: List<SeasonCareAction>
        get() = when (rawValue) {
            in 6..11 -> listOf(
                SeasonCareAction("穿", "起居穿衣", "透气吸湿", "选择轻薄、透气、吸汗的衣物，午后外出减少暴晒。"),
                SeasonCareAction("动", "舒展练习", "3-6 遍", "以肩颈和背部舒展为主，傍晚比正午更适合。"),
            )
            in 12..17 -> listOf(
                SeasonCareAction("润", "起居照看", "少燥", "保持室内微湿，减少长时间空调和辛辣厚味。"),
                SeasonCareAction("收", "轻练习", "慢行", "选择慢走、拉伸或呼吸练习，让身体逐步收敛。"),
            )
            else -> listOf(
                SeasonCareAction("息", "作息收束", "早睡", "把夜间活动提前收束，留出固定入睡时间。"),
                SeasonCareAction("动", "轻练习", "微汗", "以不大汗为度，舒展后及时避风。"),
            )
        }

    /**
     * Only sunrise and sunset vary, and only between 6..11 and every other term; the four timed
     * entries are the same for all terms.
     */
    val routine: SeasonRoutine
        get() = SeasonRoutine(
            sunrise = if (rawValue in 6..11) "05:48" else "06:36",
            sunset = if (rawValue in 6..11) "19:45" else "18:12",
            entries = listOf(
                SeasonRoutineEntry("07-09", "胃经", "早餐温和，安排当天重要事项"),
                SeasonRoutineEntry("11-13", "心经", "午间少暴晒，留出安静休息"),
                SeasonRoutineEntry("17-19", "肾经", "傍晚通风，轻量整理家中入口"),
                SeasonRoutineEntry("21-23", "三焦", "减少屏幕，把当日事项收束"),
            ),
        )

    /**
     * Unlike recipes, 18..23 has its own branch here, so the else branch covers only 0..5.
     */
    val weatherLine: String
        get() = when (rawValue) {
            in 6..11 -> "北京 31℃ 云间晴 · 午后湿热"
            in 12..17 -> "北京 22℃ 多云 · 空气偏干"
            in 18..23 -> "北京 2℃ 晴冷 · 夜间风大"
            else -> "北京 16℃ 多云 · 早晚温差"
        }

    val monthPillarReference: String
        get() = when (rawValue) {
            in 0..5 -> "春月参考"
            in 6..11 -> "夏月参考"
            in 12..17 -> "秋月参考"
            else -> "冬月参考"
        }

    val coverAssetName: String?
        get() {
            // Tries phase labels in list order, keying the archive by termName, a pipe and the
            // phase; the first label with an asset wins. Returns null when no key matches or
            // phaseLabels is empty.
            for (phase in phaseLabels) {
                val asset = SeasonArchive.phenologyCoverAssets["$termName|$phase"]
                if (asset != null) return asset
            }
            return null
        }

    companion object {
        /**
         * Indexes entries by position, which works because each rawValue equals its ordinal:
         * fromRaw(15) gives Qiufen. Any value outside 0..23 throws IndexOutOfBoundsException.
         */
        fun fromRaw(value: Int): SeasonSolarTerm = entries[value]
    }
}

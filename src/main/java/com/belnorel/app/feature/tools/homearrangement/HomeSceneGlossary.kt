/*
 * Looks up a short explanation and an optional example line for a floor-plan term. It first checks
 * a fixed table of whole terms. It then applies shape rules for sitting/facing labels and for
 * two-grapheme names ending in 宅, 运 or 宫. Last, it matches star names by prefix. A term that
 * passes every check without a match yields null.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.feature.biography.ui.BiographyGloss

/** 户型图场景解读词条：根据原词取简释 + 人话例句。 */
object HomeSceneGlossary {

    /**
     * Exact-match entries are consulted before any rule, so a term listed here always gets this
     * entry even when a later rule would also match it.
     */
    private val fixed: Map<String, BiographyGloss> = mapOf(
        "九宫" to BiographyGloss("九宫", "把房子的平面按上北、下南分成三横三竖九格，看每个房间落在哪一方。传统称「九宫」，格名用后天八卦。", "宅图上那九块颜色：乾兑是金、坎是水、艮坤中宫是土、震巽是木、离是火。"),
        "北向已确认" to BiographyGloss("北向已确认", "你在建档时指过「图上的北在哪一边」，宅图已按它旋转到上北，九宫才落得准。它只是图的方向，不等于房子的坐向。"),
        "北向待确认" to BiographyGloss("北向待确认", "还没指过图上的北在哪一边，宅图暂按上北摆。可以换一张户型图重新指北。"),
        "缺角" to BiographyGloss("缺角", "房子的平面不是满的方形，某一角少了一块。传统形法看重它；现实里它意味着那一方的房间少了、光和路不均匀。", "宅图上那一格里房子没铺满的地方。"),
        "中宫" to BiographyGloss("中宫", "九宫正中的一格，全屋走动的交汇处。传统讲中宫宜空、宜净，不宜放厕、灶、楼梯；现实里它是潮气、油烟、噪声最容易散开的位置。", "宅图正中那一格。"),
        "火烧天门" to BiographyGloss("火烧天门", "传统把西北乾宫叫「天门」，厨房的灶火落在这里，就叫「火烧天门」。现代住宅不必改房，但燃气、散热、油烟要更上心。", "宅图左上那一格里有厨房。"),
        "门厅寝灶厕" to BiographyGloss("门厅寝灶厕", "阳宅看内局最要紧的五样：大门、厅堂、卧室、灶台、厕所。看的是它们彼此的位置关系——谁挨着谁、谁对着谁。"),
        "流年飞星" to BiographyGloss("流年飞星", "玄空派的年度盘：每年有一颗星入中宫，其余八颗按固定顺序飞到八方；以立春换年。它说的是每一宫今年适合什么样子，不是吉凶判词。", "「今年」那张纸里每一宫后面的星名。"),
        "以阳定向" to BiographyGloss("以阳定向", "现代住宅没有传统正门，就按主要纳光的一面定「朝」：客厅相连的主阳台优先，其次主要外窗，再其次起居面的外缘。"),
    )

    /**
     * Pairs are keyed by the two-character short star name and searched by prefix, not looked up
     * as a map. For example, "五黄廉贞" and "五黄" both start with "五黄" and both return the 五黄廉贞 entry.
     * List order decides which entry wins if more than one prefix matches.
     */
    private val stars: List<Pair<String, BiographyGloss>> = listOf(
        "一白" to BiographyGloss("一白贪狼", "九星之一，五行属水，传统叫「桃花星」，讲人缘与往来。落到哪一宫，那一宫今年宜流动、清爽。"),
        "二黑" to BiographyGloss("二黑巨门", "九星之一，五行属土，传统叫「病符星」。落到哪一宫，那一宫今年宜干燥、通风、少堆积；它是传统称谓，身体不适以医生意见为准。"),
        "三碧" to BiographyGloss("三碧禄存", "九星之一，五行属木，传统叫「是非星」。落到哪一宫，那一宫今年宜安静、收束。"),
        "四绿" to BiographyGloss("四绿文曲", "九星之一，五行属木，传统叫「文昌星」，讲读书与创作。落到哪一宫，那一宫今年适合放书案、要有自然光。"),
        "五黄" to BiographyGloss("五黄廉贞", "九星之一，五行属土，传统最看重的一颗。落到哪一宫，那一宫今年宜稳、宜静、少扰动；该做的维修照做。"),
        "六白" to BiographyGloss("六白武曲", "九星之一，五行属金，传统叫「偏财星」，讲秩序与贵人。落到哪一宫，那一宫今年宜明亮、有秩序。"),
        "七赤" to BiographyGloss("七赤破军", "九星之一，五行属金，传统叫「破财星」。落到哪一宫，那一宫今年宜收纳好、门窗牢、设备常检。"),
        "八白" to BiographyGloss("八白左辅", "九星之一，五行属土，传统叫「正财星」，讲踏实与安稳。落到哪一宫，那一宫今年适合一家人常待。"),
        "九紫" to BiographyGloss("九紫右弼", "九星之一，五行属火，传统叫「喜庆星」。落到哪一宫，那一宫今年宜明亮、暖色、整洁，适合聚。"),
    )

    /** 按原词取词条：先精确匹配，再走几个规则（坐朝/某宅/某运/某宫/简写星名），都没有才返回 null。 */
    fun gloss(term: String): BiographyGloss? {
        // This exact match runs first. "中宫" therefore returns its dedicated entry rather than the
        // generic palace text from the 宫 rule below.
        fixed[term]?.let { return it }
        // Catches labels built like HomeSceneLexicon.sittingFacingLabel's output, such as 坐北朝南.
        // Any term that starts with 坐 and contains 朝 anywhere gets the same generic text.
        if (term.startsWith("坐") && term.contains("朝")) {
            return BiographyGloss(
                term,
                "房子背靠的方向叫「坐」，主要开窗纳光的方向叫「朝」，两者相差 180°。现代住宅按客厅相连的主阳台或主要外窗定「朝」。",
                "宅图上北在上；「朝」的那一边就是光进来最多的一边。",
            )
        }
        // Requiring exactly two graphemes keeps longer terms that happen to end in 宅 from
        // matching. Such terms fall through to the later checks.
        if (term.endsWith("宅") && graphemeCount(term) == 2) {
            return BiographyGloss(
                term,
                "「八宅」按房子坐的方向取一个卦名：坐北叫坎宅、坐南叫离宅、坐东叫震宅、坐西叫兑宅，东北艮、东南巽、西南坤、西北乾。它只是房子的坐向代号，不是好坏。",
                "宅图里坐方那一格的宫名，就是这个字。",
            )
        }
        // Uses the same two-grapheme rule. This entry has no example line.
        if (term.endsWith("运") && graphemeCount(term) == 2) {
            return BiographyGloss(
                term,
                "三元九运把时间分成九段、每段二十年；一座房子按建成或大修的年份归入某一「运」，是传统时间层的参考，不是预测。",
            )
        }
        // A two-grapheme name ending in 宫 gets the generic palace explanation. 中宫 never reaches
        // here because the fixed table catches it.
        if (term.endsWith("宫") && graphemeCount(term) == 2) {
            return BiographyGloss(
                term,
                "九宫之一。宅图按上北、下南分成三横三竖九格，每格以后天八卦命名：乾西北、坎北、艮东北、震东、巽东南、离南、坤西南、兑西、中宫居中。",
                "宅图上写着这个字的那一格。",
            )
        }
        // Star prefixes are tried only after every other rule has failed.
        for ((name, gloss) in stars) {
            if (term.startsWith(name)) return gloss
        }
        return null
    }
}

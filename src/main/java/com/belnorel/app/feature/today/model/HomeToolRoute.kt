/*
 * Lists the home screen tool entries, each with a raw string that doubles as its id. Each entry
 * also has display title and subtitle text and a flag for whether the profile switcher bar is
 * shown. Title, subtitle and the flag are exhaustive when expressions without an else branch, so a
 * new constant will not compile until all three handle it. Raw values are the constant names with
 * a lowercase first letter.
 */
package com.belnorel.app.feature.today.model

/**
 * 首页工具入口；id 即 rawValue，附带标题与副标题文案。
 */
enum class HomeToolRoute(val rawValue: String) {
    TodayReference("todayReference"),
    NamingInspiration("namingInspiration"),
    DreamJournal("dreamJournal"),
    WishOracle("wishOracle"),
    SeasonLifestyle("seasonLifestyle"),
    ScheduleMemo("scheduleMemo"),
    AlmanacReader("almanacReader"),
    DirectionCompass("directionCompass"),
    HomeCare("homeCare"),
    HomeArrangement("homeArrangement"),
    RelationshipMatch("relationshipMatch"),
    MindfulMoment("mindfulMoment"),
    PoetryAppreciation("poetryAppreciation"),
    MoodJournal("moodJournal"),
    ;

    /**
     * Returns rawValue unchanged, so ids and raw values always match; for example, DreamJournal
     * gives "dreamJournal".
     */
    val id: String get() = rawValue

    /**
     * Titles are fixed Chinese literals and are not loaded from string resources.
     */
    val title: String
        get() = when (this) {
            TodayReference -> "今日心情"
            NamingInspiration -> "名字灵感"
            DreamJournal -> "梦境记录"
            WishOracle -> "心事问签"
            SeasonLifestyle -> "节气生活"
            ScheduleMemo -> "择期备忘"
            AlmanacReader -> "翻看黄历"
            DirectionCompass -> "方位罗盘"
            HomeCare -> "安居雅事"
            HomeArrangement -> "住宅环境"
            RelationshipMatch -> "关系合盘"
            MindfulMoment -> "静心片刻"
            PoetryAppreciation -> "诗词鉴赏"
            MoodJournal -> "心情笔记"
        }

    val subtitle: String
        get() = when (this) {
            TodayReference -> "日期节律 · 行动参考"
            NamingInspiration -> "从音、义、出处里找名字方向"
            DreamJournal -> "趁还记得，把梦记下来"
            WishOracle -> "把心事拆成可行动的小问题"
            SeasonLifestyle -> "按节气照看饮食、起居和作息"
            ScheduleMemo -> "找日期，也把安排落成备忘"
            AlmanacReader -> "日期资料 · 日用参考"
            DirectionCompass -> "转一转手机，画里的天跟着走"
            HomeCare -> "看方位，也照看日常"
            HomeArrangement -> "房屋档案 · 空间照看"
            RelationshipMatch -> "两个人，放进同一幅画"
            MindfulMoment -> "点一炷香，坐一会儿"
            PoetryAppreciation -> "读诗词，也读其中情意"
            MoodJournal -> "同一幅画，你心里的天"
        }

    /** 是否显示档案切换条。 */
    val showsProfileSwitcher: Boolean
        get() = when (this) {
            // Six tools show the switcher, and the eight in the next group hide it, which covers
            // all fourteen constants.
            TodayReference,
            DreamJournal,
            WishOracle,
            ScheduleMemo,
            DirectionCompass,
            MoodJournal,
            -> true
            NamingInspiration,
            SeasonLifestyle,
            AlmanacReader,
            HomeCare,
            HomeArrangement,
            RelationshipMatch,
            MindfulMoment,
            PoetryAppreciation,
            -> false
        }
}

/*
 * Models one entry that a room can show. An entry is a wrapper around a HomeToolRoute, one of four
 * fixed entries, or a Pending placeholder that carries its own title. The id, title, subtitle and
 * icon are derived with exhaustive whens over the subtype. Route entries take their id and title
 * from the route, and look up their subtitle and icon per route. Pending entries look up their
 * subtitle and icon by matching the title against a fixed set of strings. A title outside that set
 * gets a generic subtitle and a null icon.
 */
package com.belnorel.app.feature.today.model

sealed class TodayPlaceTool {
    data class Route(val route: HomeToolRoute) : TodayPlaceTool()
    data object ProfileArchive : TodayPlaceTool()
    data object FamilyArchive : TodayPlaceTool()
    data object SeasonTab : TodayPlaceTool()
    data object Listening : TodayPlaceTool()
    /**
     * The free-text title serves as the display title, the id suffix and the lookup key. Two
     * Pending values with the same title are equal and share one id.
     */
    data class Pending(val pendingTitle: String) : TodayPlaceTool()

    /**
     * The "route." and "pending." prefixes keep these ids apart from the fixed ids, none of which
     * start with either prefix. For example, Pending("传统色谱") yields "pending.传统色谱".
     */
    val id: String
        get() = when (this) {
            is Route -> "route.${route.rawValue}"
            ProfileArchive -> "profileArchive"
            FamilyArchive -> "familyArchive"
            SeasonTab -> "seasonCalendar"
            Listening -> "listening"
            is Pending -> "pending.$pendingTitle"
        }

    val title: String
        get() = when (this) {
            is Route -> route.title
            ProfileArchive -> "我的档案"
            FamilyArchive -> "家庭图谱"
            SeasonTab -> "节气日历"
            Listening -> "每日一读"
            is Pending -> pendingTitle
        }

    val subtitle: String
        get() = when (this) {
            is Route -> when (route) {
                HomeToolRoute.TodayReference -> "今日宜忌，只为你一人"
                HomeToolRoute.SeasonLifestyle -> "按节气吃住行，一天一条"
                HomeToolRoute.ScheduleMemo -> "大事选日子，记下不忘"
                HomeToolRoute.AlmanacReader -> "宜忌时辰，一页看完"
                HomeToolRoute.PoetryAppreciation -> "一首诗，读懂情意"
                HomeToolRoute.NamingInspiration -> "按寓意，起个好名"
                HomeToolRoute.RelationshipMatch -> "两个人，相处的节奏"
                HomeToolRoute.HomeCare -> "每天一件，照看家"
                HomeToolRoute.DirectionCompass -> "实地测向，二十四山"
                HomeToolRoute.HomeArrangement -> "户型房间，一处记全"
                HomeToolRoute.DreamJournal -> "醒来三十秒，记住梦"
                HomeToolRoute.WishOracle -> "心里有事，抽一支签"
                HomeToolRoute.MindfulMoment -> "三分钟，慢慢呼吸"
                HomeToolRoute.MoodJournal -> "一天一笔，天由你定"
            }
            ProfileArchive -> "生辰性格，一次建好"
            FamilyArchive -> "全家人，一张图"
            SeasonTab -> "节气家事，一张日历"
            Listening -> "一段声音，路上听"
            is Pending -> when (pendingTitle) {
                "书法临习" -> "一笔一画，即将开放"
                "传统色谱" -> "二十四色，即将到来"
                "器物图鉴" -> "认识器物，即将开放"
                "心情手记" -> "一天一笔，即将开放"
                "茶席手记" -> "冬天煮一壶，即将开放"
                "香事手札" -> "一炉香，即将开放"
                else -> "即将开放"
            }
        }

    /**
     * Returns null only for a Pending title outside its lookup; every other case names an asset.
     * The title "心情手记" maps to the same asset as the MoodJournal route.
     */
    val iconAssetName: String?
        get() = when (this) {
            is Route -> when (route) {
                HomeToolRoute.TodayReference -> "today_tool_today_reference"
                HomeToolRoute.SeasonLifestyle -> "today_tool_season_lifestyle"
                HomeToolRoute.ScheduleMemo -> "today_tool_schedule_memo"
                HomeToolRoute.AlmanacReader -> "today_tool_almanac"
                HomeToolRoute.PoetryAppreciation -> "today_tool_poetry"
                HomeToolRoute.NamingInspiration -> "today_tool_naming"
                HomeToolRoute.RelationshipMatch -> "today_tool_relationship"
                HomeToolRoute.HomeCare -> "today_tool_home_care"
                HomeToolRoute.DirectionCompass -> "today_tool_compass"
                HomeToolRoute.HomeArrangement -> "today_tool_home_arrangement"
                HomeToolRoute.DreamJournal -> "today_tool_dream"
                HomeToolRoute.WishOracle -> "today_tool_oracle"
                HomeToolRoute.MindfulMoment -> "today_tool_mindful"
                HomeToolRoute.MoodJournal -> "today_tool_mood"
            }
            ProfileArchive -> "today_tool_profile"
            FamilyArchive -> "today_tool_family"
            Listening -> "today_tool_listening"
            SeasonTab -> "today_tool_season_calendar"
            is Pending -> when (pendingTitle) {
                "书法临习" -> "today_tool_calligraphy"
                "传统色谱" -> "today_tool_colors"
                "器物图鉴" -> "today_tool_objects"
                "心情手记" -> "today_tool_mood"
                "茶席手记" -> "today_tool_tea"
                "香事手札" -> "today_tool_incense"
                else -> null
            }
        }

    /**
     * True for Pending and false for every other subtype, including the fixed entries that no room
     * lists.
     */
    val isPending: Boolean
        get() = this is Pending
}

/*
 * Builds the Today ticker list from a fixed pool of entries. items() fills some entry text from
 * the current phenology and an optional episode title. eligible() then splits the pool by kind,
 * drops entries whose audience or dayparts don't match, and rotates each list by day of year. The
 * two rotated lists are drained in a Go, Go, Season pattern into at most eight items. route() and
 * openDestination() only wrap tools as Open destinations.
 */
package com.belnorel.app.feature.today.model

import java.time.ZonedDateTime

/** Today 页滚条的条目池。 */
object TodayTickerPool {
    /**
     * 按受众、时段筛出条目，再按日期旋转，Go 与 Season 两类以 2:1 交错，最多 8 条。
     */
    fun items(
        phenology: TodayPhenology,
        daypart: TodayDaypart,
        hasProfile: Boolean,
        leadEpisodeTitle: String?,
        date: ZonedDateTime = ZonedDateTime.now(),
    ): List<TodayTickerItem> {
        val term = phenology.termName
        // Blank or whitespace-only titles count as no title, so the placeholder text is used.
        val episode = leadEpisodeTitle?.trim()?.takeIf(String::isNotEmpty)
        val audioText = if (episode != null) {
            // Titles over 10 units, as counted by swiftCount, keep their first 9 plus an ellipsis;
            // for example, a 12-unit title becomes 9 units and "…", which is 10 in all.
            val name = if (episode.swiftCount() > 10) episode.swiftPrefix(9) + "…" else episode
            "今天听：$name"
        } else {
            "一段声音，路上听"
        }
        // This list order is the base order before rotation. Only the last entry is Season, so the
        // Season list holds at most one item.
        val pool = listOf(
            TodayTickerItem("ref", TodayTickerItem.Kind.Go, "今天宜忌，按你的生辰写", route(HomeToolRoute.TodayReference), audience = TodayTickerItem.Audience.HasProfile),
            TodayTickerItem("profile", TodayTickerItem.Kind.Go, "填个生日，我画你那天的天", openDestination(TodayPlaceTool.ProfileArchive), audience = TodayTickerItem.Audience.NoProfile),
            TodayTickerItem("lifestyle", TodayTickerItem.Kind.Go, "${term}到了，今天煨点什么汤", route(HomeToolRoute.SeasonLifestyle)),
            TodayTickerItem("memo", TodayTickerItem.Kind.Go, "搬家出行，先挑个好日子", route(HomeToolRoute.ScheduleMemo)),
            TodayTickerItem("almanac", TodayTickerItem.Kind.Go, "翻翻今天的黄历", route(HomeToolRoute.AlmanacReader)),
            TodayTickerItem("calendar", TodayTickerItem.Kind.Go, "下一个节气，还有几天", openDestination(TodayPlaceTool.SeasonTab)),
            TodayTickerItem("poetry", TodayTickerItem.Kind.Go, "读一首应景的诗，三分钟", route(HomeToolRoute.PoetryAppreciation)),
            // 没有节目标题时用占位文案
            TodayTickerItem("listen", TodayTickerItem.Kind.Go, audioText, openDestination(TodayPlaceTool.Listening)),
            TodayTickerItem("family", TodayTickerItem.Kind.Go, "把全家人放到一张图里", openDestination(TodayPlaceTool.FamilyArchive)),
            TodayTickerItem("naming", TodayTickerItem.Kind.Go, "起名卡住了？先看十个思路", route(HomeToolRoute.NamingInspiration)),
            TodayTickerItem("relation", TodayTickerItem.Kind.Go, "看看你们相处的节奏", route(HomeToolRoute.RelationshipMatch)),
            TodayTickerItem("homecare", TodayTickerItem.Kind.Go, "家里哪一处，今天最该打理", route(HomeToolRoute.HomeCare)),
            TodayTickerItem("compass", TodayTickerItem.Kind.Go, "拿起手机，量一量家的朝向", route(HomeToolRoute.DirectionCompass)),
            TodayTickerItem("house", TodayTickerItem.Kind.Go, "给家建一份档案", route(HomeToolRoute.HomeArrangement)),
            // 只在清晨和白天出现
            TodayTickerItem("dream", TodayTickerItem.Kind.Go, "昨夜有梦吗？趁没忘记下来", route(HomeToolRoute.DreamJournal), dayparts = setOf(TodayDaypart.Dawn, TodayDaypart.Day)),
            TodayTickerItem("oracle", TodayTickerItem.Kind.Go, "有件事拿不定？抽一支签想想", route(HomeToolRoute.WishOracle)),
            TodayTickerItem("mindful", TodayTickerItem.Kind.Go, "三分钟，让自己静下来", route(HomeToolRoute.MindfulMoment)),
            // 当前物候条
            TodayTickerItem("season.hou", TodayTickerItem.Kind.Season, phenology.leading + phenology.trailing, route(HomeToolRoute.SeasonLifestyle)),
        )
        // 筛受众 → 时段过滤 → 按日期旋转（同一天顺序相同）
        val day = date.dayOfYear
        // Returns a fresh mutable list because the interleaving loop below consumes it with
        // removeAt.
        fun eligible(kind: TodayTickerItem.Kind): MutableList<TodayTickerItem> {
            val list = pool.filter { it.kind == kind }
                .filter {
                    when (it.audience) {
                        TodayTickerItem.Audience.Any -> true
                        TodayTickerItem.Audience.NoProfile -> !hasProfile
                        TodayTickerItem.Audience.HasProfile -> hasProfile
                    }
                }
                .filter { it.dayparts == null || daypart in it.dayparts }
            // Guards the modulo below against a zero size.
            if (list.isEmpty()) return mutableListOf()
            // Example: on day 40 with 15 eligible Go items, i = 10, so the list starts at its 11th
            // item and wraps round. The same day always gives the same order.
            val i = day % list.size
            return (list.subList(i, list.size) + list.subList(0, i)).toMutableList()
        }
        val go = eligible(TodayTickerItem.Kind.Go)
        val season = eligible(TodayTickerItem.Kind.Season)
        // 交错出条（2 条 Go : 1 条 Season），一侧取空时跳过
        val out = mutableListOf<TodayTickerItem>()
        // With one Season item and 15 Go items, the result is Go, Go, Season, then five more Go
        // items, for 8 in total.
        val pattern = listOf(
            TodayTickerItem.Kind.Go, TodayTickerItem.Kind.Go, TodayTickerItem.Kind.Season,
        )
        var i = 0
        while (out.size < 8 && (go.isNotEmpty() || season.isNotEmpty())) {
            // i advances even when the chosen list is empty, so an empty side only costs one turn
            // of the pattern.
            when (pattern[i++ % pattern.size]) {
                TodayTickerItem.Kind.Season -> if (season.isNotEmpty()) out += season.removeAt(0)
                TodayTickerItem.Kind.Go -> if (go.isNotEmpty()) out += go.removeAt(0)
            }
            if (i > 64) break
        }
        return out
    }

    /**
     * Wraps a HomeToolRoute in TodayPlaceTool.Route, so routed and direct tools share the Open
     * destination.
     */
    private fun route(route: HomeToolRoute) =
        TodayTickerItem.Destination.Open(TodayPlaceTool.Route(route))

    /**
     * Used for entries that open a TodayPlaceTool directly instead of through a route.
     */
    private fun openDestination(tool: TodayPlaceTool) =
        TodayTickerItem.Destination.Open(tool)
}

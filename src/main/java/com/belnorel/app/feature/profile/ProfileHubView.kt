package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.ink.InkIconKind

// Tool items listed in the profile hub: the family archive first, then one item per tool route.
private val allToolItems: List<ToolListItem> = run {
    // Each tool item reuses its route's raw value as the item id, along with the route's title and
    // subtitle, so changing a route's raw value also changes its item id.
    fun tool(route: HomeToolRoute, kind: InkIconKind) =
        ToolListItem(route.raw, route.title, route.subtitle, kind, route)
    // The archive entry is the only item with a null route, so code opening an item must handle
    // null.
    listOf(
        ToolListItem("familyArchive", "家庭图谱", "一家人的关系、日子与收藏的名字", InkIconKind.Family, null),
        tool(HomeToolRoute.TodayReference, InkIconKind.Reference),
        tool(HomeToolRoute.MoodJournal, InkIconKind.Mood),
        tool(HomeToolRoute.ScheduleMemo, InkIconKind.Memo),
        tool(HomeToolRoute.AlmanacReader, InkIconKind.Almanac),
        tool(HomeToolRoute.SeasonLifestyle, InkIconKind.Season),
        tool(HomeToolRoute.RelationshipMatch, InkIconKind.Relation),
        tool(HomeToolRoute.NamingInspiration, InkIconKind.Naming),
        tool(HomeToolRoute.DreamJournal, InkIconKind.Dream),
        tool(HomeToolRoute.WishOracle, InkIconKind.Oracle),
        tool(HomeToolRoute.HomeCare, InkIconKind.Homecare),
        tool(HomeToolRoute.HomeArrangement, InkIconKind.Home),
        tool(HomeToolRoute.DirectionCompass, InkIconKind.Compass),
        tool(HomeToolRoute.MindfulMoment, InkIconKind.Mindful),
        tool(HomeToolRoute.PoetryAppreciation, InkIconKind.Poetry)
    )
}

/*
 * Describes the five rooms of the Today scene, each with a lowercase raw id, Chinese tag and
 * volume titles, a caption, a tag anchor, a hero art asset name and an ordered list of tools.
 * Every property is a getter computed on each access, and all but heroOffset use a when over this
 * with no else branch. Adding a constant therefore needs a new branch in each of those getters
 * before the code compiles. The tools getter is what ties a room to TodayPlaceTool entries.
 */
package com.belnorel.app.feature.today.model

import androidx.compose.ui.geometry.Offset

enum class TodayPlace(val rawValue: String) {
    Eave("eave"),
    Study("study"),
    Hall("hall"),
    Gate("gate"),
    Chamber("chamber");

    /**
     * Returns rawValue unchanged, so the id and the raw value are always the same string, for
     * example "eave" for Eave.
     */
    val id: String get() = rawValue

    val tagTitle: String get() = when (this) {
        Eave -> "择吉阁"
        Study -> "诗书斋"
        Hall -> "家谱堂"
        Gate -> "风水轩"
        Chamber -> "心境室"
    }

    val volumeTitle: String get() = when (this) {
        Eave -> "岁时"
        Study -> "书房"
        Hall -> "家人"
        Gate -> "安居"
        Chamber -> "心境"
    }

    val sceneCaption: String get() = when (this) {
        Eave -> "檐下挂着历书，节气与日子都在这里。"
        Study -> "书房灯亮着，读一段，也听一段。"
        Hall -> "堂屋是家人聚的地方。"
        Gate -> "进门与院中，方位和居所。"
        Chamber -> "侧室一炉香，留给梦与心事。"
    }

    /**
     * Both coordinates of every anchor lie between 0.085 and 0.925. Eave and Gate share a y of
     * 0.525, and the other three rooms share 0.640.
     */
    val tagAnchor: Offset get() = when (this) {
        Eave -> Offset(0.315f, 0.525f)
        Study -> Offset(0.085f, 0.640f)
        Hall -> Offset(0.560f, 0.640f)
        Gate -> Offset(0.805f, 0.525f)
        Chamber -> Offset(0.925f, 0.640f)
    }

    /** Per-room hero art asset name. */
    val heroAssetName: String get() = when (this) {
        Eave -> "today_place_hero_eave"
        Study -> "today_place_hero_study"
        Hall -> "today_place_hero_hall"
        Gate -> "today_place_hero_gate"
        Chamber -> "today_place_hero_chamber"
    }

    /** Offset applied to the hero illustration. */
    val heroOffset: Offset get() = Offset.Zero

    /**
     * A new list is built on every read, and the order inside each list is fixed by the code here.
     * SeasonTab and Pending never appear in any room. Hall puts its two archive entries ahead of
     * its routes, and Study pairs one routed tool with Listening.
     */
    val tools: List<TodayPlaceTool> get() = when (this) {
        Eave -> listOf(
            TodayPlaceTool.Route(HomeToolRoute.TodayReference),
            TodayPlaceTool.Route(HomeToolRoute.SeasonLifestyle),
            TodayPlaceTool.Route(HomeToolRoute.ScheduleMemo),
            TodayPlaceTool.Route(HomeToolRoute.AlmanacReader)
        )
        Study -> listOf(
            TodayPlaceTool.Route(HomeToolRoute.PoetryAppreciation),
            TodayPlaceTool.Listening
        )
        Hall -> listOf(
            TodayPlaceTool.ProfileArchive,
            TodayPlaceTool.FamilyArchive,
            TodayPlaceTool.Route(HomeToolRoute.NamingInspiration),
            TodayPlaceTool.Route(HomeToolRoute.RelationshipMatch)
        )
        Gate -> listOf(
            TodayPlaceTool.Route(HomeToolRoute.HomeCare),
            TodayPlaceTool.Route(HomeToolRoute.DirectionCompass),
            TodayPlaceTool.Route(HomeToolRoute.HomeArrangement)
        )
        Chamber -> listOf(
            TodayPlaceTool.Route(HomeToolRoute.DreamJournal),
            TodayPlaceTool.Route(HomeToolRoute.WishOracle),
            TodayPlaceTool.Route(HomeToolRoute.MindfulMoment),
            TodayPlaceTool.Route(HomeToolRoute.MoodJournal)
        )
    }
}

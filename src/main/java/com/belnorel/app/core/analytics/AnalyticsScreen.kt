/*
 * Names the screens and overlays that analytics can report, each with the snake_case string used
 * as its screen identifier. AnalyticsScreenTracker passes that rawValue to AnalyticsRuntime and to
 * Analytics.track, and fromRawValue maps such a string back to an entry.
 */
package com.belnorel.app.core.analytics

/** 页面/弹层枚举（rawValue 为蛇形）。 */
enum class AnalyticsScreen(val rawValue: String) {
    /**
     * Declaration order is the order of entries that fromRawValue scans.
     */
    launch("launch"),
    launchIntro("launch_intro"),
    tabToday("tab_today"),
    tabSeason("tab_season"),
    tabMindTrace("tab_mind_trace"),
    tabProfile("tab_profile"),
    tabAsk("tab_ask"),
    familyArchive("family_archive"),
    biography("biography"),
    biographyIntake("biography_intake"),
    createProfile("create_profile"),
    podcastPlayer("podcast_player"),
    settingsSidebar("settings_sidebar"),
    settingsInformation("settings_information"),
    toolTodayReference("tool_today_reference"),
    toolNaming("tool_naming"),
    toolDreamJournal("tool_dream_journal"),
    toolWishOracle("tool_wish_oracle"),
    toolSeasonLifestyle("tool_season_lifestyle"),
    toolScheduleMemo("tool_schedule_memo"),
    toolAlmanacReader("tool_almanac_reader"),
    toolDirectionCompass("tool_direction_compass"),
    toolHomeCare("tool_home_care"),
    toolHomeArrangement("tool_home_arrangement"),
    toolRelationshipMatch("tool_relationship_match"),
    toolMindfulMoment("tool_mindful_moment"),
    toolPoetry("tool_poetry"),
    toolMoodJournal("tool_mood_journal"),
    dreamAnalysis("dream_analysis"),
    moodMemoir("mood_memoir"),
    homePlanReview("home_plan_review"),
    homeArrangementEditor("home_arrangement_editor"),
    houseSwitcher("house_switcher"),
    namingBook("naming_book"),
    namingAsk("naming_ask"),
    scheduleAnswer("schedule_answer"),
    relationshipSwap("relationship_swap"),
    todayPlace("today_place"),
    todaySeasonPicker("today_season_picker"),
    biographyClues("biography_clues"),
    profileAllTools("profile_all_tools"),
    poetryShare("poetry_share"),
    askCardDetail("ask_card_detail"),
    askChat("ask_chat"),
    askQuestionBook("ask_question_book"),
    askPlans("ask_plans");

    companion object {
        /**
         * The scan is linear and the match is exact and case-sensitive, so "Tab_Today" or any
         * unknown string gives null.
         */
        fun fromRawValue(raw: String): AnalyticsScreen? = entries.firstOrNull { it.rawValue == raw }
    }
}

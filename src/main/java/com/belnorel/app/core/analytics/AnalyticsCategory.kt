package com.belnorel.app.core.analytics

/**
 * Event origin category. The value is what gets sent.
 */
enum class AnalyticsCategory(val rawValue: String) {
    /**
     * Each rawValue is the string that is sent, so changing one changes the payload for every
     * event of that category.
     */
    lifecycle("lifecycle"),
    navigation("navigation"),
    interaction("interaction"),
    auth("auth"),
    content("content"),
    commerce("commerce"),
    permission("permission"),
    onboarding("onboarding"),
    media("media"),
    system("system"),
    error("error"),
}

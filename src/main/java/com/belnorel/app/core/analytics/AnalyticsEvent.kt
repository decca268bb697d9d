/*
 * Lists every analytics event the app can report, each paired with the snake_case string that is
 * sent for it, and sorts each event into one AnalyticsCategory. Events go out under rawValue, and
 * fromRawValue turns a stored or received string back into an event, so the two must stay
 * one-to-one. Adding a case means adding it to the category switch too. That when lists all cases
 * with no else branch, so the code will not compile until the new case is placed.
 */
package com.belnorel.app.core.analytics

/**
 * Case names stay in lower camel case as they stand. rawValue, not name, is the form that leaves
 * the app, so renaming a case alone does not change the reported event.
 */
enum class AnalyticsEvent(val rawValue: String) {
    appFirstOpen("app_first_open"),
    appLaunch("app_launch"),
    appForeground("app_foreground"),
    appBackground("app_background"),
    sessionStart("session_start"),

    screenView("screen_view"),
    screenLeave("screen_leave"),
    tabSwitch("tab_switch"),
    deepLinkOpen("deep_link_open"),
    externalLinkOpen("external_link_open"),
    modalView("modal_view"),

    elementClick("element_click"),
    elementExposure("element_exposure"),
    searchSubmit("search_submit"),
    shareOpen("share_open"),
    shareComplete("share_complete"),
    settingToggle("setting_toggle"),
    settingChange("setting_change"),
    formSubmit("form_submit"),
    lightInteraction("light_interaction"),

    loginStart("login_start"),
    loginSuccess("login_success"),
    loginFailure("login_failure"),
    loginCancel("login_cancel"),
    signOut("sign_out"),
    accountDeleteStart("account_delete_start"),
    accountDeleteSuccess("account_delete_success"),
    accountDeleteFailure("account_delete_failure"),

    contentOpen("content_open"),
    contentCreate("content_create"),
    contentEdit("content_edit"),
    contentDelete("content_delete"),
    contentFavorite("content_favorite"),
    contentUnfavorite("content_unfavorite"),
    contentComplete("content_complete"),
    profileSwitch("profile_switch"),
    mediaPlay("media_play"),
    mediaPause("media_pause"),
    mediaComplete("media_complete"),

    purchaseView("purchase_view"),
    purchaseStart("purchase_start"),
    purchaseSuccess("purchase_success"),
    purchaseFailure("purchase_failure"),
    purchaseCancel("purchase_cancel"),
    purchaseRestoreStart("purchase_restore_start"),
    purchaseRestoreSuccess("purchase_restore_success"),
    purchaseRestoreFailure("purchase_restore_failure"),

    permissionPreAsk("permission_pre_ask"),
    permissionResult("permission_result"),
    notificationOpen("notification_open"),

    onboardingStart("onboarding_start"),
    onboardingStep("onboarding_step"),
    onboardingComplete("onboarding_complete"),
    onboardingSkip("onboarding_skip"),

    apiError("api_error"),
    appError("app_error");

    /**
     * Computed on each read, and each case falls in exactly one branch. For example, mediaPlay
     * maps to media even though it sits beside the content entries above, while profileSwitch maps
     * to content.
     */
    val category: AnalyticsCategory
        get() =
            when (this) {
                appFirstOpen, appLaunch, appForeground, appBackground, sessionStart -> AnalyticsCategory.lifecycle
                screenView, screenLeave, tabSwitch, deepLinkOpen, externalLinkOpen, modalView -> AnalyticsCategory.navigation
                elementClick, elementExposure, searchSubmit, shareOpen, shareComplete, settingToggle, settingChange, formSubmit, lightInteraction -> AnalyticsCategory.interaction
                loginStart, loginSuccess, loginFailure, loginCancel, signOut, accountDeleteStart, accountDeleteSuccess,
                accountDeleteFailure,
                -> AnalyticsCategory.auth
                contentOpen, contentCreate, contentEdit, contentDelete, contentFavorite, contentUnfavorite, contentComplete,
                profileSwitch,
                -> AnalyticsCategory.content
                mediaPlay, mediaPause, mediaComplete -> AnalyticsCategory.media
                purchaseView, purchaseStart, purchaseSuccess, purchaseFailure, purchaseCancel, purchaseRestoreStart,
                purchaseRestoreSuccess, purchaseRestoreFailure,
                -> AnalyticsCategory.commerce
                permissionPreAsk, permissionResult, notificationOpen -> AnalyticsCategory.permission
                onboardingStart, onboardingStep, onboardingComplete, onboardingSkip -> AnalyticsCategory.onboarding
                apiError, appError -> AnalyticsCategory.error
            }

    companion object {
        /**
         * Linear scan over entries that compares rawValue exactly and is case-sensitive. Unknown
         * input such as "Screen_View" returns null rather than throwing as valueOf would.
         */
        fun fromRawValue(raw: String): AnalyticsEvent? = entries.firstOrNull { it.rawValue == raw }
    }
}

/*
 * Holds the parameter-name strings attached to analytics events as snake_case constants, so every
 * call site spells a key the same way. No two constants share a value, and the object has no state
 * or behaviour beyond these names.
 */
package com.belnorel.app.core.analytics

/**
 * Each value is a compile-time const that is inlined into callers. Changing a string renames that
 * key in every event built afterwards, and callers compiled separately keep the old string until
 * they are rebuilt.
 */
object AnalyticsKey {
    const val eventId = "event_id"
    const val value = "value"
    const val step = "step"
    const val position = "position"
    const val language = "language"
    const val seq = "seq"
    const val kind = "kind"
    const val path = "path"
    const val fromPage = "from_page"
    const val action = "action"
    const val errorCode = "error_code"
    const val errorType = "error_type"
    const val launchType = "launch_type"
    const val modalId = "modal_id"
    const val launchMs = "launch_ms"
    const val enabled = "enabled"
    const val profileCount = "profile_count"
    const val flow = "flow"
    const val durationMs = "duration_ms"

    const val isGuest = "is_guest"
    const val elementId = "element_id"
    const val foregroundMs = "foreground_ms"
    const val host = "host"
    const val statusCode = "status_code"
    /**
     * httpMethod ("http_method") and method ("method") are different keys, as are step and
     * stepIndex. Mixing them up splits one property across two names.
     */
    const val httpMethod = "http_method"
    const val method = "method"
    const val stepIndex = "step_index"
    const val source = "source"
    const val count = "count"
    const val result = "result"
    const val reason = "reason"
    const val backgroundMs = "background_ms"
    const val isDebug = "is_debug"
    const val isFirstVisit = "is_first_visit"

    // 导航 / 会话
    const val fromTab = "from_tab"
    const val toTab = "to_tab"
    const val tab = "tab"
    const val linkId = "link_id"
    const val fieldCount = "field_count"
    const val settingId = "setting_id"
    const val formId = "form_id"
    const val isFirstLaunch = "is_first_launch"
    const val loginState = "login_state"
    const val appBuild = "app_build"
    const val networkType = "network_type"
    const val sessionMs = "session_ms"

    // 内容 / 媒体 / 商业
    const val contentId = "content_id"
    const val contentType = "content_type"
    const val scope = "scope"
    const val progressPercent = "progress_percent"
    const val queryLength = "query_length"
    const val textLength = "text_length"
    const val rate = "rate"
    const val channel = "channel"
    const val resultCount = "result_count"
    const val permission = "permission"
}

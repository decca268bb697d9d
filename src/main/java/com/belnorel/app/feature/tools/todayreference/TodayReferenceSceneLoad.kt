/*
 * Forces a fresh reference-book load for the page's profile with the session's current user.
 */
package com.belnorel.app.feature.tools.todayreference

import com.belnorel.app.core.session.AppSession

// 一天·参考书的强制刷新加载。
internal suspend fun AppSession.loadTodayReference(state: TodayReferencePageState) {
    state.viewModel.load(state.profile, userSession.value, force = true)
}

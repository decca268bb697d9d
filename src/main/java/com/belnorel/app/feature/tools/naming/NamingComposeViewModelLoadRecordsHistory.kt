package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.session.UserSession

/**
 * 读取历史失败时静默吞掉异常，返回 null（同 `fetchFavoritesOrNull`）。
 */
internal suspend fun NamingComposeViewModel.fetchHistoryOrNull(session: UserSession): List<ToolNamingHistory>? =
    runCatching { repository.fetchNamingHistory(session) }.getOrNull()

package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.session.UserSession

/**
 * 读取收藏失败时静默吞掉异常，返回 null。
 */
internal suspend fun NamingComposeViewModel.fetchFavoritesOrNull(session: UserSession): List<ToolNamingFavorite>? =
    runCatching { repository.fetchNamingFavorites(session) }.getOrNull()

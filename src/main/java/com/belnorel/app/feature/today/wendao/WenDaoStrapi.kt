/*
 * Suspending source of remote categories and articles, where each call takes a limit.
 */
package com.belnorel.app.feature.today.wendao

interface WenDaoStrapi {
    suspend fun fetchCategoryPrograms(limit: Int): List<WenDaoRemoteCategory>

    suspend fun fetchRandomArticles(limit: Int): List<WenDaoRemoteArticle>
}

/*
 * Suspending source that returns every episode in a given episode's series.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.feature.today.wendao.WenDaoEpisode

/** 分集列表拉取：按给定分集取其所属系列的全部分集。 */
interface PodcastSeriesFetching {
    suspend fun fetchSeriesEpisodes(episode: WenDaoEpisode): List<WenDaoEpisode>
}

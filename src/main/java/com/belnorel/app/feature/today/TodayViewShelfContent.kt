/*
 * Feeds the listen shelf: poetry picks come straight from state, the podcast feed is derived from
 * wenDaoContent, and the poem and refresh callbacks are wrapped before everything goes to
 * TodayListenShelf with fixed padding.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent

/**
 * 今日页“听”内容区：诗词精选与按 id 去重后的问道推荐书架。
 *
 * 推荐最多取 4 条；推荐与编辑精选都为空时回退到 lead 单集。
 * 换一组推荐后把结果提示写入 [feelingReply]。
 */
internal class TodayViewShelfContent(
    private val wenDaoContent: WenDaoHomeContent,
    private val tone: TodayTone,
    private val onPlayPodcast: (WenDaoEpisode) -> Unit,
    private val onOpenPoetry: (Int) -> Unit,
    private val onRefreshWenDaoRecommendations: () -> Boolean,
    private val poetryPicks: MutableState<List<PoetryTodayPick>>,
    private val feelingReply: MutableState<String?>,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // Reading the value during composition recomposes the shelf whenever poetryPicks is
        // replaced.
        val pers = poetryPicks.value
        // Recomputed only when wenDaoContent changes. For example, ids a, a, b, c, d, e become a,
        // b, c, d, e after dedup and a, b, c, d after take.
        val reco = remember(wenDaoContent) {
            val raw = wenDaoContent.recommendations
            val distinct = raw.distinctBy { it.id }
            val top4 = distinct.take(4)
            // When editor picks exist but recommendations are empty, the feed is an empty list
            // rather than the lead episode.
            if (top4.isEmpty() && wenDaoContent.editorPicks.isEmpty()) listOf(wenDaoContent.lead) else top4
        }
        val onPickPers = remember(onOpenPoetry) {
            { poem: PoetryTodayPick -> onOpenPoetry(poem.allIndex) }
        }
        val onAsk = remember(onRefreshWenDaoRecommendations) {
            {
                val refreshed = onRefreshWenDaoRecommendations()
                // The refresh result only chooses the message text; any earlier reply is
                // overwritten either way.
                feelingReply.value = if (refreshed) "已换一组推荐内容" else "暂时没有更多内容"
            }
        }
        TodayListenShelf(
            poems = pers,
            feed = reco,
            tone = tone,
            heading = todayViewComposeShelfLambda(tone),
            onPlay = onPlayPodcast,
            onOpenPoetry = onPickPers,
            onRefresh = onAsk,
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 36.dp),
        )
    }
}

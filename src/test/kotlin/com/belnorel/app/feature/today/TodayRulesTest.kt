/*
 * Checks two pure branches without Android or a server: which callback openPlaceTool picks for
 * each room tool, and how WenDaoRemoteMapping turns a remote article into an episode. open() wires
 * every callback to append a marker to one list and gives openPlaceTool a fresh reply state. A
 * test can then read both which path ran and any reply text that was left.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.mutableStateOf
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import com.belnorel.app.feature.today.wendao.WenDaoRemoteArticle
import com.belnorel.app.feature.today.wendao.WenDaoRemoteMapping
import org.junit.Assert.assertEquals
import org.junit.Test

/** Branches of the room tools (T3) and the remote WenDao mapping the shelf (T9) shows. */
class TodayRulesTest {
    private val lead = WenDaoHomeContent.sample.lead
    private val other = WenDaoHomeContent.sample.editorPicks[0]

    /**
     * The arguments are positional and follow openPlaceTool's parameter order. current defaults to
     * the sample lead, which is also passed as the recommendation.
     */
    private fun open(tool: TodayPlaceTool, formal: Boolean, current: com.belnorel.app.feature.today.wendao.WenDaoEpisode = lead): Pair<List<Any>, String?> {
        val calls = mutableListOf<Any>()
        val reply = mutableStateOf<String?>(null)
        openPlaceTool(
            { calls += it }, formal, { calls += "archive" }, { calls += "create" }, { calls += "family" }, { calls += "season" },
            current, { calls += "player" }, lead, { calls += it.id }, HomeProfile.sample, mutableStateOf(false), reply, tool,
        )
        return calls to reply.value
    }

    @Test
    fun roomToolsFollowTheProfileAndThePlayer() {
        assertEquals(listOf<Any>("create"), open(TodayPlaceTool.ProfileArchive, formal = false).first)
        assertEquals(listOf<Any>("archive"), open(TodayPlaceTool.ProfileArchive, formal = true).first)
        // When current is the lead, Listening ends in the callback that takes an episode and
        // records its id. With any other current episode, it presents the player instead.
        assertEquals(listOf<Any>(lead.id), open(TodayPlaceTool.Listening, formal = true).first)
        assertEquals(listOf<Any>("player"), open(TodayPlaceTool.Listening, formal = true, current = other).first)
        assertEquals(listOf<Any>(HomeToolRoute.HomeCare), open(TodayPlaceTool.Route(HomeToolRoute.HomeCare), formal = true).first)
        // A Pending tool records no route. It writes "<name>即将开放" into reply, here 书法临习 plus 即将开放.
        assertEquals("书法临习即将开放", open(TodayPlaceTool.Pending("书法临习"), formal = true).second)
    }

    @Test
    fun remoteArticlesKeepTheirAuthorDurationAndTags() {
        val article = WenDaoRemoteArticle(
            id = "a1", slug = "a1", title = "题", summary = "摘要", authorName = "南舟", categoryName = "修身",
            categorySlug = "xiushen", durationText = "12:08", series = "", bookName = "", chapterNumber = null,
            tagNames = listOf("日用"), coverURL = null, audioURL = "https://audio.example/a1.mp3",
        )
        val episode = WenDaoRemoteMapping.remoteEpisodes(listOf(article), WenDaoHomeContent.sample).single()
        assertEquals(listOf("南舟", "12:08", "修身", "日用"), listOf(episode.host, episode.duration, episode.category, episode.tags.single()))
        // coverURL is null, so the episode takes its cover asset from the sample content's lead.
        assertEquals(lead.coverAssetName, episode.coverAssetName)
    }
}

/*
 * Holds everything a WenDao home screen shows: one lead episode, several episode lists, programs,
 * categories and listener notes, all serializable with kotlinx.serialization. The remoteCoverURLs
 * getter walks the lead, then the recommendations, then the first three editor picks and rankings,
 * and gathers their cover URLs. The companion's sample is built once, on first access. It reuses
 * the same episode values across lists: the lead is also the first recommendation, rankings are
 * the first three editor picks, and each note points at an editor pick.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

/**
 * Every stored property is a constructor val, so all of them are part of the serialized form;
 * remoteCoverURLs has only a getter and no backing field, so it is left out.
 */
@Serializable
data class WenDaoHomeContent(
    val lead: WenDaoEpisode,
    val recommendations: List<WenDaoEpisode>,
    val editorPicks: List<WenDaoEpisode>,
    val rankings: List<WenDaoEpisode>,
    val programs: List<WenDaoProgram>,
    val categories: List<WenDaoCategory>,
    val notes: List<WenDaoListenNote>
) {
    // Cover URLs of the shown episodes in display order, without duplicates.
    val remoteCoverURLs: List<String>
        get() {
            // This list keeps each URL in the order it was first seen, which becomes the order of
            // the result.
            val ordered = mutableListOf<String>()
            // The set answers "already added?" without scanning the list, so the list alone
            // decides order and the set alone decides membership.
            val seen = hashSetOf<String>()
            // A local helper, so every source goes through the same null check and duplicate
            // check.
            fun append(value: String?) {
                // HashSet.add returns false for a value already present, so a repeat is dropped,
                // and a null cover is skipped. For example, lead "a" then recommendations "a" and
                // "b" give ["a", "b"].
                if (value != null && seen.add(value)) ordered.add(value)
            }

            // The lead goes first so that its cover leads the list. Recommendations may repeat the
            // lead, so its cover is kept only once. The bundled sample has no remote covers.
            append(lead.coverURL)
            // Recommendations are not capped; every one of them is visited.
            recommendations.forEach { append(it.coverURL) }
            // Only the first three editor picks count, matching what is shown.
            editorPicks.take(3).forEach { append(it.coverURL) }
            // Rankings are capped at three as well. In the sample, rankings are the first three
            // editor picks, so every ranking cover here repeats one already added.
            rankings.take(3).forEach { append(it.coverURL) }
            // The getter has no cache, so each read rebuilds the list from scratch; a caller that
            // reads it often can keep the result.
            return ordered
        }

    /**
     * The sample content is built entirely in code, with asset names and display text fixed in
     * place.
     */
    companion object {
        /**
         * By lazy runs this block only on the first read of sample, with the default synchronized
         * mode; every later read returns that same instance.
         */
        val sample: WenDaoHomeContent by lazy {
            // The lead is bound to a local so the same value can serve both as lead and as the
            // first entry of recommendations below.
            val lead = WenDaoEpisode(
                id = "lead-half-summer",
                title = "半夏生：在盛夏里给心火降一降",
                summary = "从夏至三候讲起，聊聊古人怎样把暑湿、睡眠和饮食放进一天的秩序里。",
                quote = "暑热最重的时候，反而要把一天过得慢一点。",
                host = "灵栖闻道",
                duration = "18:24",
                heatText = "2.8万",
                coverAssetName = "wendao_cover_half_summer_v2",
                badgeAssetName = "wendao_series_season_v2",
                category = "节气"
            )
            // There are four picks, but remoteCoverURLs and rankings use only the first three. The
            // notes below read first() and index 1, so this list must keep at least two entries,
            // or building the sample throws.
            val editorPicks = listOf(
                WenDaoEpisode(
                    id = "minor-heat",
                    title = "小暑将至，为什么古人说暑气要慢慢避",
                    summary = "聊节气转换里的作息、饮食和居家准备，不把养生说成治疗。",
                    quote = "热不是敌人，失去节奏才是。",
                    host = "青禾",
                    duration = "12:08",
                    heatText = "2.6万",
                    coverAssetName = "wendao_cover_minor_heat_v2",
                    badgeAssetName = "wendao_series_season_v2",
                    category = "节气"
                ),
                WenDaoEpisode(
                    id = "self-cultivation",
                    title = "慎独不是紧绷，而是给自己留一盏灯",
                    summary = "从一句老话出发，讲独处时如何少一点消耗，多一点安顿。",
                    quote = "独处时能安稳，见人时才不慌。",
                    host = "南舟",
                    duration = "16:42",
                    heatText = "2.1万",
                    coverAssetName = "wendao_cover_self_cultivation_v2",
                    badgeAssetName = "wendao_series_cultivation_v2",
                    category = "修身"
                ),
                WenDaoEpisode(
                    id = "family-ritual",
                    title = "家人生日之前，真正要准备的不是礼物",
                    summary = "把人情日子从提醒变成关系整理：一句问候、一次拜访、一顿饭。",
                    quote = "被记得的日子，常常比礼物更长久。",
                    host = "令仪",
                    duration = "14:35",
                    heatText = "1.7万",
                    coverAssetName = "wendao_cover_family_ritual_v2",
                    badgeAssetName = "wendao_series_ritual_v2",
                    category = "人情"
                ),
                WenDaoEpisode(
                    id = "small-kindness",
                    title = "少说一句急话，是今天最小的善行",
                    summary = "善行不必宏大，可以从一次不打断、一句缓和的话开始。",
                    quote = "温和不是退让，是给关系留余地。",
                    host = "灵栖闻道",
                    duration = "09:56",
                    heatText = "1.3万",
                    coverAssetName = "wendao_cover_kindness_v2",
                    badgeAssetName = "wendao_series_cultivation_v2",
                    category = "日用"
                )
            )
            // Lists here share episode values with each other. Editing one entry in editorPicks
            // therefore changes what rankings and the notes show too.
            WenDaoHomeContent(
                lead = lead,
                recommendations = listOf(
                    lead,
                    WenDaoEpisode(
                        id = "kindness-long",
                        title = "精神科医生看见的安顿，不只在诊室里",
                        summary = "聊睡眠、陪伴和生活秩序如何影响一个人的日常感受。",
                        quote = "很多疲惫，最先需要的是被理解。",
                        host = "养心阴",
                        duration = "21:10",
                        heatText = "3.1万",
                        coverAssetName = "wendao_cover_daily_settlement_v2",
                        badgeAssetName = "wendao_series_cultivation_v2",
                        category = "养心"
                    ),
                    WenDaoEpisode(
                        id = "old-word",
                        title = "从一个旧词开始，重新看见生活中的执念",
                        summary = "那些放不下的事情，往往不是事情本身。",
                        quote = "知道自己在执什么，已经松开了一半。",
                        host = "无人知晓",
                        duration = "32:05",
                        heatText = "1.9万",
                        coverAssetName = "wendao_cover_release_attachment_v2",
                        badgeAssetName = "wendao_series_ritual_v2",
                        category = "故事"
                    )
                ),
                editorPicks = editorPicks,
                rankings = editorPicks.take(3),
                programs = listOf(
                    WenDaoProgram(
                        id = "season",
                        title = "节气里的生活",
                        subtitle = "二十四节气、三候、饮食与作息",
                        coverAssetName = "wendao_series_season_v2"
                    ),
                    WenDaoProgram(
                        id = "cultivation",
                        title = "修身小课",
                        subtitle = "慎独、省身、言行与日用功夫",
                        coverAssetName = "wendao_series_cultivation_v2"
                    ),
                    WenDaoProgram(
                        id = "ritual",
                        title = "人情与礼",
                        subtitle = "家人日子、拜访和准备",
                        coverAssetName = "wendao_series_ritual_v2"
                    )
                ),
                categories = listOf(
                    WenDaoCategory("season", "节气", "◌"),
                    WenDaoCategory("cultivation", "修身", "✦"),
                    WenDaoCategory("relationship", "人情", "礼"),
                    WenDaoCategory("daily", "日用", "☷"),
                    WenDaoCategory("story", "故事", "羽")
                ),
                notes = listOf(
                    WenDaoListenNote(
                        id = "qinghe",
                        tintName = "green",
                        name = "青禾",
                        dateText = "07/03",
                        quote = "午后这段关于暑气和睡眠的讲法，刚好能放进今天的生活里。",
                        episode = editorPicks.first()
                    ),
                    WenDaoListenNote(
                        id = "nanzhou",
                        tintName = "purple",
                        name = "南舟",
                        dateText = "07/02",
                        quote = "慎独不是把自己绷紧，而是少一点被外界牵着走。",
                        episode = editorPicks[1]
                    )
                )
            )
        }
    }
}

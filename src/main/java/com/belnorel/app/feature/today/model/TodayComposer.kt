/*
 * Holds the today screen's current state and turns it into ticker items or one suggested first
 * step with its button and action. `tickerItems` passes the snapshot's phenology, daypart, profile
 * flag and lead episode title, plus the given time, to `TodayTickerPool`. `firstStep` branches
 * first on whether a formal profile exists, then on daypart. For night it also looks at the
 * recorded feeling, and for day at whether today's reference was viewed.
 */
package com.belnorel.app.feature.today.model

import java.time.ZonedDateTime

data class TodayComposer(
    val daypart: TodayDaypart,
    val profileName: String,
    val hasFormalProfile: Boolean,
    val formalProfileCount: Int,
    val phenology: TodayPhenology,
    val feeling: TodayFeeling?,
    val currentEpisodeTitle: String?,
    val leadEpisodeTitle: String?,
    val hasViewedTodayReference: Boolean,
) {

    /**
     * Only `now` comes from the caller; every other input is read from this snapshot.
     */
    fun tickerItems(now: ZonedDateTime = ZonedDateTime.now()): List<TodayTickerItem> =
        TodayTickerPool.items(
            phenology = phenology,
            daypart = daypart,
            hasProfile = hasFormalProfile,
            leadEpisodeTitle = leadEpisodeTitle,
            date = now,
        )

    fun firstStep(now: ZonedDateTime = ZonedDateTime.now()): TodayFirstStep {
        // Without a formal profile, daypart is ignored. The line and reason come from the first
        // rotated hook, and the whole rotated list is offered as variants.
        if (!hasFormalProfile) {
            val hooks = profileHooks(now)
            return TodayFirstStep(
                line = hooks.first().action,
                buttonTitle = "建档，生成小传",
                action = TodayFirstStep.Action.CreateProfile,
                reason = hooks.first().reason,
                variants = hooks,
            )
        }
        // The prefix is built once from `profileName` and put in front of every line below.
        val address = HomeProfileAddress.addressPrefix(profileName)
        // The `when` covers every enum entry with no else branch, so a new daypart will not
        // compile until it gets a case here.
        return when (daypart) {
            // Both night steps keep the same button title. Only the line and the action change
            // once a feeling is recorded.
            TodayDaypart.Night -> if (feeling == null) {
                TodayFirstStep(
                    line = "${address}今天身体如何？",
                    buttonTitle = "静一静三分钟",
                    action = TodayFirstStep.Action.Feeling,
                )
            } else {
                TodayFirstStep(
                    line = "${address}不必都完成。",
                    buttonTitle = "静一静三分钟",
                    action = TodayFirstStep.Action.Tool(HomeToolRoute.MindfulMoment),
                )
            }
            TodayDaypart.Dawn -> TodayFirstStep(
                line = "${address}昨夜有梦吗？",
                buttonTitle = "记一个梦",
                action = TodayFirstStep.Action.Tool(HomeToolRoute.DreamJournal),
            )
            // The reference tool is offered until it has been viewed, then the step moves on to
            // the almanac.
            TodayDaypart.Day -> if (!hasViewedTodayReference) {
                TodayFirstStep(
                    line = "${address}今日心情写好了。",
                    buttonTitle = "看今日心情",
                    action = TodayFirstStep.Action.Tool(HomeToolRoute.TodayReference),
                )
            } else {
                TodayFirstStep(
                    line = "${address}今天的日子，翻一页？",
                    buttonTitle = "翻看黄历",
                    action = TodayFirstStep.Action.Tool(HomeToolRoute.AlmanacReader),
                )
            }
            TodayDaypart.Dusk -> TodayFirstStep(
                line = "${address}进门前收一收？",
                buttonTitle = "照看进门处",
                action = TodayFirstStep.Action.Tool(HomeToolRoute.HomeCare),
            )
        }
    }

    // Rotates the hook list by the day of the year so a different hook leads each day.
    private fun profileHooks(now: ZonedDateTime): List<TodayBubbleLine> {
        // The list is built on every call because one reason includes `phenology.termName`.
        val hooks = listOf(
            TodayBubbleLine("填出生日期，看小传", "那一天的天，我画给你看。"),
            TodayBubbleLine("让山从雾里升起来", "一个日期，院子就认得你。"),
            TodayBubbleLine("把那一天的天还原出来", "只要日期，几点也行。"),
            TodayBubbleLine("认一认你的本命物象", "是山是水，那天就定了。"),
            TodayBubbleLine("让这院子记住你", "${phenology.termName}这一页，按你来写。"),
            TodayBubbleLine("填个生日，看小传", "每天醒来，有一句只对你说。"),
        )
        // `dayOfYear` runs from 1 to 366, so the offset is 0 to 5. Day 45 gives offset 3, so the
        // order becomes hooks 3, 4, 5, 0, 1, 2.
        val offset = now.dayOfYear % hooks.size
        return hooks.subList(offset, hooks.size) + hooks.subList(0, offset)
    }
}

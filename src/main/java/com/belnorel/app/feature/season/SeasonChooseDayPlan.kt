package com.belnorel.app.feature.season

data class SeasonChooseDayPlan(
    val scenario: String,
    val title: String,
    val subtitle: String,
    val candidates: List<SeasonCandidateDay>,
) {
    /**
     * The scenario is the id, so plans that share a scenario also share an id.
     */
    val id: String get() = scenario

    companion object {
        /**
         * These are fixed plans. Their date, weekday and lunar labels are literal text, not
         * computed from any date, and make() returns them unchanged.
         */
        val samples: List<SeasonChooseDayPlan> = listOf(
            SeasonChooseDayPlan(
                scenario = "搬家",
                title = "搬家 / 入宅",
                subtitle = "先收藏备选日期，再和家人确认时间",
                candidates = listOf(
                    SeasonCandidateDay(
                        dateLabel = "7月12日",
                        weekdayLabel = "周日",
                        lunarLabel = "五月廿八",
                        note = "适合先做轻量搬运、通风和整理",
                        timeSlot = "上午 9-11",
                        saved = true,
                    ),
                    SeasonCandidateDay(
                        dateLabel = "7月18日",
                        weekdayLabel = "周六",
                        lunarLabel = "六月初四",
                        note = "适合安排签收、归置和轻家务",
                        timeSlot = "上午 7-9",
                        saved = false,
                    ),
                ),
            ),
            SeasonChooseDayPlan(
                scenario = "家宴",
                title = "家宴 / 拜访",
                subtitle = "把家庭日子、天气和到访时间一起看",
                candidates = listOf(
                    SeasonCandidateDay(
                        dateLabel = "7月10日",
                        weekdayLabel = "周五",
                        lunarLabel = "五月廿六",
                        note = "晚间更适合聚餐，午后先通风",
                        timeSlot = "傍晚 17-19",
                        saved = false,
                    ),
                ),
            ),
        )
    }
}

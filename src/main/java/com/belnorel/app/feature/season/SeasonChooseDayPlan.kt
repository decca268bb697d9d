/*
 * Describes a day-choosing scenario with its candidate days, plus fixed sample plans. The samples
 * are hard-coded text, not computed from any date, and the dashboard uses them as its only plan
 * list.
 */
package com.belnorel.app.feature.season

data class SeasonChooseDayPlan(
    val scenario: String,
    val title: String,
    val subtitle: String,
    val candidates: List<SeasonCandidateDay>,
) {
    /**
     * The id is the scenario alone, so two plans with the same scenario share an id even if their
     * titles or candidates differ.
     */
    val id: String get() = scenario

    companion object {
        /**
         * Static sample data: date, weekday and lunar strings are literal text and never checked
         * against SeasonChineseCalendar, and isSaved is preset, with only the first moving
         * candidate saved.
         */
        val samples: List<SeasonChooseDayPlan> = listOf(
            SeasonChooseDayPlan(
                scenario = "搬家",
                title = "搬家 / 入宅",
                subtitle = "先收藏备选日期，再和家人确认时间",
                candidates = listOf(
                    SeasonCandidateDay(
                        dateText = "7月12日",
                        weekday = "周日",
                        lunarText = "五月廿八",
                        reason = "适合先做轻量搬运、通风和整理",
                        timeReference = "上午 9-11",
                        isSaved = true,
                    ),
                    SeasonCandidateDay(
                        dateText = "7月18日",
                        weekday = "周六",
                        lunarText = "六月初四",
                        reason = "适合安排签收、归置和轻家务",
                        timeReference = "上午 7-9",
                        isSaved = false,
                    ),
                ),
            ),
            SeasonChooseDayPlan(
                scenario = "家宴",
                title = "家宴 / 拜访",
                subtitle = "把家庭日子、天气和到访时间一起看",
                candidates = listOf(
                    SeasonCandidateDay(
                        dateText = "7月10日",
                        weekday = "周五",
                        lunarText = "五月廿六",
                        reason = "晚间更适合聚餐，午后先通风",
                        timeReference = "傍晚 17-19",
                        isSaved = false,
                    ),
                ),
            ),
        )
    }
}

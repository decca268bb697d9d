/*
 * Describes one ticker entry: its kind, display text and tap destination, plus the audience and
 * dayparts that TodayTickerPool checks before the entry may be shown.
 */
package com.belnorel.app.feature.today.model

/** Today 页滚条循环池里的一条。 */
data class TodayTickerItem(
    val id: String,
    val kind: Kind,
    val text: String,
    val destination: Destination,
    /** 受众条件：NoProfile = 未设生日，HasProfile = 已设生日；默认 Any。 */
    val audience: Audience = Audience.Any,
    /** 仅在这些时段出现；null = 全天可见。 */
    val dayparts: Set<TodayDaypart>? = null,
) {
    enum class Kind { Go, Season }
    enum class Audience { Any, NoProfile, HasProfile }

    /** 点按后的去向。 */
    sealed class Destination {
        /** 直接打开一个 TodayPlaceTool。 */
        data class Open(val tool: TodayPlaceTool) : Destination()
    }
}

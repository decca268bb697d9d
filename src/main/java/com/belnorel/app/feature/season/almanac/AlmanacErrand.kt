/*
 * Holds the fixed table of frequent almanac errands. Each entry pairs a stable key with a UI
 * label, a phrasing of the errand, the yi and ji entries it is matched against, and an optional
 * hour hint. The entries live in the companion's all list, which is built once in declaration
 * order, so anything that lists or searches errands sees that order. id only forwards to key.
 */
package com.belnorel.app.feature.season.almanac

/**
 * 黄历的高频事项：key 固定，name 是 UI 标签，verb 是事项的说法，
 * yi / ji 是对应的宜忌条目。纯数据，不依赖 UI。
 *
 * [hourHint] 是给该事项的时辰提示，可为空。
 */
data class AlmanacErrand(
    val key: String,
    val name: String,
    val verb: String,
    val yi: List<String>,
    val ji: List<String>,
    val hourHint: String?,
) {
    /**
     * Returns key unchanged, so id is unique exactly when keys are; the ten keys in all are
     * distinct.
     */
    val id: String get() = key

    /**
     * The yi and ji lists can share entries. haircut lists 理发 in both, and car repeats 出行 from
     * travel, so one almanac entry can count for and against several errands.
     */
    companion object {
        /** 高频事项集（完整）。 */
        val all: List<AlmanacErrand> = listOf(
            AlmanacErrand("haircut",   "理发",   "剪头发",   yi = listOf("理发", "沐浴"), ji = listOf("理发"), hourHint = "白天剪，光好，颜色看得准"),
            AlmanacErrand("gather",    "聚会",   "办聚会",   yi = listOf("会亲友"),       ji = listOf("会亲友"), hourHint = "傍晚开席，大家都到得齐"),
            AlmanacErrand("travel",    "出远门", "出远门",   yi = listOf("出行"),         ji = listOf("出行"), hourHint = "早上出发，路上有的是白天"),
            AlmanacErrand("pray",      "祈福",   "祈福祭祖", yi = listOf("祈福", "祭祀", "求嗣", "开光", "斋醮", "安香"), ji = listOf("祈福", "祭祀"), hourHint = "上午去，心静"),
            AlmanacErrand("sign",      "签约",   "签约",     yi = listOf("立券", "交易"),  ji = listOf("立券", "交易"), hourHint = "上午签，当天还来得及走后面的流程"),
            AlmanacErrand("move",      "搬家",   "搬家",     yi = listOf("入宅", "移徙"),  ji = listOf("入宅", "移徙"), hourHint = "白天搬进去，天黑前把灯点亮"),
            AlmanacErrand("car",       "提车",   "提车",     yi = listOf("造车器", "出行", "纳财"), ji = listOf("出行"),     hourHint = "上午提，白天开回家"),
            AlmanacErrand("wedding",   "结婚",   "办婚礼",   yi = listOf("嫁娶"),          ji = listOf("嫁娶"), hourHint = "接亲在上午，仪式在午前或傍晚"),
            AlmanacErrand("renovate",  "装修",   "开工装修", yi = listOf("修造", "动土", "拆卸", "起基"), ji = listOf("动土", "修造"), hourHint = "早上开工，头一锤子落在白天"),
            AlmanacErrand("open",      "开业",   "开业",     yi = listOf("开市", "挂匾"),  ji = listOf("开市"), hourHint = "上午开门，人气跟着一天走"),
        )
    }
}

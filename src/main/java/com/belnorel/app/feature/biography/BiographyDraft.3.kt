package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input and decode as empty or null; birth has no
 * default and must be present.
 */
@Serializable
data class BiographyDraft(
    val birth: Birth,
    val life: List<LifeYear> = emptyList(),
    val depth: List<DepthSection> = emptyList(),
    val news: List<News> = emptyList(),
    val kline: List<Int> = emptyList(),
    val wuxing: List<ElementShare> = emptyList(),
    /** 八字「病药」标注 */
    val bingyao: Bingyao? = null,
    /** 上次保存时间 */
    val savedAt: String? = null,
) {
    /**
     * Only dateText, line and pillars are required; nothing checks the pillars count.
     */
    @Serializable
    data class Birth(
        val dateText: String,
        val termName: String? = null,
        val daysAfterTerm: Int? = null,
        val seasonName: String? = null,
        val hourBranch: String? = null,
        val hourName: String? = null,
        val hourLight: String? = null,
        val hourPrecision: String? = null,
        val hourPending: Boolean? = null,
        /** 时段命名 */
        val hourBlockName: String? = null,
        /** 候选时辰支 */
        val hourCandidates: List<String>? = null,
        /** 十二生肖 */
        val shengXiao: String? = null,
        val line: String,
        /** 四柱 */
        val pillars: List<String>,
    )

    @Serializable
    data class ElementShare( // 五行百分比
        val name: String,
        val percent: Int,
        val isSelf: Boolean,
    ) {
        /**
         * Has no backing field, so it is never serialized; two shares with the same name share one
         * id.
         */
        val id get() = name
    }
}

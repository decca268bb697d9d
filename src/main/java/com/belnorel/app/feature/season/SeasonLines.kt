package com.belnorel.app.feature.season

/** 流转条文 */
data class SeasonLines(
    val headline: String,
    val plain: String,
    val emphasis: Boolean,
    /** 关联的节点 id，可为空 */
    val nodeID: String? = null,
)

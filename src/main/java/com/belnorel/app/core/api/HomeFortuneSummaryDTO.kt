package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * 首页运势摘要。
 */
@Serializable
data class HomeFortuneSummaryDTO(
    val period: String? = null,
    val anchor: String? = null,
    val meta: HomeFortuneMetaDTO? = null,
    val focus: HomeFortuneFocusDTO? = null,
)

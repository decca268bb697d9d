package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

/** Strapi 媒体附件中单个尺寸格式（thumbnail / small / medium 等共用）。 */
@Serializable
data class StrapiMediaFormatDTO(val url: String? = null)

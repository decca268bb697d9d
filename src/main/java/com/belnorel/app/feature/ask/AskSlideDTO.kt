/*
 * Serialized slide shape. asSpec converts it to AskSlideSpec, narrowing ratio from Double to Float
 * and passing every other field through unchanged.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

// 单页数据的序列化形状
@Serializable
data class AskSlideDTO(
    val template: Int,
    val palette: Int,
    val ratio: Double,
    val text: String,
    val em: String,
    val art: String,      // 成品配图文件名；可能为空串
    val subtitle: String,
) {
    val asSpec get() = AskSlideSpec(template, palette, ratio.toFloat(), text, em, art, subtitle)
}

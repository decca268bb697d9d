package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

// 候选名详情（含结构化 details + advice）
// 用自定义 [ToolNameDetailSerializer]：缺 tags/sourceQuote/details/advice 也能解析，sourceQuote 兼容 source_quote。
@Serializable(with = ToolNameDetailSerializer::class)
data class ToolNameDetail(
    val name: String,
    val pinyin: String? = null,
    val tags: List<String>? = null,
    val sourceQuote: String? = null,
    val meaning: String? = null,
    val details: ToolNamingDetails? = null,
    val advice: ToolNamingAdvice? = null,
) {
    // id：名 + "-" + 拼音（无拼音时为空串）
    val id: String get() = "$name-${pinyin ?: ""}"
}

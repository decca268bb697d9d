/*
 * Serializable favorite entry for a suggested name: its nested result reads the source quote from
 * either key, and a helper trims a short numeric suffix for display.
 */
package com.belnorel.app.feature.profile.familyarchive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 起名收藏项。
 */
@Serializable
data class FamilyArchiveNamingFavorite(
    val id: String,
    val createdAt: String? = null,
    val result: Result? = null,
) {
    @Serializable
    data class Result(
        val name: String,
        val pinyin: String? = null,
        val meaning: String? = null,
        val sourceQuote: String? = null,
        /** 兼容 snake_case 的存档字段 */
        @SerialName("source_quote") val sourceQuoteSnake: String? = null,
    ) {
        /**
         * sourceQuote wins, and sourceQuoteSnake is used only when sourceQuote is null.
         */
        val resolvedSourceQuote: String? get() = sourceQuote ?: sourceQuoteSnake
    }

    companion object {
        /** 去掉最后一个 '.' 之后 1 到 9 位的纯数字后缀，否则原样返回。 */
        fun normalizedForDisplay(value: String?): String? {
            if (value == null) return null
            val splitIndex = value.lastIndexOf('.')
            if (splitIndex < 0) return value

            val suffix = value.substring(splitIndex + 1)
            // For example, "Li.2024" yields "Li", while "Li." and "Li.v2" stay unchanged.
            if (suffix.length !in 1..9) return value
            // isDigit also accepts non-ASCII Unicode digits.
            if (!suffix.all { it.isDigit() }) return value

            return value.substring(0, splitIndex)
        }
    }
}

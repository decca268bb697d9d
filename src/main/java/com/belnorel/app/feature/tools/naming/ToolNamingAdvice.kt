/*
 * Holds naming advice text: two fields default to empty strings, four are nullable, and JSON goes
 * through a custom serializer.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

@Serializable(with = ToolNamingAdviceSerializer::class)
data class ToolNamingAdvice(
    val wuxingFix: String = "",
    val fortune: String = "",
    val bazi: String? = null,
    val dayMasterStrength: String? = null,
    val pattern: String? = null,
    val joyfulGod: String? = null,
)

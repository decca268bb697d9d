/*
 * Describes one fortune focus entry as serializable data: a candle, scores, tags, and text and
 * list fields for insights and actions.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so decoding still succeeds when any field is
 * missing from the input.
 */
@Serializable
data class ToolFortuneFocus(
    val key: String? = null,
    val ganZhi: String? = null,
    val candle: ToolFortuneCandle? = null,
    val scores: ToolFortuneScores? = null,
    val tags: List<String>? = null,
    val todayBlessing: String? = null,
    val overview: String? = null,
    val dimensionInsights: List<ToolFortuneDimensionInsight>? = null,
    val profileRelationSummary: String? = null,
    val tagExplanations: List<ToolFortuneTagExplanation>? = null,
    val analysis: String? = null,
    val aiTags: List<String>? = null,
    val keyReminders: List<String>? = null,
    val suitableActions: List<String>? = null,
    val avoidActions: List<String>? = null,
    val specialSuggestions: List<String>? = null
)

/*
 * Holds a dream analysis as a tree of serializable data classes, where the top-level record groups
 * nested records for the dream's parts, classical interpretation, insight, emotions and life
 * trends, plus a theme, an advice list and a closing verse.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization can decode input that lacks any key,
 * and callers must handle absent sections.
 */
@Serializable
data class ToolDreamAnalysis(
    val dreamAnalysis: DreamParts? = null,
    val classicalInterpretation: Classical? = null,
    val coreTheme: String? = null,
    val psychologicalInsight: Insight? = null,
    val subconsciousEmotions: Emotions? = null,
    val lifeTrends: LifeTrends? = null,
    val actionAdvice: List<String>? = null,
    val closingVerse: String? = null
) {
    /**
     * Each nested type is serialized as an object under its parent's property name and keeps the
     * same all-null defaults.
     */
    @Serializable
    data class DreamParts(
        val scene: String? = null,
        val characters: String? = null,
        val objects: String? = null,
        val events: String? = null,
        val actions: String? = null,
        val emotions: String? = null
    )

    @Serializable
    data class Classical(
        val zhouGong: String? = null,
        val otherClassics: String? = null,
        val conclusion: String? = null
    )

    @Serializable
    data class Insight(
        val symbolicMeaning: String? = null,
        val transformationProcess: String? = null,
        val positiveIndicators: String? = null
    )

    @Serializable
    data class Emotions(
        val primary: String? = null,
        val secondary: String? = null,
        val latent: String? = null
    )

    @Serializable
    data class LifeTrends(
        val career: String? = null,
        val relationships: String? = null,
        val personalGrowth: String? = null
    )
}

/*
 * Serializable summary in which every field is optional and defaults to null when absent from the
 * input.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneSummary(
    val period: String? = null,
    val anchor: String? = null,
    val meta: ToolFortuneMeta? = null,
    val focus: ToolFortuneFocus? = null,
    val series: List<ToolFortuneSeriesPoint>? = null,
) {
    /**
     * The empty companion lets extension members be declared on ToolFortuneSummary.Companion.
     */
    companion object
}

/*
 * Serializable payload pairing a round number with its list of ask cards.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskCardsResponse(
    val cards: List<AskCardDTO>,
    val round: Int,
)

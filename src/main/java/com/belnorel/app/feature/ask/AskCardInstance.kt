/*
 * Pairs an AskCard with an id and a round number.
 */
package com.belnorel.app.feature.ask

data class AskCardInstance(val id: String, val card: AskCard, val round: Int)

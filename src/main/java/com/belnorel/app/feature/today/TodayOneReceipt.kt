/*
 * Holds a completed candidate together with its receipt text and an index.
 */
package com.belnorel.app.feature.today

data class TodayOneReceipt(
    val id: String,
    val candidate: TodayOneThingCandidate,
    /** 收据文案。 */
    val line: String,
    val index: Int
)

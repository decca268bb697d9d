/*
 * The outcomes DreamLatestHistoryPolicy.decide picks for the newest fetched history record.
 */
package com.belnorel.app.feature.tools.dreamjournal

internal enum class DreamLatestHistoryDecision {
    ignore,
    refreshCurrentTimestamp,
    applyLatest,
}

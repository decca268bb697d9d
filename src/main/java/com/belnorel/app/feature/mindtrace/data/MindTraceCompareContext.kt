/*
 * Read-only snapshot for a comparison: mood tier, nullable top cause, recorded days, trend.
 */
package com.belnorel.app.feature.mindtrace.data

/** 对照所需的快照上下文 */
interface MindTraceCompareContext {
    val ownMood: MindTraceOwnMood
    val topCause: String?
    val recordedDays: Int
    val trend: Int
}

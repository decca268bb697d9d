package com.belnorel.app.feature.today

/** 今日一件事的面模型。 */
internal data class TodayOneFront(
    val key: String,
    val phase: TodayOnePhase,
    val candidate: TodayOneThingCandidate?,
    val seals: List<String>
)

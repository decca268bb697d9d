/*
 * Builds the engine context from plain input, passing the day and mood data to
 * MindTracePetContext.make. The sample flag and today's action and weather values are set
 * afterwards on the returned object.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.feature.mindtrace.pet.MindTracePetContext
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind

/**
 * Builds the pet engine's real context from a plain [MindTracePetInput].
 */
internal fun MindTracePetInput.toPetContext(): MindTracePetContext =
    MindTracePetContext.make(
        moodByDay = moodByDay,
        inferredByDay = inferredByDay,
        dayKeys = dayKeys,
        todayKey = todayKey,
        daypart = daypart,
        topCause = topCause,
        forced = forcedKindRaw?.let { MindTracePetKind.fromRawValue(it) },
    ).apply {
        // The this@toPetContext qualifier is needed because, inside apply, the bare names would
        // resolve to the context's own same-named properties.
        isSample = this@toPetContext.isSample
        todayActionDo = this@toPetContext.todayActionDo
        todayActionDone = this@toPetContext.todayActionDone
        todayWeatherWord = this@toPetContext.todayWeatherWord
    }

/*
 * Adapts the first-visit mood dial's pick into a call to finishFirstDial, bundling the profile,
 * store, coroutine scope and the four MutableState holders that call takes. The holders are shared
 * with the caller, so the forwarded call sees and changes their current values, while profile,
 * lightStore and scope stay as they were when the handler was built.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the function type lets an instance be passed wherever a (MoodLevel) -> Unit lambda
 * is expected.
 */
private class FirstDialMoodHandler(
    private val profile: HomeProfile,
    private val lightStore: AppLightInteractionStore,
    private val scope: CoroutineScope,
    private val clock: MutableState<Instant>,
    private val greetingSince: MutableState<Instant>,
    private val firstVisitStage: MutableState<TodayFirstVisitStage?>,
    private val sealLanding: MutableState<Boolean>,
) : (MoodLevel) -> Unit {
    override fun invoke(mood: MoodLevel) {
        finishFirstDial(
            profile = profile,
            lightStore = lightStore,
            scope = scope,
            clock = clock,
            greetingSince = greetingSince,
            firstVisitStage = firstVisitStage,
            sealLanding = sealLanding,
            mood = mood,
        )
    }
}

/** The first-visit dial's pick callback. */
internal fun lightInteractionHandler(
    profile: HomeProfile,
    lightStore: AppLightInteractionStore,
    scope: CoroutineScope,
    clock: MutableState<Instant>,
    greetingSince: MutableState<Instant>,
    firstVisitStage: MutableState<TodayFirstVisitStage?>,
    sealLanding: MutableState<Boolean>,
): (MoodLevel) -> Unit = FirstDialMoodHandler(profile, lightStore, scope, clock, greetingSince, firstVisitStage, sealLanding)

/*
 * Re-exports design-module composition locals under feature-local names, so the same local objects
 * are provided and read; the reduce-motion local gets a Today prefix.
 */
package com.belnorel.app.feature.today.support

import androidx.compose.runtime.ProvidableCompositionLocal

val LocalLaunchOverlayVisible: ProvidableCompositionLocal<Boolean> = com.belnorel.app.design.LocalLaunchOverlayVisible
val LocalLaunchSceneFrozen: ProvidableCompositionLocal<Boolean> = com.belnorel.app.design.LocalLaunchSceneFrozen
val LocalAppContentIsActive: ProvidableCompositionLocal<Boolean> = com.belnorel.app.design.LocalAppContentIsActive
val LocalTodayReduceMotion: ProvidableCompositionLocal<Boolean> = com.belnorel.app.design.LocalReduceMotion

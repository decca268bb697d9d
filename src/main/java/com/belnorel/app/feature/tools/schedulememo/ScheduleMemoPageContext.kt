/*
 * Bundles the profile, view model, page state, coroutine scope, scroll controller and page
 * callbacks into one object, so they can be passed around the schedule memo page together.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDateTime

class ScheduleMemoPageContext(
    val profile: HomeProfile,
    val vm: ScheduleMemoViewModel,
    val state: ScheduleMemoPageState,
    val scope: CoroutineScope,
    val controller: ScheduleScrollController,
    val onCreateProfile: () -> Unit,
    val onOpenAlmanac: (LocalDateTime?) -> Unit,
    val dismissKeyboard: () -> Unit,
    val userSession: () -> UserSession?,
) {
    /**
     * Reads vm.copy on every access instead of storing a copy of it.
     */
    val copy: TodayCopy get() = vm.copy
}

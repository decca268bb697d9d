/*
 * Holds a replaceable schedule-draft lookup that returns no activity and exists false until
 * assigned.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.core.session.UserSession

object TodayViewPorts {
    /**
     * Volatile so a lookup assigned on one thread is seen by readers on others.
     */
    @Volatile
    var scheduleDraft: (UserSession?, String) -> ScheduleDraft = { _, _ -> ScheduleDraft(null, false) }

    data class ScheduleDraft(val activity: String?, val exists: Boolean)
}

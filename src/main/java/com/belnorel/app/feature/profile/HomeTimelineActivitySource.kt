/*
 * Names where a timeline activity came from. Six fixed sources are singleton objects, and Light
 * carries its interaction kind, so two Light values are equal only when their kinds match.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.shared.AppLightInteractionKind

sealed interface HomeTimelineActivitySource {

    data object Schedule : HomeTimelineActivitySource

    data object Note : HomeTimelineActivitySource

    data object Naming : HomeTimelineActivitySource

    data object Dream : HomeTimelineActivitySource

    data object Relationship : HomeTimelineActivitySource

    data object House : HomeTimelineActivitySource

    data class Light(
        val kind: AppLightInteractionKind
    ) : HomeTimelineActivitySource
}

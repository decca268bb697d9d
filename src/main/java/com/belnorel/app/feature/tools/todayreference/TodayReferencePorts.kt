/*
 * A volatile global slot for the scene source, starting as the fallback.
 */
package com.belnorel.app.feature.tools.todayreference

import kotlin.jvm.Volatile

object TodayReferencePorts {
    @Volatile
    var scene: TodayReferenceSceneSource = FallbackTodayReferenceSceneSource
}

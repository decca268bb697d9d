/*
 * Forwards the cold-launch-finished signal to AnalyticsLifecycle behind the ColdLaunchReporter
 * interface.
 */
package com.belnorel.app.root

import com.belnorel.app.core.analytics.AnalyticsLifecycle

object AnalyticsColdLaunchReporter : ColdLaunchReporter {
    override fun coldLaunchFinished() = AnalyticsLifecycle.coldLaunchFinished()
}

package com.belnorel.app.root

/** [ColdLaunchReporter] that reports nothing. */
object ColdLaunchReporterNoop : ColdLaunchReporter {
    /**
     * Calling this has no effect; use it when completion needs no reporting.
     */
    override fun coldLaunchFinished() = Unit
}

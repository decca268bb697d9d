package com.belnorel.app.root

/**
 * Reports that the cold launch has finished.
 */
fun interface ColdLaunchReporter {
    /**
     * A fun interface, so a lambda can serve as the reporter.
     */
    fun coldLaunchFinished()
}

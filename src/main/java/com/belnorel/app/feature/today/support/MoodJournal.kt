/*
 * Holds the replaceable journal gateway; volatile, so a swap reaches other threads.
 */
package com.belnorel.app.feature.today.support

object MoodJournal {
    @Volatile
    var gateway: MoodJournalGateway = StoreMoodJournalGateway
}

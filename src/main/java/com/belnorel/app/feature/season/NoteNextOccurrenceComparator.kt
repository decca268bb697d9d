/*
 * Orders notes by nextOccurrence at a fixed instant; compareValues puts null results before any
 * value.
 */
package com.belnorel.app.feature.season

import java.time.Instant

private class NoteNextOccurrenceComparator(private val date: Instant) : Comparator<SeasonNoteRecord> {
    override fun compare(left: SeasonNoteRecord, right: SeasonNoteRecord): Int =
        compareValues(left.nextOccurrence(date), right.nextOccurrence(date))
}

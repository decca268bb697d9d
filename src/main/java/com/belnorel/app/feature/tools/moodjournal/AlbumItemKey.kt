/*
 * Turns a key function of index and note into a key lambda that takes only the index.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.mindtrace.data.MoodNote

class AlbumItemKey(
    private val key: (Int, MoodNote) -> Any,
    private val items: List<MoodNote>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

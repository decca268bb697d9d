package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.mindtrace.data.MoodNote

class AlbumItemType(private val items: List<MoodNote>) : (Int) -> Any? {
    // Legge l'elemento ma il tipo di contenuto è sempre null
    override fun invoke(index: Int): Any? {
        // The list lookup still runs, so an out-of-range index throws here.
        items[index]
        return null
    }
}

/*
 * The two library shelves, each carrying the title shown for it.
 */
package com.belnorel.app.feature.podcast

enum class PodcastLibraryShelf(val title: String) {
    History("听过"),
    Liked("留下的"),
}

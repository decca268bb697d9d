package com.belnorel.app.feature.biography

import com.belnorel.app.feature.biography.ink.BiographyHotspot
import com.belnorel.app.feature.today.BiographyChapter

// BiographySpotInfo is the single read behind the panel: which hitbox, its
// title + body, the chapter it opens (maybe), and the painted focus.
// The seals hotspot has no painted focus (null).
data class BiographySpotInfo( val spot: BiographyHotspot, val title: String, val body: String, val chapter: BiographyChapter?, val element: String? = null ) {
	/**
	 * Computed on each read, so it always follows spot; every hotspot except Seals is its own
	 * focus.
	 */
	val focus: BiographyHotspot? get() = if (spot == BiographyHotspot.Seals) null else spot
}

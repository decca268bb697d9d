package com.belnorel.app.feature.biography

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Both values start at zero; composables reading either one recompose when it changes.
 */
class BiographyUnrollScroll
{
	// Snapshot-backed scroll state of the unroll journey: the drag position
	// and the scroll offset.

    var dragY by mutableFloatStateOf( 0f )

    var offset by mutableFloatStateOf( 0f )

}

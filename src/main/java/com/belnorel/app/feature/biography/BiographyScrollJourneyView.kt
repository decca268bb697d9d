package com.belnorel.app.feature.biography

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Callbacks arrive as State so the gesture reads the latest lambdas without restarting pointer
 * input; each pointer-down starts a fresh gesture.
 */
internal suspend fun PointerInputScope.simultaneousDragScope(
    slopDp                   : Float,
    coordinates              : Array<LayoutCoordinates?>,
    changed                  : State<(Float, Float) -> Unit>,
    consume                  : State<(Float, Float) -> Boolean>,
    ended                    : State<(Float, Float, Float) -> Unit>
)
{
	awaitEachGesture( simultaneousDragGesture( slopDp, coordinates, changed, consume, ended ) )
}

private fun rootOf( coordinates: Array<LayoutCoordinates?>, point: Offset ): Offset
{
	// Maps a local point into root coordinates while the layout is attached;
	// otherwise the point is returned unchanged.

	val coordinate = coordinates[0]
	// Only the first slot is read; a null slot leaves the point unchanged.
	return if ( ( coordinate != null ) && coordinate.isAttached ) coordinate.localToRoot(point) else point
}

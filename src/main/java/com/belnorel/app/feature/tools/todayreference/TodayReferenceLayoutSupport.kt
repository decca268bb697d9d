/*
 * Layout and scroll helpers for the today reference screen. A modifier shrinks the content's
 * reported height and shifts it upward. A nested-scroll connection turns downward overscroll into
 * a stretch amount kept in ReferencePullStretchState. The connection grows state.raw from positive
 * drag left over after the child has scrolled. When the user drags back the other way, it unwinds
 * that stretch before the child gets any movement. On a fling it launches state.release() in the
 * remembered coroutine scope.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.max

internal fun Modifier.negativeVerticalPadding(
    top: Dp = 0.dp,
    bottom: Dp = 0.dp,
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val topPx = top.roundToPx()
    val bottomPx = bottom.roundToPx()
    // The height shrinks by both trims and stops at zero; 100px of content with top 16px and
    // bottom 0 reports 84px.
    layout(placeable.width, (placeable.height - topPx - bottomPx).coerceAtLeast(0)) {
        // Placing at -topPx moves the content up, so the trimmed top part draws outside the
        // reported bounds.
        placeable.place(0, -topPx)
    }
}

@Composable
internal fun rememberReferencePullConnection(state: ReferencePullStretchState): NestedScrollConnection {
    val scope = rememberCoroutineScope()
    return remember(state) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // It only takes negative user-input deltas while a stretch exists, so the stretch
                // is undone before the child scrolls.
                if (source != NestedScrollSource.UserInput || state.raw <= 0f || available.y >= 0f) {
                    return Offset.Zero
                }
                // max stops the consumed amount from exceeding the stretch: raw 30 and available
                // -50 give -30, raw becomes 0 and -20 goes on to the child.
                val consumedPull = max(available.y, -state.raw)
                state.raw += consumedPull
                return Offset(0f, consumedPull)
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (source != NestedScrollSource.UserInput || available.y <= 0f) {
                    return Offset.Zero
                }
                // Positive delta the child could not use becomes stretch, and the connection
                // consumes all of it.
                state.raw += available.y
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (state.raw <= 0f) return Velocity.Zero
                // Release runs in the composition scope so onPreFling returns at once. Returning
                // available consumes the whole fling, so the child does not fling as well.
                scope.launch { state.release() }
                return available
            }
        }
    }
}

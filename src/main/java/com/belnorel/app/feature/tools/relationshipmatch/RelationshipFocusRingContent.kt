/*
 * Draws a focus ring at the point the geometry gives for the focus, in a box of the given size, or
 * nothing when focus or that point is null.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 焦点圈：有焦点且算得出点位时，在同尺寸的盒子里于该点画出。 */
@Composable
internal fun RelationshipFocusRingContent(
    focus: RelationshipPairFocus?,
    width: Float,
    height: Float,
    geo: RelationshipPairGeometry,
) {
    val point = focus?.let { geo.focusPoint(it) } ?: return
    Box(modifier = Modifier.size(width.dp, height.dp)) {
        // The ring is half the figure width.
        RelationshipFocusRing(geo.figureW * 0.5f, Modifier.positioned(point.x, point.y))
    }
}

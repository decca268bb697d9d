/*
 * Derives layout positions for a pair scene drawn at a given size: the horizon, the ground line,
 * the figure width and the two figure x positions spaced by closeness. It also places a body on an
 * arc for a day phase and anchors each focus, or gives null when that feature is absent.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.ui.geometry.Offset
import kotlin.math.sin

class RelationshipPairGeometry(
    val book: RelationshipPairBook,
    val width: Float,
    val height: Float,
) {
    val horizonY: Float = height * 0.62f
    val figureW: Float = width * 0.36f
    val groundY: Float = horizonY + height * 0.10f
    val tone: RelationshipPairTone = RelationshipPairTone(book.scene.tone)

    // Half the distance between the two figures; widens as closeness drops.
    val halfGap: Float
        get() {
            // For example, width 1000 gives figureW 360. With no bridge or gorge, norm is 198 and
            // maximum is max(198, 500-198) = 302. Closeness 1 then gives 198 and closeness 0 gives
            // 302, with closeness clamped to 0..1.
            val norm = figureW * (if (book.scene.bridge || book.scene.gorge) 0.72f else 0.55f)
            val maximum = maxOf(norm, width / 2f - figureW * 0.55f)
            return norm + (maximum - norm) * (1f - book.scene.closeness.coerceIn(0.0, 1.0).toFloat())
        }

    val aX: Float get() = width / 2f - halfGap
    val bX: Float get() = width / 2f + halfGap

    fun celestialPoint(dayPhase: Double): Offset {
        // Phases 0.22 to 0.80 map to a 0..1 day arc, and the rest wrap into a night arc. For
        // example, 0.9 gives about 0.24 and 0.1 gives about 0.71.
        val local = if (dayPhase > 0.22 && dayPhase < 0.80) {
            (dayPhase - 0.22) / 0.58
        } else {
            (dayPhase + (if (dayPhase < 0.5) 1.0 else 0.0) - 0.80) / 0.42
        }
        val y = horizonY - sin(Math.PI * local).toFloat() * horizonY * 0.62f - 10f
        return Offset(x = width * (0.14f + local.toFloat() * 0.72f), y = maxOf(y, 24f))
    }

    fun focusPoint(focus: RelationshipPairFocus): Offset? = when (focus) {
        RelationshipPairFocus.Bridge -> if (book.scene.bridge) Offset(width / 2f, groundY - height * 0.005f) else null
        RelationshipPairFocus.Gorge -> if (book.scene.gorge) Offset(width / 2f, groundY + height * 0.05f) else null
        RelationshipPairFocus.Fog -> if (book.scene.fog) Offset(width / 2f, groundY - figureW * 0.12f) else null
        RelationshipPairFocus.Stone -> book.scene.boulder?.let {
            // A boulder value of "a" places the stone beside figure A, and any other value places
            // it beside B.
            Offset(if (it == "a") aX + figureW * 0.52f else bX - figureW * 0.52f, groundY + height * 0.04f)
        }
        RelationshipPairFocus.Lamp -> {
            val lampAToB = book.scene.lampAToB
            val lampBToA = book.scene.lampBToA
            when {
                // The A-to-B lamp wins when both lamps are set, sitting right of B and clamped 22
                // from the edge.
                !lampAToB.isNullOrEmpty() -> Offset(minOf(bX + figureW * 0.62f, width - 22f), groundY - height * 0.02f)
                !lampBToA.isNullOrEmpty() -> Offset(maxOf(aX - figureW * 0.62f, 22f), groundY - height * 0.02f)
                else -> null
            }
        }
    }
}

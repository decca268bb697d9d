package com.belnorel.app.feature.tools.dreamjournal.art

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/** Small builder over a Compose [Path] with absolute-coordinate verbs. */
class DreamPathBuilder(val path: Path = Path()) {
    /** Begins a subpath at `to`. */
    fun move(to: Offset) = path.moveTo(to.x, to.y)

    /** Straight line to `to`. */
    fun addLine(to: Offset) = path.lineTo(to.x, to.y)

    /** Quadratic bezier to `to` through `control`. */
    fun addQuadCurve(to: Offset, control: Offset) = path.quadraticTo(control.x, control.y, to.x, to.y)

    /** Cubic bezier to `to` through `control1` and `control2`. */
    fun addCurve(to: Offset, control1: Offset, control2: Offset) =
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, to.x, to.y)

    /** Closes the current subpath. */
    fun closeSubpath() = path.close()
}

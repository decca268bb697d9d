package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/**
 * The painted world's rectangle, and how to place inside it.
 */
class TodaySceneGeometry(val frame: Size, artFrameHeight: Float? = null) {
    /** The rectangle the painted scene occupies. */
    val imageRect: Rect

    init {
        // Height follows width alone. For example, width 360 gives 360 / 0.5625 * 0.88 = 563.2.
        val renderedHeight = frame.width / baseAspect * verticalSqueeze
        // Any height beyond the frame plus trim is cropped evenly from top and bottom.
        val compensation = maxOf(renderedHeight - ((artFrameHeight ?: frame.height) + bottomTrim * 2), 0f)
        // Half the excess is cropped above, so top goes negative. With 563.2 tall and 400
        // available, 563.2 − 524 = 39.2 and top = −19.6. With no excess, top stays 0.
        val top = -compensation * 0.5f
        imageRect = Rect(0f, top, frame.width, top + renderedHeight)
    }

    /** A point given as a fraction of the *painted* rectangle. */
    fun point(nx: Number, ny: Number): Offset = Offset(
        imageRect.left + nx.toFloat() * imageRect.width,
        imageRect.top + ny.toFloat() * imageRect.height,
    )

    fun point(p: Offset): Offset = point(p.x, p.y)

    /** A width given as a fraction of the painted rectangle. */
    fun width(nw: Number): Float = nw.toFloat() * imageRect.width

    /** A height given as a fraction of the painted rectangle. */
    fun height(nh: Number): Float = nh.toFloat() * imageRect.height

    companion object {
        /** Asset width / height, 9∶16. */
        const val baseAspect = 0.5625f

        /** Factor applied to the height at the asset's aspect. */
        const val verticalSqueeze = 0.88f

        /** Trim allowed at each edge before the image is cropped. */
        const val bottomTrim = 62f
    }
}

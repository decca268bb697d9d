/*
 * Sizes the deer view from its width: width 100 gives height 152 standing and 78 lying.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.geometry.Size

object BiographyInkDeerView {
    // 站姿高=宽×1.52、卧姿=宽×0.78
    fun size(w: Float, lying: Boolean): Size = Size(w, (if (lying) 0.78f else 1.52f) * w)
}

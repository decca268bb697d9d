/*
 * Names two canvas viewports, FullImage and ConfirmedBoundary, as plain constants without fields.
 */
package com.belnorel.app.feature.tools.homearrangement

internal enum class HomePlanCanvasViewport {
    FullImage,
    ConfirmedBoundary,
}

/*
 * Names two canvas label styles, Detailed and ArchiveCompact, as plain constants without fields.
 */
package com.belnorel.app.feature.tools.homearrangement

internal enum class HomePlanCanvasLabelStyle {
    Detailed,
    ArchiveCompact,
}

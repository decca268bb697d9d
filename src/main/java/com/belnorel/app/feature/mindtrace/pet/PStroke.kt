/*
 * Stroke settings read by PetCtx.stroke, with butt caps and miter joins by default.
 */
package com.belnorel.app.feature.mindtrace.pet

data class PStroke(
    val lineWidth: Double,
    val cap: PCap = PCap.butt,
    val join: PJoin = PJoin.miter,
)

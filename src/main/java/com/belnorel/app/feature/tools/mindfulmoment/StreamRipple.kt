/*
 * An immutable holder of four Float values per ripple: lane, speed, len and phase.
 */
package com.belnorel.app.feature.tools.mindfulmoment

internal class StreamRipple(val lane: Float, val speed: Float, val len: Float, val phase: Float)

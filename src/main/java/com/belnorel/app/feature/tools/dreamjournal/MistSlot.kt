package com.belnorel.app.feature.tools.dreamjournal

/** Position and size of one mist slot. */
internal data class MistSlot(val x: Float, val y: Float, val size: Float)

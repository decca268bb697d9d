package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/** A single candle with optional `{open, high, low, close}` figures. */
@Serializable
data class ToolFortuneCandle(
    val open: Int? = null,
    val high: Int? = null,
    val low: Int? = null,
    val close: Int? = null,
)

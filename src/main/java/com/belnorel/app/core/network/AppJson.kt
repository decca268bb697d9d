/*
 * Shares two JSON setups that ignore unknown keys and omit explicit nulls; only the encoder also
 * writes default values.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.json.Json

object AppJson {
    val decoder: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    val encoder: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }
}

/*
 * Helpers that read JSON fields leniently during custom decoding.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Null when the key is absent, explicit null, or not a primitive.
 */
internal fun JsonObject.stringOrNull(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

/**
 * Non-object elements become an empty object; non-JSON decoders fail the cast.
 */
internal fun jsonObjectOf(decoder: Decoder): JsonObject = (decoder as JsonDecoder).decodeJsonElement() as? JsonObject ?: JsonObject(emptyMap())

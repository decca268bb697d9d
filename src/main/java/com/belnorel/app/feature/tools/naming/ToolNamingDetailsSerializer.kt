/*
 * Converts ToolNamingDetails to and from a JSON object. Reading checks each meaning under a
 * camelCase key, then under a snake_case key. Writing emits only snake_case keys, so reading
 * camelCase input and writing it back yields snake_case output.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object ToolNamingDetailsSerializer : KSerializer<ToolNamingDetails> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ToolNamingDetails", PrimitiveKind.STRING)

    // Accepts both camelCase and snake_case keys when reading.
    override fun deserialize(decoder: Decoder): ToolNamingDetails {
        val json = jsonObjectOf(decoder)
        // A camelCase value wins when present, otherwise the snake_case one is used. If both
        // lookups return null, the field becomes an empty string.
        return ToolNamingDetails(
            char1Meaning = json.stringOrNull("char1Meaning") ?: json.stringOrNull("char1_meaning").orEmpty(),
            char2Meaning = json.stringOrNull("char2Meaning") ?: json.stringOrNull("char2_meaning").orEmpty(),
            summary = json.stringOrNull("summary").orEmpty(),
        )
    }

    /**
     * The cast limits this serializer to JSON encoders; any other encoder throws
     * ClassCastException before anything is written.
     */
    override fun serialize(encoder: Encoder, value: ToolNamingDetails) {
        (encoder as JsonEncoder).encodeJsonElement(
            buildJsonObject {
                put("char1_meaning", value.char1Meaning)
                put("char2_meaning", value.char2Meaning)
                put("summary", value.summary)
            }
        )
    }
}

/*
 * Serializes a record timestamp as a plain string, dropping a trailing fractional-seconds part
 * only when reading, so decoding and encoding are not symmetric.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ToolNamingRecordTimestampSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ToolNamingRecordTimestamp", PrimitiveKind.STRING)

    /**
     * For example, "10:05:30.123" decodes to "10:05:30". orEmpty only meets the non-null return
     * type, since normalizedForDisplay returns null just for null input.
     */
    override fun deserialize(decoder: Decoder): String =
        ToolNamingRecordTimestamp.normalizedForDisplay(decoder.decodeString()).orEmpty()

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}

/*
 * Serialises an Instant as one double: seconds since 2001-01-01, not since the Unix epoch.
 */
package com.belnorel.app.feature.ask

import java.time.Instant

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AskReferenceDateSerializer : KSerializer<Instant> {

    // Seconds between the Unix epoch (1970-01-01) and Apple's reference date
    // (2001-01-01).
    const val referenceOffsetSeconds = 978_307_200.0

    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AskReferenceDate", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant) {
        // 2001-01-01T00:00:01.5Z gives 978307201 + 0.5 − 978307200 = 1.5.
        encoder.encodeDouble(
            value.epochSecond + value.nano / 1_000_000_000.0 - referenceOffsetSeconds
        )
    }

    override fun deserialize(decoder: Decoder): Instant {
        val relative = decoder.decodeDouble()
        // Rounds to whole milliseconds, so sub-millisecond precision is lost: 1.5 becomes
        // 978307201500 ms.
        return Instant.ofEpochMilli(Math.round((relative + referenceOffsetSeconds) * 1000.0))
    }
}

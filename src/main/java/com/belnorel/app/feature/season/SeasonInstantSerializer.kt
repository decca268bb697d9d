/*
 * Stores an Instant as a double of seconds measured from a fixed reference point rather than the
 * Unix epoch; decoding adds the offset back.
 */
package com.belnorel.app.feature.season

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SeasonInstantSerializer : KSerializer<Instant> {
    /**
     * Unix seconds of the reference point; an encoded 0.0 decodes to this instant.
     */
    private const val REFERENCE_EPOCH_SECONDS = 978_307_200.0

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("SeasonInstant", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant) {
        // toEpochMilli drops sub-millisecond parts; Unix second 978,307,260.5 encodes as 60.5.
        val seconds = value.toEpochMilli() / 1_000.0
        encoder.encodeDouble(seconds - REFERENCE_EPOCH_SECONDS)
    }

    override fun deserialize(decoder: Decoder): Instant {
        val seconds = decoder.decodeDouble() + REFERENCE_EPOCH_SECONDS
        // Rounds to the nearest millisecond; sub-millisecond precision never survives a round trip.
        return Instant.ofEpochMilli(Math.round(seconds * 1_000.0))
    }
}

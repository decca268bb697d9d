/*
 * Converts an Instant to and from a single double of seconds measured from a fixed reference
 * moment, for kotlinx.serialization. Serializing joins whole seconds and the nanosecond fraction,
 * then subtracts the offset. Deserializing adds the offset back and splits the total into whole
 * seconds and nanoseconds.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant
import kotlin.math.floor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Encodes an Instant as seconds relative to 2001-01-01T00:00:00Z.
object CompassReferenceDateSerializer : KSerializer<Instant> {
    private const val referenceEpochSeconds = 978307200.0

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CompassReferenceDate", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeDouble(value.epochSecond + value.nano / 1_000_000_000.0 - referenceEpochSeconds)
    }

    override fun deserialize(decoder: Decoder): Instant {
        val total = decoder.decodeDouble() + referenceEpochSeconds
        // Flooring keeps nanos non-negative when the total is negative: -1.25 gives seconds -2 and
        // nanos 750000000.
        val seconds = floor(total).toLong()
        val nanos = ((total - seconds) * 1_000_000_000.0).toLong()
        return Instant.ofEpochSecond(seconds, nanos)
    }
}

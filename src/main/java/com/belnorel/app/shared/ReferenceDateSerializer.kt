/*
 * Encodes a Date as a double of seconds since 2001-01-01 UTC, using the same arithmetic as
 * NotificationPreAskCenter's conversions.
 */
package com.belnorel.app.shared

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ReferenceDateSerializer : KSerializer<Date> {
    // 2001-01-01T00:00:00Z in Unix epoch milliseconds.
    private const val REFERENCE_EPOCH_MILLIS = 978307200000L

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ReferenceDate", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Date) {
        // Keeps milliseconds as a fraction, e.g. 978307201500 becomes 1.5; dates before the
        // reference encode as negative values.
        val seconds = (value.time - REFERENCE_EPOCH_MILLIS) / 1000.0
        encoder.encodeDouble(seconds)
    }

    override fun deserialize(decoder: Decoder): Date {
        val reference = decoder.decodeDouble()
        // Rounds to the nearest millisecond, so 1.5 decodes back to 978307201500.
        val millis = Math.round(reference * 1000.0) + REFERENCE_EPOCH_MILLIS
        return Date(millis)
    }
}

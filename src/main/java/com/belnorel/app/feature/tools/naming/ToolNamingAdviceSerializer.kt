/*
 * Maps ToolNamingAdvice to and from a JSON object by hand, and the snake_case keys that serialize
 * writes are among those that deserialize falls back to, so its output can be read back.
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

/**
 * Lee el consejo desde un objeto JSON aceptando claves en camelCase o snake_case,
 * y lo escribe siempre con claves en snake_case omitiendo los campos nulos.
 */
object ToolNamingAdviceSerializer : KSerializer<ToolNamingAdvice> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ToolNamingAdvice", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): ToolNamingAdvice {
        val obj = jsonObjectOf(decoder)
        // The two required text fields end up as empty strings when neither key yields a value,
        // while the four optional ones stay null.
        return ToolNamingAdvice(
            wuxingFix = obj.stringOrNull("wuxingFix") ?: obj.stringOrNull("wuxing_fix").orEmpty(),
            fortune = obj.stringOrNull("fortune").orEmpty(),
            bazi = obj.stringOrNull("bazi"),
            dayMasterStrength = obj.stringOrNull("dayMasterStrength") ?: obj.stringOrNull("day_master_strength"),
            pattern = obj.stringOrNull("pattern"),
            joyfulGod = obj.stringOrNull("joyfulGod") ?: obj.stringOrNull("joyful_god"),
        )
    }

    override fun serialize(encoder: Encoder, value: ToolNamingAdvice) {
        // The cast makes this serializer JSON-only: any other encoder fails here with a
        // ClassCastException before anything is written.
        encoder as JsonEncoder
        encoder.encodeJsonElement(
            buildJsonObject {
                // wuxing_fix and fortune are always written, even when empty, so the output object
                // never lacks these two keys.
                put("wuxing_fix", value.wuxingFix)
                put("fortune", value.fortune)
                value.bazi?.let { put("bazi", it) }
                value.dayMasterStrength?.let { put("day_master_strength", it) }
                value.pattern?.let { put("pattern", it) }
                value.joyfulGod?.let { put("joyful_god", it) }
            },
        )
    }
}

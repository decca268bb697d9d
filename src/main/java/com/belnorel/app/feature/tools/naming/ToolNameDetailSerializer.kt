/*
 * Converts ToolNameDetail to and from a JSON object by hand, and works only with JSON formats
 * because both paths cast to the Json decoder and encoder. Decoding requires name, treats every
 * other key as optional and accepts the snake_case source key as a fallback. Nested details and
 * advice are passed to their own serializers through the same Json instance.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// 手写 serializer：缺 tags/sourceQuote/details/advice 时按 null 处理；
// details/advice 交给各自的 serializer。
object ToolNameDetailSerializer : KSerializer<ToolNameDetail> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ToolNameDetail", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): ToolNameDetail {
        val jd = decoder as JsonDecoder
        val o = jsonObjectOf(decoder)
        // Only name is mandatory, so a missing name fails the whole decode while other fields fall
        // back to null.
        val name = o.stringOrNull("name") ?: throw SerializationException("缺少 name")
        val tags = (o["tags"] as? JsonArray)?.map { (it as JsonPrimitive).content }
        // An explicit JSON null is handled like an absent key, so the nested serializer never
        // receives null.
        val details = o["details"]?.takeIf { it !is JsonNull }?.let { jd.json.decodeFromJsonElement(ToolNamingDetailsSerializer, it) }
        val advice = o["advice"]?.takeIf { it !is JsonNull }?.let { jd.json.decodeFromJsonElement(ToolNamingAdviceSerializer, it) }
        return ToolNameDetail(
            name = name,
            pinyin = o.stringOrNull("pinyin"),
            tags = tags,
            sourceQuote = o.stringOrNull("sourceQuote") ?: o.stringOrNull("source_quote"),
            meaning = o.stringOrNull("meaning"),
            details = details,
            advice = advice,
        )
    }
    override fun serialize(encoder: Encoder, value: ToolNameDetail) {
        val je = encoder as JsonEncoder
        val json = je.json
        buildJsonObject {
            put("name", value.name)
            // Null fields are left out instead of written as null, and decoding the output
            // restores them as null.
            value.pinyin?.let { put("pinyin", it) }
            value.tags?.let { put("tags", JsonArray(it.map { s -> JsonPrimitive(s) })) }
            value.sourceQuote?.let { put("sourceQuote", it) }
            value.meaning?.let { put("meaning", it) }
            value.details?.let { put("details", json.encodeToJsonElement(ToolNamingDetailsSerializer, it)) }
            value.advice?.let { put("advice", json.encodeToJsonElement(ToolNamingAdviceSerializer, it)) }
        }.let { je.encodeJsonElement(it) }
    }
}

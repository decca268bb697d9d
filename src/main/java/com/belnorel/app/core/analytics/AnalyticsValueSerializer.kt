/*
 * Converts AnalyticsValue to and from a bare JSON primitive, so a property is written as a plain
 * string, number or boolean rather than as a tagged object. Both directions work only through
 * kotlinx JSON encoders and decoders, and throw SerializationException for any other format.
 */
package com.belnorel.app.core.analytics

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

internal object AnalyticsValueSerializer : KSerializer<AnalyticsValue> {
    /**
     * The descriptor is borrowed from JsonElement because the value appears on the wire as an
     * arbitrary JSON element, not as a structured class.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(
        encoder: Encoder,
        value: AnalyticsValue,
    ) {
        // The cast is required because encodeJsonElement exists only on JsonEncoder, so any
        // non-JSON format fails here before anything is written.
        val jsonEncoder = encoder as? JsonEncoder ?: throw SerializationException("仅支持 JSON 编码")
        val element =
            when (value) {
                is AnalyticsValue.Str -> JsonPrimitive(value.value)
                is AnalyticsValue.Integer -> JsonPrimitive(value.value)
                is AnalyticsValue.Decimal -> JsonPrimitive(value.value)
                is AnalyticsValue.Bool -> JsonPrimitive(value.value)
            }
        jsonEncoder.encodeJsonElement(element)
    }

    override fun deserialize(decoder: Decoder): AnalyticsValue {
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("仅支持 JSON 解码")
        val element = jsonDecoder.decodeJsonElement()
        val primitive = element as? JsonPrimitive
        // Objects, arrays and JSON null are rejected, so every value that decodes successfully
        // maps to exactly one of the four variants.
        if (primitive == null || primitive is JsonNull) {
            throw SerializationException("不支持的埋点属性类型")
        }
        // The branch order picks the variant. A quoted "42" stays Str because isString is checked
        // first. Unquoted true becomes Bool. 42 becomes Integer because longOrNull is tried before
        // doubleOrNull. 4.2 fits only Decimal.
        return when {
            primitive.isString -> AnalyticsValue.Str(primitive.content)
            primitive.booleanOrNull != null -> AnalyticsValue.Bool(primitive.boolean)
            primitive.longOrNull != null -> AnalyticsValue.Integer(primitive.long)
            primitive.doubleOrNull != null -> AnalyticsValue.Decimal(primitive.double)
            else -> throw SerializationException("不支持的埋点属性类型")
        }
    }
}

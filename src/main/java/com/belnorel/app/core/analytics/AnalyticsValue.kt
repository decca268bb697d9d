/*
 * Holds one event property value as a string, a long integer, a double or a boolean, and is
 * serialized through AnalyticsValueSerializer. The factory methods wrap raw values in the matching
 * case.
 */
package com.belnorel.app.core.analytics

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** 事件属性值（四类）。
 *  - 整数统一以 `Integer(Long)` 存储；`int(Int)` 提升为 Long。
 *  - 小数为 IEEE‑754 双精度。 */
@Serializable(with = AnalyticsValueSerializer::class)
sealed class AnalyticsValue {
    data class Str(val value: String) : AnalyticsValue()

    data class Integer(val value: Long) : AnalyticsValue()

    data class Decimal(val value: Double) : AnalyticsValue()

    data class Bool(val value: Boolean) : AnalyticsValue()

    /**
     * This is null for every non-string case, and numbers and booleans are not converted to text.
     */
    val stringValue: String? get() = (this as? Str)?.value

    companion object {
        fun string(value: String): AnalyticsValue = Str(value)
        fun int(value: Int): AnalyticsValue = Integer(value.toLong())
        fun int(value: Long): AnalyticsValue = Integer(value)
        fun double(value: Double): AnalyticsValue = Decimal(value)
        fun bool(value: Boolean): AnalyticsValue = Bool(value)
    }
}

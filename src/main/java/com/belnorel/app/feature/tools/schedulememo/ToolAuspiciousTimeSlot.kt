/*
 * Models a serializable time slot with nullable fields and derives display strings that are never
 * null.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

/**
 * 每日十二时辰吉时数据模型。
 *
 * 字段允许空，UI 展示时使用 id / zhiShort / hourMark 等计算值。
 */
@Serializable
data class ToolAuspiciousTimeSlot(
  val zhi: String? = null,
  val hourRange: String? = null,
  val isJiShi: Boolean? = null,
  val yiText: String? = null,
  val jiText: String? = null,
  val slotIndex: Int? = null
) {
  /**
   * Nulls become -1 or empty text, e.g. slotIndex null, zhi "子时", no range gives "-1-子时-".
   */
  val id: String
    get() = "${slotIndex ?: -1}-${zhi.orEmpty()}-${hourRange.orEmpty()}"

  val zhiShort: String
    get() {
      // Falls back to "时" when the stripped name comes back null.
      val v = (zhi.orEmpty()).replace("时", "").scheduleNonEmpty
      return v ?: "时"
    }

  /** 取 hourRange（如 "09:00-10:59"）的起始小时，用于 UI 展示。 */
  val hourMark: String
    get() {
      val r = hourRange ?: return ""
      val start = r.split("-").firstOrNull { it.isNotEmpty() } ?: return ""
      val h = start.split(":").firstOrNull { it.isNotEmpty() }.orEmpty()
      // Drops just one leading zero: "09" gives "9", "00" gives "0".
      return if (h.startsWith("0")) h.drop(1) else h
    }
}

/*
 * Decides whether a quota can be shown normally and turns its `resetAt` string into a countdown
 * line. `resetText` relies on `resetDate`, which accepts only second-precision timestamps with Z
 * or an offset. Anything else falls back to a generic "tomorrow morning" message.
 */
package com.belnorel.app.feature.ask.quota

import com.belnorel.app.feature.ask.AskQuota
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/**
 * 提问额度的显示口径判断与重置时间文案。
 */
object AskQuotaFormat {
    /**
     * 额度是否可按常规方式展示：没有额度或每日底数超过 100 时返回 false。
     */
    fun isMeaningful(quota: AskQuota?): Boolean {
        if (quota == null) return false
        // A limit of exactly 100 still counts as meaningful.
        return quota.dailyLimit <= 100
    }

    /**
     * 解析额度的重置时刻。
     *
     * 先用正则校验格式，通过后才交给 OffsetDateTime.parse；格式不符或解析失败都返回 null。
     */
    fun resetDate(quota: AskQuota): Instant? {
        // The regex rejects fractional seconds, such as ":00.5Z", even though OffsetDateTime.parse
        // would accept them.
        if (!quota.resetAt.matches(internetDateTime)) return null
        return try {
            OffsetDateTime.parse(quota.resetAt).toInstant()
        } catch (e: DateTimeParseException) {
            // This catches text that fits the pattern but is not a real time, for example month
            // 13.
            null
        }
    }

    // 带 Z 或 ±HH:mm 偏移、不带小数秒的 internet date-time。
    private val internetDateTime = Regex(
        """^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}(Z|[+-]\d{2}:\d{2})$""",
    )

    /** 额度用尽后「什么时候重置」那行话；取不到重置时刻时给出笼统说法。 */
    fun resetText(quota: AskQuota, now: Instant = Instant.now()): String {
        val reset = resetDate(quota) ?: return "明早 0 点恢复"
        // A reset time already passed is clamped to 0, and partial seconds are truncated.
        val seconds = kotlin.math.max(0L, ((reset.toEpochMilli() - now.toEpochMilli()) / 1000.0).toLong()).toInt()
        // For example, 5400 s gives 1 hour and 30 minutes, while 3599 s gives 0 hours and 59
        // minutes.
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return when {
            // 不足一小时时至少显示 1 分钟。
            hours == 0 -> "0 点恢复，还有约 ${kotlin.math.max(minutes, 1)} 分钟"
            // Exactly 7200 s lands here and shows "2 小时" with no minutes.
            minutes == 0 -> "0 点恢复，还有约 $hours 小时"
            else -> "0 点恢复，还有约 $hours 小时 $minutes 分"
        }
    }
}

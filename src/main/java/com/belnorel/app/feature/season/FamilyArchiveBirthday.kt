/*
 * Computes each family member's next birthday on the Chinese lunar calendar. upcoming runs every
 * member through make and sorts the results by days remaining. make parses the birth text, reads
 * the lunar month and day of that moment, and then scans forward from today's midnight for the
 * first date whose lunar month and day both match. Members whose text fails to parse, or who have
 * no match within the scan window, are dropped.
 */
package com.belnorel.app.feature.season

import java.time.Instant

/**
 * 某位家人档案里的一个"下次生日"。
 *
 * @property daysUntil 到下次生日的天数（按自然日算：今天生日 = 0，明天 = 1）。
 * @property turningAge 届时年份与出生年份之差（不小于 0）。
 */
data class FamilyArchiveBirthday(
    val id: String,
    val name: String,
    val roleLabel: String?,
    val lunarText: String,
    val solarText: String,
    val date: Instant,
    val daysUntil: Int,
    val turningAge: Int,
) {
    companion object {
        /**
         * 把 [members] 映射成"下一个生日"列表，按 [daysUntil] 从近到远排序。
         * 解析不出生日的成员被剔除，不影响其它成员。
         */
        fun upcoming(
            members: List<SeasonFamilyMember>,
            now: Instant = Instant.now(),
        ): List<FamilyArchiveBirthday> =
            members.mapNotNull { make(it, now) }.sortedBy { it.daysUntil }

        /**
         * 某条档案的"下一个生日"：解出出生时刻 → 取农历月/日 → 从今天起逐日前探 400 天，
         * 找农历月、日都相同的第一天（先到先得）→ 算 daysUntil/turningAge；找不到返回 null。
         * 阳历文本为 M月D日。
         */
        fun make(p: SeasonFamilyMember, now: Instant): FamilyArchiveBirthday? {
            val anchor = parse(p.birthTimeText) ?: return null
            val anchorC = SeasonChineseCalendar.components(anchor)
            val chineseTargetMonth = anchorC.month
            val chineseTargetDay = anchorC.day
            // Starting at midnight makes offset a count of whole days, so a match today gives
            // daysUntil 0.
            val today = SeasonCal.startOfDay(now)
            // The return inside the lambda leaves make itself, so the earliest matching day wins
            // and later offsets are never checked.
            repeat(400) { offset ->
                val candidate = SeasonCal.addDays(today, offset)
                val c = SeasonChineseCalendar.components(candidate)
                if (c.month == chineseTargetMonth && c.day == chineseTargetDay) {
                    // Example: born in 1990 with a match found in 2025 gives turningAge 35;
                    // coerceAtLeast keeps the result at 0 if the anchor year is later than the
                    // candidate year.
                    val years = (SeasonCal.year(candidate) - SeasonCal.year(anchor)).coerceAtLeast(0)
                    return FamilyArchiveBirthday(
                        id = p.id,
                        name = p.name,
                        roleLabel = p.roleLabel,
                        lunarText = SeasonChineseCalendar.lunarText(candidate),
                        solarText = "${SeasonCal.month(candidate)}月${SeasonCal.day(candidate)}日",
                        date = SeasonCal.startOfDay(candidate),
                        daysUntil = offset,
                        turningAge = years,
                    )
                }
            }
            return null
        }

        /**
         * 从 "YYYY年M月D日 H时" 一类文本解析出阳历时刻。需 ≥3 个整数、月 1..12、日 1..31，
         * 时缺省→12、分缺省→0；否则 null。
         */
        private fun parse(raw: String?): Instant? {
            if (raw == null) return null
            // The text is split on runs of non-digit characters, so "1990年3月5日 8时" yields [1990,
            // 3, 5, 8]. The day-of-month check below does not depend on the month.
            val nums = raw.split(Regex("[^\\p{Nd}]+"))
                .filter { it.isNotEmpty() }
                .mapNotNull { it.toIntOrNull() }
            if (nums.size < 3) return null
            val y = nums[0]; val mo = nums[1]; val d = nums[2]
            if (mo !in 1..12 || d !in 1..31) return null
            val hh = nums.getOrElse(3) { 12 }
            val mm = nums.getOrElse(4) { 0 }
            return SeasonCal.date(y, mo, d, hh, mm)
        }
    }
}

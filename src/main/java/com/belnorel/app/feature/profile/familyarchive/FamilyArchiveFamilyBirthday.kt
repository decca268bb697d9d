/*
 * Builds upcoming family birthday entries from home profiles by wrapping the entry computed by
 * FamilyArchiveBirthday and, on request, adding the next solar-calendar birthday. upcoming sends
 * each profile through make, drops profiles that yield null and sorts by nearestDays. make needs a
 * parseable birth time, which parse turns into an Instant that solarNext then projects forward.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.FamilyArchiveBirthday
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonProfileMember
import java.time.Instant
import java.time.LocalDate
import java.time.Year
import java.time.temporal.ChronoUnit
import kotlin.math.max

data class FamilyArchiveFamilyBirthday(
    val id: String,
    val name: String,
    val roleLabel: String?,
    val lunarText: String,
    val solarText: String,
    val date: Instant,
    val daysUntil: Int,
    val turningAge: Int,
    val solar: Solar? = null
) {
    data class Solar(
        val text: String,
        val date: Instant,
        val daysUntil: Int,
        val turningAge: Int
    )

    /**
     * Takes the smaller countdown and falls back to daysUntil when there is no solar entry:
     * daysUntil 40 with solar 12 gives 12.
     */
    val nearestDays: Int
        get() = minOf(daysUntil, solar?.daysUntil ?: daysUntil)

    companion object {
        fun upcoming(
            members: List<HomeProfile>,
            now: Instant = Instant.now(),
            includeSolar: Boolean = false
        ): List<FamilyArchiveFamilyBirthday> = members
            .mapNotNull { make(it, now, includeSolar) }
            .sortedBy { it.nearestDays }

        fun make(p: HomeProfile, now: Instant, includeSolar: Boolean = false): FamilyArchiveFamilyBirthday? {
            // Either null here or an unparseable birth time below returns null, so that profile is
            // left out of upcoming.
            val birthday = FamilyArchiveBirthday.make(SeasonProfileMember(p), now) ?: return null
            // rawBirthTime is preferred, and apiBirthTime is used only when it is null.
            val birthInstant = parse(p.rawBirthTime ?: p.apiBirthTime) ?: return null
            return FamilyArchiveFamilyBirthday(
                id = birthday.id,
                name = birthday.name,
                roleLabel = birthday.roleLabel,
                lunarText = birthday.lunarText,
                solarText = birthday.solarText,
                date = birthday.date,
                daysUntil = birthday.daysUntil,
                turningAge = birthday.turningAge,
                solar = if (includeSolar) solarNext(birthInstant, now) else null
            )
        }

        // Expects year, month, day and optionally hour and minute, separated by any non-digit text.
        internal fun parse(raw: String?): Instant? {
            if (raw == null) return null
            // Splitting on runs of non-digits turns "1990-02-29 08:30" into [1990, 2, 29, 8, 30];
            // pieces too large for Int are dropped by toIntOrNull.
            val parts = raw.split(Regex("[^\\p{Nd}]+")).filter { it.isNotEmpty() }.mapNotNull { it.toIntOrNull() }
            if (parts.size < 3) return null
            val month = parts[1]
            val day = parts[2]
            // The day is checked only against 1..31, not against the length of the month.
            if (month !in 1..12 || day !in 1..31) return null
            // Without an hour the time defaults to noon, and without a minute to zero.
            val hour = if (parts.size > 3) parts[3] else 12
            val minute = if (parts.size > 4) parts[4] else 0
            return SeasonCal.date(parts[0], month, day, hour, minute)
        }

        // Next solar birthday within the coming years; Feb 29 falls on Mar 1 in non-leap years.
        internal fun solarNext(birth: Instant, now: Instant): Solar? {
            val zone = SeasonCal.zone
            // Starting from the start of the day in SeasonCal.zone lets DAYS.between count whole
            // calendar days.
            val today = SeasonCal.startOfDay(now).atZone(zone).toLocalDate()
            val birthDate = birth.atZone(zone).toLocalDate()
            val month = birthDate.monthValue
            val day = birthDate.dayOfMonth
            // The loop tries this year and the next eight and keeps the first candidate not before
            // today. For a Feb 29 birth, checked on March 2 of a non-leap year, this year's March
            // 1 has passed, so next year is tried.
            val next = (today.year..(today.year + 8)).firstNotNullOfOrNull { year ->
                val candidate = if (
                    month == 2 &&
                    day == 29 &&
                    !Year.isLeap(year.toLong())
                ) {
                    LocalDate.of(year, 3, 1)
                } else {
                    LocalDate.of(year, month, day)
                }
                // A birthday falling on today is kept and gives daysUntil 0.
                candidate.takeUnless { it.isBefore(today) }
            } ?: return null
            // turningAge is the difference in years, so a birth in 1990 with the next birthday in
            // 2026 gives 36.
            return Solar(
                text = "${next.monthValue}月${next.dayOfMonth}日",
                date = next.atStartOfDay(zone).toInstant(),
                daysUntil = ChronoUnit.DAYS.between(today, next).toInt().coerceAtLeast(0),
                turningAge = max(0, next.year - birthDate.year)
            )
        }
    }
}

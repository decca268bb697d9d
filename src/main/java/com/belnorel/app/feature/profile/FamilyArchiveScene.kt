package com.belnorel.app.feature.profile

import androidx.compose.ui.geometry.Offset
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairTone
import com.belnorel.app.ink.InkDaylight
import java.time.LocalDateTime
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Pure scene/layout logic for the family archive: season and climate
 * helpers, role-led seating order and the `Layout.inkData(...)` that turns
 * members and bonds into [FamilyInkData] for drawing.
 */
object FamilyArchiveScene {

    enum class Season { Spring, Summer, Autumn, Winter }

    /** A relationship bond between two members. */
    data class Bond(
        val a: String,
        val b: String,
        val closeness: Double,
        val bridge: Boolean,
        val gorge: Boolean,
        val fog: Boolean,
        val tone: RelationshipPairTone,
    ) {
        fun links(x: String, y: String): Boolean =
            (a == x && b == y) || (a == y && b == x)
    }

    /** One family member as the scene sees it. */
    data class Member(
        val id: String,
        val name: String,
        val style: BiographyFigureStyle,
        val role: String?,
        val isAnchor: Boolean,
        val level: String?,
    ) {
        /**
         * Name and the other style fields are left out of this comparison.
         */
        fun sameAs(o: Member): Boolean =
            id == o.id && style.dayMaster == o.style.dayMaster && role == o.role &&
                isAnchor == o.isAnchor && level == o.level
    }

    /** Ambient element climate; each element defaults to 0.2. */
    data class Climate(
        val wood: Double = 0.2, val fire: Double = 0.2, val earth: Double = 0.2,
        val metal: Double = 0.2, val water: Double = 0.2,
    ) {
        companion object { val Neutral = Climate() }
    }

    data class SceneModel(
        val dayPhase: Double, val season: Season, val fog: Double, val wind: Double,
        val frost: Double, val grass: Double, val fireLevel: Double, val waterLevel: Double,
    )

    data class Slot(
        val member: Member, val x: Float, val back: Boolean, val w: Float, val y: Float,
    ) {
        /**
         * Foot line of the figure; slots choose y so that this equals their ground.
         */
        val base: Float get() = y + w * 0.42f
    }

    fun season(now: LocalDateTime): Season {
        val d = now.dayOfYear
        // Days 1–34 and from 312 on are winter, so winter wraps the year's end.
        return when {
            d in 35 until 126 -> Season.Spring
            d in 126 until 220 -> Season.Summer
            d in 220 until 312 -> Season.Autumn
            else -> Season.Winter
        }
    }

    fun model(members: List<Member>, climate: Climate, now: LocalDateTime): SceneModel {
        val s = season(now)
        // Frost saturates at metal 0.38 and only affects autumn, where snow runs from 0.45 to
        // 0.85.
        val frost = min(1.0, climate.metal / 0.38)
        val snow = when (s) {
            Season.Winter -> 1.0
            Season.Autumn -> min(1.0, frost * 0.4 + 0.45)
            else -> 0.0
        }
        // Fog rises as water drops below 0.25 and stays within 0.14..0.34; the default water of
        // 0.2 gives 0.18.
        val waterLevel = min(1.0, max(0.0, 0.25 - climate.water) * 0.8 + 0.14)
        return SceneModel(
            dayPhase = InkDaylight.phase(),
            season = s,
            fog = waterLevel,
            wind = min(1.0, climate.metal / 0.38),
            frost = snow,
            grass = min(1.0, climate.wood / 0.35),
            fireLevel = min(1.0, climate.fire / 0.4),
            waterLevel = min(1.0, climate.water / 0.35),
        )
    }

    /**
     * Seating rank by role: father, mother, siblings, spouse, child, friend;
     * unknown or missing roles rank last and keep their read order.
     */
    private fun orderedRank(role: String?): Int = when (role) {
        "father" -> 0
        "mother" -> 1
        "sister", "brother", "sibling" -> 2
        "spouse" -> 10
        "child" -> 11
        "friend" -> 12
        else -> 13
    }

    fun ordered(members: List<Member>): List<Member> {
        val anchors = members.filter { it.isAnchor }
        val others = members.filter { !it.isAnchor }
        val elders = others.filter { orderedRank(it.role) < 10 }
            .sortedBy { orderedRank(it.role) }.toMutableList()
        val younger = others.filter { orderedRank(it.role) >= 10 }
            .sortedBy { orderedRank(it.role) }.toMutableList()
        // Keep the two camps near balanced so the "me" figure stays central.
        while (elders.size > younger.size + 2) {
            // The moved elder goes after the friends and unknown roles, at the far right.
            younger.add(elders.removeAt(elders.lastIndex))
        }
        while (younger.size > elders.size + 2) {
            // Moves the highest-ranked younger member to the front of the elders, so it sits far
            // left. Each move narrows the size gap by two, so both loops end.
            elders.add(0, younger.removeAt(younger.lastIndex))
        }
        // Anchors sit between the two camps, so with balanced camps they land mid-row.
        return elders + anchors + younger
    }

    class Layout(
        val members: List<Member>,
        val width: Float,
        val height: Float,
    ) {
        val horizonY: Float get() = height * 0.62f
        val groundY: Float get() = horizonY + height * 0.075f

        val baseFigureW: Float get() {
            val f = when (members.size) {
                0, 1, 2 -> 0.340f
                3 -> 0.300f
                4 -> 0.270f
                else -> 0.250f
            }
            return width * f
        }

        /**
         * Recomputed on each read, so inkData reads it once.
         */
        val slots: List<Slot> get() {
            if (members.isEmpty()) return emptyList()
            val ordered = FamilyArchiveScene.ordered(members)
            val count = ordered.size
            val deepScene = count > 3
            return ordered.mapIndexed { i, member ->
                val full = if (count == 1) {
                    0.380f
                } else {
                    // Spreads figures evenly from 13% to 87% of the width; with three figures the
                    // fractions are 0.13, 0.50 and 0.87.
                    0.130f + i * 0.740f / (count - 1)
                }
                // Scenes with more than three figures alternate rows, putting every odd index in
                // the back row.
                val back = deepScene && i % 2 == 1
                val w = baseFigureW * (if (member.isAnchor) 1.0f else 0.92f) *
                    (if (member.role == ProfileRole.child.rawValue) 0.78f else 1.0f) *
                    member.level?.let { lv ->
                        when {
                            // The weak mark is checked first, so a level holding both marks scales
                            // by 0.90.
                            lv.contains("弱") -> 0.90f
                            lv.contains("强") || lv.contains("旺") -> 1.0f
                            else -> 0.95f
                        }
                    }.let { it ?: 1.0f } *
                    (if (back) 0.80f else 1.0f)
                // This drop is the same 0.075·height that separates groundY from horizonY, so
                // back-row figures stand on the horizon.
                val ground = groundY - (if (back) height * 0.075f else 0.0f)
                // The y offset cancels the one in Slot.base, so base equals the row's ground line.
                Slot(member, width * full, back, w, ground - w * 0.42f)
            }
        }

        fun adjacentPairs(placed: List<Slot>): List<Pair<Slot, Slot>> {
            if (placed.size < 2) return emptyList()
            val seq = placed.sortedBy { it.x }
            return (0 until seq.size - 1).map { Pair(seq[it], seq[it + 1]) }
        }

        fun deerPlacement(placed: List<Slot>): FamilyInkData.Deer {
            val solo = placed.size < 2
            val anchor = placed.minOfOrNull { it.x } ?: (width * 0.5f)
            // The deer sits left of the leftmost figure but stays within 7%..14% of the width.
            val x = max(width * 0.07f, min(anchor - baseFigureW * 0.62f, width * 0.14f))
            return FamilyInkData.Deer(
                x, groundY + height * 0.035f,
                if (solo) baseFigureW * 0.62f else baseFigureW * 0.44f, solo,
            )
        }

        fun emptyPlacements(placed: List<Slot>): List<Offset> {
            if (members.isEmpty()) {
                return listOf(
                    Offset(width / 2 - baseFigureW * 0.72f, groundY),
                    Offset(width / 2 + baseFigureW * 0.72f, groundY),
                )
            }
            val slot = placed.firstOrNull()
            return if (members.size == 1 && slot != null) {
                // A lone member gets one empty spot to its right, held back from the right edge.
                listOf(Offset(min(slot.x + baseFigureW * 1.25f, width - baseFigureW * 0.55f), groundY))
            } else {
                emptyList()
            }
        }

        fun ghostPlacement(placed: List<Slot>): FamilyInkData.Ghost? {
            val baseY = groundY - baseFigureW * 0.12f
            val eyeSize = baseFigureW * 0.30f
            if (members.isEmpty()) {
                return FamilyInkData.Ghost(
                    width / 2 - baseFigureW * 0.38f,
                    width / 2 + baseFigureW * 0.38f, baseY, eyeSize,
                )
            }
            val slot = placed.firstOrNull()
            return if (members.size == 1 && slot != null) {
                // This uses the same right position as the empty spot, so the ghost spans from the
                // figure to that spot.
                val right = min(slot.x + baseFigureW * 1.25f, width - baseFigureW * 0.55f)
                FamilyInkData.Ghost(slot.x + slot.w * 0.36f, right - baseFigureW * 0.34f, baseY, eyeSize)
            } else {
                null
            }
        }

        fun inkData(
            bonds: List<Bond>,
            climate: Climate,
            now: LocalDateTime,
        ): FamilyInkData {
            val model = FamilyArchiveScene.model(members, climate, now)
            val placed = slots

            val familyStrength =
                if (bonds.isEmpty()) {
                    // Without bonds, two or more members still get a modest strength.
                    if (members.size >= 2) 0.35 else 0.15
                } else {
                    // Mean closeness is clamped to 0..1 and mapped to 0.25..1.0; a mean of 0.6
                    // gives 0.7.
                    min(max(bonds.sumOf { it.closeness } / bonds.size, 0.0), 1.0) * 0.75 + 0.25
                }

            // now is taken as a time in SeasonCal.zone to find the solar term.
            val term = SeasonSolarTermCalendar.shared
                .context(now.atZone(SeasonCal.zone).toInstant()).term.rawValue

            val figures = placed.map { slot ->
                FamilyInkData.Figure(
                    slot.member.id,
                    slot.member.style.dayMaster,
                    slot.member.style.objectName,
                    slot.member.style.tint,
                    slot.x,
                    slot.base,
                    slot.w,
                    slot.back,
                    slot.x > width / 2 + 1,
                )
            }

            // Only neighbouring figures get a bond ink; bonds between members further apart are
            // not drawn.
            val bondInks = adjacentPairs(placed).mapNotNull { pair ->
                val bond = bonds.firstOrNull { it.links(pair.first.member.id, pair.second.member.id) }
                    ?: return@mapNotNull null
                val backPair = pair.first.back && pair.second.back
                FamilyInkData.Bond(
                    (pair.first.x + pair.second.x) / 2,
                    abs(pair.second.x - pair.first.x),
                    groundY - (if (backPair) height * 0.075f else 0.0f),
                    if (backPair) 0.80f else 1.0f,
                    backPair,
                    bond.bridge,
                    bond.gorge,
                    bond.fog,
                )
            }

            val deer = deerPlacement(placed)
            val empties = emptyPlacements(placed).map { place ->
                FamilyInkData.Empty(place.x, groundY, baseFigureW)
            }
            val ghost = ghostPlacement(placed)

            return FamilyInkData(
                width, height, model.dayPhase, term, model.wind, model.fog, model.grass,
                model.waterLevel, familyStrength, figures, bondInks, deer, empties, ghost,
            )
        }
    }
}

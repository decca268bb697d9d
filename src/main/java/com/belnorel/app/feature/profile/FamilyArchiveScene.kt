/*
 * Turns family members, their bonds and an element climate into a drawable ink scene, then shows
 * it with tap and accessibility overlays. `FamilyArchiveScene.ordered` puts elders left, anchors
 * in the middle and younger roles right, and `Layout.slots` spreads that order across the width.
 * `Layout.inkData` packs figures, marks for neighbour bonds, a deer, placeholder figures, a dashed
 * ghost arc and the climate values into `FamilyInkData`. `FamilyArchiveSceneView` remembers one
 * `Layout`, passes its ink data to the painter from `LocalFamilyInkArt` and places text and touch
 * boxes from that same `Layout`. By default the painter is `FamilyInkFallbackArt`, which draws
 * through `drawFamilyInk`; `ProvideFamilyInkArt` swaps in another painter.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairTone
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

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
        /**
         * Matches regardless of order, so a bond stored as (b, a) still matches a slot pair (a,
         * b). `inkData` takes the first matching bond, so later duplicates for the same pair are
         * ignored.
         */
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
         * Narrower than data-class equality: it ignores `name` and every style field except
         * `dayMaster`.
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
        /**
         * Every element is at its 0.2 default.
         */
        companion object { val Neutral = Climate() }
    }

    /**
     * Built by `model`; apart from `dayPhase` and `season`, each field is capped at 1.0 with
     * `min`.
     */
    data class SceneModel(
        val dayPhase: Double, val season: Season, val fog: Double, val wind: Double,
        val frost: Double, val grass: Double, val fireLevel: Double, val waterLevel: Double,
    )

    data class Slot(
        val member: Member, val x: Float, val back: Boolean, val w: Float, val y: Float,
    ) {
        /**
         * Undoes the offset applied in `slots`, where y = ground − w·0.42, so `base` is the ground
         * line the figure stands on.
         */
        val base: Float get() = y + w * 0.42f
    }

    /**
     * Uses day of year only: days 35–125 are Spring, 126–219 Summer and 220–311 Autumn. Days 1–34
     * and 312 onward are Winter, so day 34 is Winter and day 35 is Spring. In leap years the same
     * day numbers fall one calendar date earlier from March on.
     */
    fun season(now: LocalDateTime): Season {
        val d = now.dayOfYear
        return when {
            d in 35 until 126 -> Season.Spring
            d in 126 until 220 -> Season.Summer
            d in 220 until 312 -> Season.Autumn
            else -> Season.Winter
        }
    }

    fun model(members: List<Member>, climate: Climate, now: LocalDateTime): SceneModel {
        val s = season(now)
        // Metal drives frost: at the neutral 0.2 it gives 0.2/0.38 ≈ 0.526, and any metal from
        // 0.38 up gives 1.0.
        val frost = min(1.0, climate.metal / 0.38)
        // The `frost` field actually holds this snow value. Winter is always 1.0 and Autumn rises
        // with frost: neutral gives 0.526·0.4 + 0.45 ≈ 0.66. Spring and Summer give 0.
        val snow = when (s) {
            Season.Winter -> 1.0
            Season.Autumn -> min(1.0, frost * 0.4 + 0.45)
            else -> 0.0
        }
        // Fog grows only as water falls below 0.25. Neutral water 0.2 gives 0.05·0.8 + 0.14 =
        // 0.18; water at or above 0.25 gives the floor of 0.14.
        val waterLevel = min(1.0, max(0.0, 0.25 - climate.water) * 0.8 + 0.14)
        // The remaining fields are plain ratios capped at 1. With the neutral climate, wind ≈
        // 0.526, grass and waterLevel ≈ 0.571, and fireLevel = 0.5.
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

    /**
     * Ranks below 10 (father, mother, sibling roles) form the left camp. Spouse, child, friend and
     * unknown roles form the right camp. All anchors sit together between the two camps.
     */
    fun ordered(members: List<Member>): List<Member> {
        val anchors = members.filter { it.isAnchor }
        val others = members.filter { !it.isAnchor }
        val elders = others.filter { orderedRank(it.role) < 10 }
            .sortedBy { orderedRank(it.role) }.toMutableList()
        val younger = others.filter { orderedRank(it.role) >= 10 }
            .sortedBy { orderedRank(it.role) }.toMutableList()
        // Keep the two camps near balanced so the "me" figure stays central.
        while (elders.size > younger.size + 2) {
            // Moves the highest-ranked elder to the end of the right side. Example: father,
            // mother, brother, sister plus one anchor starts at 4 against 0; sister moves, leaving
            // 3 against 1. The order becomes father, mother, brother, anchor, sister.
            younger.add(elders.removeAt(elders.lastIndex))
        }
        while (younger.size > elders.size + 2) {
            // Mirror step: the last younger member is inserted at the front of the elders, on the
            // far left.
            elders.add(0, younger.removeAt(younger.lastIndex))
        }
        return elders + anchors + younger
    }

    /**
     * Every property is a getter that recomputes on each read, so `slots` reruns the ordering each
     * time. `inkData` and the view keep one read in a local so all derived geometry agrees.
     */
    class Layout(
        val members: List<Member>,
        val width: Float,
        val height: Float,
    ) {
        /**
         * 0.62·height, the same ratio `drawFamilyInk` uses for `skyEnd`, so figures stand where
         * the drawn sky meets the ground.
         */
        val horizonY: Float get() = height * 0.62f
        /**
         * Ground sits at 0.695·height.
         */
        val groundY: Float get() = horizonY + height * 0.075f

        /**
         * Shrinks as the member count grows, anchors included. For example, width 360 with 4
         * members gives 0.27·360 = 97.2.
         */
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
         * Returns an empty list when there are no members; `emptyPlacements` and `ghostPlacement`
         * handle that case themselves.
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
                    // Spreads centres evenly from 0.13 to 0.87 of the width; 3 members get 0.13,
                    // 0.50 and 0.87. A single member sits at 0.38, left of centre, leaving room
                    // for the placeholder on its right.
                    0.130f + i * 0.740f / (count - 1)
                }
                // Only scenes with more than 3 members get a back row, made of the odd indices.
                val back = deepScene && i % 2 == 1
                // Factors multiply. At width 360 with 5 members, baseFigureW is 90; a non-anchor
                // child in the back row with no level gets 90·0.92·0.78·1.0·0.80 ≈ 51.7.
                val w = baseFigureW * (if (member.isAnchor) 1.0f else 0.92f) *
                    (if (member.role == ProfileRole.child.rawValue) 0.78f else 1.0f) *
                    member.level?.let { lv ->
                        when {
                            // The 弱 check comes first, so a level containing both 弱 and 强 scales
                            // by 0.90. A non-null level with neither gives 0.95, and a null level
                            // gives 1.0.
                            lv.contains("弱") -> 0.90f
                            lv.contains("强") || lv.contains("旺") -> 1.0f
                            else -> 0.95f
                        }
                    }.let { it ?: 1.0f } *
                    (if (back) 0.80f else 1.0f)
                // Lifting by 0.075·height puts the back row's ground exactly on `horizonY`.
                val ground = groundY - (if (back) height * 0.075f else 0.0f)
                // Stores y as the figure's middle (0.42·w above ground); `Slot.base` recovers the
                // ground line.
                Slot(member, width * full, back, w, ground - w * 0.42f)
            }
        }

        /**
         * Only x-neighbours pair up, so n slots give n − 1 pairs, and a bond between members who
         * are not neighbours is never drawn.
         */
        fun adjacentPairs(placed: List<Slot>): List<Pair<Slot, Slot>> {
            if (placed.size < 2) return emptyList()
            val seq = placed.sortedBy { it.x }
            return (0 until seq.size - 1).map { Pair(seq[it], seq[it + 1]) }
        }

        fun deerPlacement(placed: List<Slot>): FamilyInkData.Deer {
            val solo = placed.size < 2
            // The leftmost figure, or the centre when nothing is placed.
            val anchor = placed.minOfOrNull { it.x } ?: (width * 0.5f)
            // Clamps to between 0.07 and 0.14 of the width. Width 360 with one member: 136.8 −
            // 75.9 = 60.9, which is capped to 50.4, above the 25.2 floor, so x = 50.4.
            val x = max(width * 0.07f, min(anchor - baseFigureW * 0.62f, width * 0.14f))
            return FamilyInkData.Deer(
                x, groundY + height * 0.035f,
                if (solo) baseFigureW * 0.62f else baseFigureW * 0.44f, solo,
            )
        }

        /**
         * Placeholders for an empty scene are two points 0.72·baseFigureW either side of centre.
         * One member gets one placeholder to its right. Two or more members get none.
         */
        fun emptyPlacements(placed: List<Slot>): List<Offset> {
            if (members.isEmpty()) {
                return listOf(
                    Offset(width / 2 - baseFigureW * 0.72f, groundY),
                    Offset(width / 2 + baseFigureW * 0.72f, groundY),
                )
            }
            val slot = placed.firstOrNull()
            return if (members.size == 1 && slot != null) {
                // Capped to keep 0.55·baseFigureW of margin: width 360 gives min(136.8 + 153,
                // 292.7) = 289.8.
                listOf(Offset(min(slot.x + baseFigureW * 1.25f, width - baseFigureW * 0.55f), groundY))
            } else {
                emptyList()
            }
        }

        /**
         * Follows the same cases as `emptyPlacements`, and `right` repeats its formula, so the arc
         * ends next to the placeholder. Changing one without the other separates them.
         */
        fun ghostPlacement(placed: List<Slot>): FamilyInkData.Ghost? {
            // The arc starts 0.12·baseFigureW above the ground line.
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
                val right = min(slot.x + baseFigureW * 1.25f, width - baseFigureW * 0.55f)
                // Spans from just right of the member (+0.36·w) to 0.34·baseFigureW short of the
                // placeholder.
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
            // A single snapshot, so figures, bond marks, deer, placeholders and ghost all use the
            // same ordering and positions.
            val placed = slots

            // Without bonds, strength is 0.35 for two or more members and 0.15 otherwise. With
            // bonds, the mean closeness is clamped to [0, 1] and mapped into [0.25, 1.0]:
            // closeness 0.6 and 0.2 give a mean of 0.4, so 0.4·0.75 + 0.25 = 0.55.
            val familyStrength =
                if (bonds.isEmpty()) {
                    if (members.size >= 2) 0.35 else 0.15
                } else {
                    min(max(bonds.sumOf { it.closeness } / bonds.size, 0.0), 1.0) * 0.75 + 0.25
                }

            // Converts the local time to an instant in `SeasonCal.zone` before looking up the
            // solar term.
            val term = SeasonSolarTermCalendar.shared
                .context(now.atZone(SeasonCal.zone).toInstant()).term.rawValue

            // The last flag needs x to exceed the centre by more than 1 unit, so a centred figure
            // such as the middle of three (0.50·width) counts as left.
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

            // Neighbour pairs without a matching bond are dropped. Scale drops to 0.8 and the line
            // moves up to the horizon only when both slots are in the back row.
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
            // Every placeholder stands on the front ground line at base figure width.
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

/**
 * 家人档案动态水墨场景的界面层 · 把可复算的投影画成可交互界面。
 */

/** Art painter for the family scene; defaults to the deterministic vector fallback. */
val LocalFamilyInkArt = compositionLocalOf<@Composable (FamilyInkData, Boolean) -> Unit> { { data, _ ->
    FamilyInkFallbackArt(data)
} }

/**
 * Vector family scene plus accessible overlays. Text and touch/semantic
 * rectangles sit above the drawing and are placed from the same layout as
 * the vector geometry.
 */
@Composable
fun FamilyArchiveSceneView(
    members: List<FamilyArchiveScene.Member>,
    bonds: List<FamilyArchiveScene.Bond>,
    width: Dp, height: Dp,
    modifier: Modifier = Modifier,
    climate: FamilyArchiveScene.Climate = FamilyArchiveScene.Climate.Neutral,
    onSlotTap: ((String) -> Unit)? = null,
    onEmptyTap: (() -> Unit)? = null,
    time: LocalDateTime = LocalDateTime.now(),
    animated: Boolean = true,
) {
    // One geometry snapshot feeds drawing plus every interaction span.
    val layout = remember(members, width, height) { FamilyArchiveScene.Layout(members, width.value, height.value) }
    // Read once, because each `layout.slots` access recomputes the ordering.
    val slots = layout.slots
    val placements = layout.emptyPlacements(slots)
    // Ink data refreshes only on day/hour/5-minute buckets.
    val day = time.dayOfYear
    val hour = time.hour
    // A five-minute bucket: 10:14 gives 2 and 10:15 gives 3. `time` defaults to now on every
    // recomposition, but `data` recomputes only when a bucket key or an input changes.
    val fiveMinute = time.minute / 5
    val data = remember(layout, bonds, climate, day, hour, fiveMinute) { layout.inkData(bonds, climate, time) }
    // The painter from `ProvideFamilyInkArt`, or the fallback art when none is provided.
    val art = LocalFamilyInkArt.current

    // The caller's modifier applies to the outer box, which clips overlays that reach past the
    // scene.
    Box(modifier.size(width, height).clipToBounds()) {
        Box(modifier = Modifier.size(width, height)) {
            art(data, animated)
        }
        // Caption centred on each empty figure.
        placements.forEachIndexed { i, e ->
            Box(
                Modifier.offset(e.x.dp, (layout.groundY - layout.baseFigureW * 0.42f + layout.baseFigureW * 0.17f).dp)
                    .size(0.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The zero-size box above centres the text on the placeholder's x,
                // 0.25·baseFigureW above the ground line; unbounded wrap lets the text spill out
                // of the 0 dp box. The first placeholder of an empty scene reads 我, all others 家人.
                Text(if (members.isEmpty() && i == 0) "我" else "家人",
                    modifier = Modifier.wrapContentSize(unbounded = true),
                    color = Color(0.17f, 0.15f, 0.14f, 0.58f),
                    softWrap = false, maxLines = 1,
                    style = sansStyle(11f, FontWeight.Medium))
            }
        }
        // Empty slots become 加一位家人 hotspots over their painted figures when
        // onEmptyTap is set, at least 56 wide and tall; otherwise they only
        // carry a description.
        placements.forEach { e ->
            val cy = layout.groundY - layout.baseFigureW * 0.42f
            // The hotspot is centred on the placeholder's head, at least 56 units each way. With
            // baseFigureW 50 it is 56×56; with 122.4 it is 122.4×116.3.
            if (onEmptyTap != null) {
                val w = Modifier.offset((e.x - maxOf(layout.baseFigureW, 56f) / 2f).dp, (cy - maxOf(layout.baseFigureW * 0.95f, 56f) / 2f).dp)
                    .size(maxOf(layout.baseFigureW, 56f).dp, maxOf(layout.baseFigureW * 0.95f, 56f).dp)
                    .semantics { contentDescription = ChineseScript.display("加一位家人") }
                    .plainClickable { Analytics.click("slot_tap_empty"); onEmptyTap() }
                Box(w)
            } else {
                // Without a tap handler, only a square of baseFigureW carries the description.
                val s = layout.baseFigureW
                val l = Modifier.offset((e.x - s / 2f).dp, (cy - s / 2f).dp)
                    .size(s.dp)
                    .semantics { contentDescription = ChineseScript.display("画里空着一个位置") }
                Box(l)
            }
        }
        slots.forEach { s ->
            if (onSlotTap != null) {
                // `s.y` is 0.42·w above the base, the middle of the 0.84·w-tall drawn shape, so
                // the hotspot centres on the figure.
                val cy = s.y
                val d = Modifier.offset((s.x - maxOf(s.w * 0.9f, 56f) / 2f).dp, (cy - maxOf(s.w * 0.95f, 56f) / 2f).dp)
                    .size(maxOf(s.w * 0.9f, 56f).dp, maxOf(s.w * 0.95f, 56f).dp)
                    .semantics { contentDescription = ChineseScript.display("看${s.member.name}的小传") }
                    .plainClickable { Analytics.click("slot_tap_member"); onSlotTap(s.member.id) }
                Box(d)
            } else {
                // The description is built from the name, the word from
                // `FamilyArchiveWords.measure` and the object name.
                val semW = s.w
                val l = Modifier.offset((s.x - semW / 2f).dp, (s.y - semW / 2f).dp)
                    .size(semW.dp)
                    .semantics { contentDescription = ChineseScript.display("${s.member.name}，一${FamilyArchiveWords.measure(s.member.style.objectName)}${s.member.style.objectName}") }
                Box(l)
            }
        }
    }
}

/** Deterministic Compose-Canvas fallback art for the family scene. */
@Composable
fun FamilyInkFallbackArt(data: FamilyInkData, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(data.width.dp, data.height.dp)) {
        // Scaling by density around the origin lets `drawFamilyInk` work in the same dp units as
        // `Layout`.
        scale(scaleX = density, scaleY = density, pivot = Offset.Zero) { drawFamilyInk(data) }
    }
}

/**
 * Draws [FamilyInkData] geometry: sky fading into paper, two ridgelines, the
 * ground fade, mist, bond marks, figures, the deer, empty figures and the
 * dashed ghost path.
 */
private fun DrawScope.drawFamilyInk(d: FamilyInkData) {
    /** A jagged mountain ridge shared by near and far bands. */
    fun ridge(w: Float, skyEnd: Float, yPeak: Float, amp: Float, phase: Float, color: Color) {
        val path = Path()
        path.moveTo(0f, yPeak)
        var x = 0f
        while (x <= w + 4f) {
            val t = x / w
            val y = yPeak - amp * (0.55f + 0.45f * sin((phase + t * 5.2f).toDouble()).toFloat()) *
                (0.7f + 0.3f * sin((2 * phase + t * 11.3f).toDouble()).toFloat())
            path.lineTo(x, y)
            x += 4f
        }
        path.lineTo(w, skyEnd + 2f)
        path.lineTo(0f, skyEnd + 2f)
        path.close()
        drawPath(path, color)
    }

    // Colours depend on the solar term and the day phase.
    val pal = InkPalette(d.termIndex, d.phase)
    val w = d.width
    val h = d.height
    // Sky gradient fading into paper.
    val skyEnd = h * 0.62f
    drawRect(
        brush = Brush.verticalGradient(
            0.0f to pal.skyTop.color,
            0.62f to pal.skyMid.color,
            1.0f to pal.paper.color,
            startY = 0f, endY = skyEnd + 1f,
        ),
        size = Size(w, skyEnd + 1f),
    )
    // Two distant ridgelines.
    ridge(w, skyEnd, skyEnd - h * 0.02f, h * 0.20f, 0.37f * d.termIndex, pal.mountain.c(0.38))
    // The near ridge is drawn after the far one and over it: it is lower, flatter and darker, with
    // a phase offset of 2.1 so the two silhouettes differ. Both shift with `termIndex`.
    ridge(w, skyEnd, skyEnd, h * 0.12f, 2.1f + 0.37f * d.termIndex, pal.mountain.c(0.55))
    // Ground fade.
    drawRect(
        brush = Brush.verticalGradient(
            0.0f to pal.ground.color,
            1.0f to pal.paper.color,
            startY = skyEnd, endY = h,
        ),
        topLeft = Offset(0f, skyEnd), size = Size(w, h - skyEnd),
    )
    if (d.fog > 0) {
        // A white band 0.14·height tall straddles the horizon, densest in its middle at alpha
        // 0.25·fog.
        drawRect(
            brush = Brush.verticalGradient(
                0.0f to Color.Transparent,
                0.5f to Color.White.copy(alpha = (0.25 * d.fog).toFloat()),
                1.0f to Color.Transparent,
                startY = skyEnd - h * 0.08f, endY = skyEnd + h * 0.06f,
            ),
            topLeft = Offset(0f, skyEnd - h * 0.08f), size = Size(w, h * 0.14f),
        )
    }

    val ink = pal.ink.c(0.55)
    val bonds = d.bonds

    // Bond marks sit under figures: bridge bow, gorge line, or fog.
    bonds.forEach { bd ->
        val y = bd.baseY
        // Shortens each mark by 18·k so it clears the figures, with a floor of 6. A gap of 133.2
        // at k = 1 gives 66.6 − 18 = 48.6.
        val half = maxOf(bd.gap * 0.5f - bd.k * 18f, 6f)
        if (bd.bridge) {
            val bow = Path().apply {
                moveTo(bd.mid - half, y)
                // The control point sits 14·k above, so the bow's apex rises 7·k, half the control
                // height.
                quadraticTo(bd.mid, y - bd.k * 14f, bd.mid + half, y)
            }
            drawPath(bow, ink, style = Stroke(width = 2.2f * bd.k, cap = StrokeCap.Round))
        }
        // The flags are independent, so one bond can draw a bow, a line and fog together.
        if (bd.gorge) {
            drawLine(pal.ink.c(0.60), Offset(bd.mid - half * 0.6f, y + 2f),
                Offset(bd.mid + half * 0.6f, y + 2f), 3.2f * bd.k, StrokeCap.Round)
        }
        if (bd.fog) {
            // The oval runs from 8·k above to 6·k below the baseline.
            drawOval(Color.White.copy(alpha = 0.45f),
                topLeft = Offset(bd.mid - half, y - 8f * bd.k), size = Size(half * 2f, 14f * bd.k))
        }
    }

    // Back figures paint first.
    d.figures.sortedBy { if (it.back) 0 else 1 }.forEach { f ->
        val bodyW = f.w * 0.62f
        val headW = f.w * 0.84f
        // The shape is 0.84·w tall and 0.62·w wide.
        val headTopY = f.base - headW
        val shadowH = f.w * 0.1f
        // Ground shadow
        drawOval(pal.ink.c(0.14),
            topLeft = Offset(f.x - bodyW * 0.62f, f.base - f.w * 0.05f),
            size = Size(bodyW * 1.24f, shadowH))
        // Shoulder body as paper cut.
        val body = Path().apply {
            moveTo(f.x - bodyW / 2f, f.base)
            // Two cubics run up from the left and right base corners and meet at the top centre,
            // making a rounded dome.
            cubicTo(f.x - bodyW / 2f, headTopY + headW * 0.2f, f.x - bodyW * 0.28f, headTopY,
                f.x, headTopY)
            cubicTo(f.x + bodyW * 0.28f, headTopY, f.x + bodyW / 2f,
                headTopY + headW * 0.2f, f.x + bodyW / 2f, f.base)
            close()
        }
        // Back-row fills are more transparent, then every body gets a thin outline.
        drawPath(body, f.tint.copy(alpha = if (f.back) 0.55f else 0.82f))
        drawPath(body, pal.ink.c(0.35), style = Stroke(width = 1.0f))
    }

    // Deer, lying or standing, drawn over the figures.
    d.deer.let { dr ->
        if (dr.w > 0f) {
            val deer = hex("8C6A4C", 0.78f)
            // The lying pose is a flat body oval with a head circle at its right end. The standing
            // pose is a raised body, two legs and a head up to the right.
            if (dr.lying) {
                drawOval(deer, Offset(dr.x - dr.w * 0.5f, dr.base - dr.w * 0.30f),
                    Size(dr.w, dr.w * 0.30f))
                drawCircle(deer, dr.w * 0.1f,
                    center = Offset(dr.x + dr.w * 0.5f, dr.base - dr.w * 0.36f))
            } else {
                drawOval(deer, Offset(dr.x - dr.w * 0.32f, dr.base - dr.w * 0.62f),
                    Size(dr.w * 0.64f, dr.w * 0.28f))
                drawLine(deer, Offset(dr.x - dr.w * 0.20f, dr.base - dr.w * 0.38f),
                    Offset(dr.x - dr.w * 0.20f, dr.base), dr.w * 0.05f, StrokeCap.Round)
                drawLine(deer, Offset(dr.x + dr.w * 0.20f, dr.base - dr.w * 0.38f),
                    Offset(dr.x + dr.w * 0.20f, dr.base), dr.w * 0.05f, StrokeCap.Round)
                drawCircle(deer, dr.w * 0.09f,
                    center = Offset(dr.x + dr.w * 0.38f, dr.base - dr.w * 0.74f))
            }
        }
    }

    // Empty figures: soft halo, open head ring, a small cross and a seal mark.
    d.empties.forEach { e ->
        val cx = e.x
        // Same head height as a real figure's middle, 0.42·w above the base.
        val headY = e.base - e.w * 0.42f
        val r = e.w * 0.30f
        // Soft halo
        drawCircle(
            brush = Brush.radialGradient(
                0.0f to pal.ink.c(0.10), 1.0f to Color.Transparent,
                center = Offset(cx, headY), radius = r * 1.5f,
            ),
            radius = r * 1.5f, center = Offset(cx, headY),
        )
        drawPath(
            Path().apply {
                // 37 points sweep from −60° to 260°, a 320° arc. With y pointing down, the 40° gap
                // sits at the top, just right of centre.
                for (deg in 0..36) {
                    val a = (-60 + 320 * deg / 36.0) * PI / 180.0
                    val x = cx + r * cos(a).toFloat()
                    val y = headY + r * sin(a).toFloat()
                    if (deg == 0) moveTo(x, y) else lineTo(x, y)
                }
            },
            pal.ink.c(0.38), style = Stroke(width = 1.6f, cap = StrokeCap.Round))
        // The horizontal bar is 0.56·r wide at 0.2·r above the head centre; the vertical bar runs
        // from 0.48·r above to 0.08·r below, forming a small cross.
        drawLine(pal.ink.c(0.50), Offset(cx - r * 0.28f, headY - r * 0.20f),
            Offset(cx + r * 0.28f, headY - r * 0.20f), 1.6f, StrokeCap.Round)
        drawLine(pal.ink.c(0.50), Offset(cx, headY - r * 0.48f),
            Offset(cx, headY + r * 0.08f), 1.6f, StrokeCap.Round)
        // A 5×5 seal square at the ring's lower right.
        drawRect(hex("B8402F", 0.85f),
            topLeft = Offset(cx + r * 0.62f, headY + r * 0.62f), size = Size(5f, 5f))
    }

    // Ghost bond as a dashed arc.
    d.ghost?.let { g ->
        val path = Path().apply {
            moveTo(g.x0, g.y)
            // The curve's peak reaches `rise`/2 above y, drawn as 5-unit dashes with 5-unit gaps.
            quadraticTo((g.x0 + g.x1) / 2f, g.y - g.rise, g.x1, g.y)
        }
        drawPath(path, pal.ink.c(0.28), style = Stroke(width = 1.4f,
            cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f))))
    }
}

/** Provides [painter] as the family scene art for [content]. */
@Composable
fun ProvideFamilyInkArt(
    painter: @Composable (FamilyInkData, Boolean) -> Unit,
    content: @Composable () -> Unit,
) {
    // The view reads this painter through `LocalFamilyInkArt.current` and calls it with the ink
    // data and its `animated` flag; the default fallback ignores the flag.
    CompositionLocalProvider(LocalFamilyInkArt provides painter, content)
}

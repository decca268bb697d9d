/*
 * Draws the hand-inked lattice of a home-care floor plan and provides small geometry helpers for
 * the scene. drawHomeCareLattice builds one SeasonInkPainter through homeCarePainter and derives
 * wall, grain and tatami tones from its palette. It then walks every HomeCareArea and draws a
 * pattern inside layout.rect(area). Nearly all strokes go through handLine, whose sideways bow
 * depends only on its salt. Each stroke's salt is the area's fixed number plus a per-stroke
 * offset. drawHomeCareHouse only hands its arguments to HomeCareHouseTone.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.ink.InkRGB
import kotlin.math.hypot
import kotlin.math.max

/**
 * Aliases that read a Compose Rect's edges and centre under min, max and mid names.
 */
val Rect.minX: Float get() = left
val Rect.maxX: Float get() = right
val Rect.minY: Float get() = top
val Rect.maxY: Float get() = bottom
val Rect.midX: Float get() = (left + right) / 2
val Rect.midY: Float get() = (top + bottom) / 2
/**
 * Builds a Rect from an origin and a size rather than from two corners: cgRect(2, 3, 10, 4) spans
 * left 2, top 3, right 12, bottom 7.
 */
internal fun cgRect(x: Float, y: Float, w: Float, h: Float) = Rect(x, y, w + x, h + y)

/** Draws a brush stroke from [a] to [b] whose midpoint is bowed sideways by an amount seeded from [salt]. */
fun SeasonInkPainter.handLine(ctx: InkCtx, a: Offset, b: Offset, w: Float, color: Color, salt: Int = 0, wobble: Float = 0.6f) {
    val dx = b.x - a.x
    val dy = b.y - a.y
    // Clamped so a zero-length stroke does not divide by zero below; when a equals b, dx and dy
    // are zero, so the midpoint gets no offset.
    val len = max(hypot(dx, dy), 0.001f)
    // Recentres fixed(salt, 51) around zero and scales it by twice wobble: a value of 0.75 with
    // the default wobble of 0.6 gives amp 0.3.
    val amp = (fixed(salt, 51) - 0.5f) * 2f * wobble
    // Moves the midpoint amp units along the unit normal (-dy, dx) / len: from (0, 0) to (10, 0)
    // with amp 0.3, the midpoint becomes (5, 0.3).
    val mid = Offset(
        (a.x + b.x) / 2f - (dy / len) * amp,
        (a.y + b.y) / 2f + (dx / len) * amp,
    )
    brush(ctx, listOf(a, mid, b), 0.75f * w, 0.55f * w, color, 0.5f)
}

/**
 * Creates one painter per lattice draw; its pal supplies the base colours mixed in
 * drawHomeCareLattice.
 */
internal fun homeCarePainter(layout: HomeCareSceneLayout, phase: Double, termIndex: Int) = SeasonInkPainter(
    SeasonSceneSpec(),
    termIndex,
    2,
    layout.width,
    layout.height,
    phase,
)

fun drawHomeCareHouse(ctx: InkCtx, layout: HomeCareSceneLayout, phase: Double, termIndex: Int, season: BiographySceneModel.Season) {
    HomeCareHouseTone(layout, phase, termIndex, season).draw(ctx)
}

/**
 * Uses an explicit number per area rather than the ordinal, so stroke seeds do not shift if the
 * enum's entries are reordered.
 */
private val HomeCareArea.hashValueStable: Int
    get() = when (this) {
        HomeCareArea.Entryway -> 0
        HomeCareArea.LivingRoom -> 1
        HomeCareArea.Bedroom -> 2
        HomeCareArea.Kitchen -> 3
        HomeCareArea.Bathroom -> 4
        HomeCareArea.Desk -> 5
    }

fun drawHomeCareLattice(c: InkCtx, layout: HomeCareSceneLayout, phase: Double, termIndex: Int) {
    val painter = homeCarePainter(layout, phase, termIndex)
    val pal = painter.pal
    val wall = pal.ink.mix(pal.paper, 0.35)
    // The grain and tatami tones lean toward their second colour as pal.night grows, by half of it
    // and by 0.7 of it respectively.
    val grain = InkRGB("3B322B").mix(InkRGB("17192A"), pal.night * 0.5)
    val tatami = InkRGB("8A6A52").mix(InkRGB("4A4258"), pal.night * 0.7)

    for (area in HomeCareArea.entries) {
        val rect = layout.rect(area)
        // Area bases are 10 apart, and each stroke adds an offset of 500 or more to its area's
        // base.
        val seed = area.hashValueStable * 10

        when (area) {
            HomeCareArea.LivingRoom -> {
                // The floor line sits at 55% of the room's height; for a rect with top 0 and
                // height 100, it lies at y 55.
                val floorY = rect.minY + rect.height * 0.55f
                drawHomeCareLatticeBox(painter, c, rect, 1.2f, wall.c(0.78), seed + 500)
                painter.handLine(c, Offset(rect.midX, rect.minY), Offset(rect.midX, rect.maxY), 1.0f, grain.c(0.7), seed + 504, wobble = 0.3f)
                painter.handLine(c, Offset(rect.minX, floorY), Offset(rect.maxX, floorY), 1.0f, grain.c(0.7), seed + 505, wobble = 0.3f)

                // Two lines split the wall above the floor into thirds, at y 18.3 and 36.7 in the
                // example above.
                for (i in 1 until 3) {
                    val y = rect.minY + (floorY - rect.minY) * i / 3f
                    painter.handLine(c, Offset(rect.minX, y), Offset(rect.maxX, y), 0.8f, grain.c(0.6), seed + 506 + i, wobble = 0.25f)
                }

                // Posts at a quarter and three quarters of the width stop at the floor line;
                // adding index to the salt gives each post its own seed.
                listOf(0.25f, 0.75f).forEachIndexed { index, x ->
                    val xPos = rect.minX + rect.width * x
                    painter.handLine(c, Offset(xPos, rect.minY), Offset(xPos, floorY), 0.8f, grain.c(0.6), seed + 509 + index, wobble = 0.25f)
                }

                // inkRectEllipse takes a top-left corner, so these 2.6-unit dots are centred 1.3
                // to the right of and below the given points, just under the floor line.
                c.fill(inkRectEllipse(rect.midX - 4.5f, floorY + 6f, 2.6f, 2.6f), tatami.mix(pal.ink, 0.3).c(0.95))
                c.fill(inkRectEllipse(rect.midX + 2f, floorY + 6f, 2.6f, 2.6f), tatami.mix(pal.ink, 0.3).c(0.95))
            }
            HomeCareArea.Entryway -> {
                // The door outline is the ellipse inscribed in the rect grown by one unit per
                // side; the fainter threshold ellipse uses the rect shrunk by 3.2.
                val door = rect.inflate(1.0f)
                c.stroke(
                    inkEllipsePath(door.midX, door.midY, door.width / 2f, door.height / 2f),
                    wall.c(0.78),
                    2.2f,
                )
                val threshold = rect.deflate(3.2f)
                c.stroke(
                    inkEllipsePath(threshold.midX, threshold.midY, threshold.width / 2f, threshold.height / 2f),
                    wall.c(0.34),
                    0.8f,
                )
            }
            else -> {
                drawHomeCareLatticeBox(painter, c, rect, 1.1f, wall.c(0.78), seed + 500)
                // A count of n draws n - 1 lines that split the rect into n equal panels: Bathroom
                // gets one central line, and the others get lines at one and two thirds.
                val verticalDividers = when (area) {
                    HomeCareArea.Bathroom -> 2
                    HomeCareArea.Bedroom -> 3
                    HomeCareArea.Kitchen -> 3
                    HomeCareArea.Desk -> 3
                    else -> 3
                }
                for (i in 1 until verticalDividers) {
                    val x = rect.minX + rect.width * i / verticalDividers
                    painter.handLine(c, Offset(x, rect.minY), Offset(x, rect.maxY), 0.9f, grain.c(0.7), seed + 504 + i, wobble = 0.25f)
                }
                // Used as an expression with no else, so this when must name every area, including
                // the two handled by earlier branches.
                val horizontalDividers = when (area) {
                    HomeCareArea.Kitchen -> 3
                    HomeCareArea.Bedroom -> 3
                    HomeCareArea.Bathroom -> 3
                    HomeCareArea.Desk -> 2
                    HomeCareArea.Entryway -> 3
                    HomeCareArea.LivingRoom -> 3
                }
                for (i in 1 until horizontalDividers) {
                    val y = rect.minY + rect.height * i / horizontalDividers
                    painter.handLine(c, Offset(rect.minX, y), Offset(rect.maxX, y), 0.9f, grain.c(0.7), seed + 507 + i, wobble = 0.25f)
                }
                // Draws a brush stroke just below the bottom edge that reaches 2 units past each
                // side and sags 0.2 lower at its midpoint.
                painter.brush(
                    c,
                    listOf(Offset(rect.minX - 2f, rect.maxY + 1f), Offset(rect.midX, rect.maxY + 1.2f), Offset(rect.maxX + 2f, rect.maxY + 1f)),
                    2.2f,
                    2.2f,
                    tatami.c(0.85),
                    0.2f,
                )
            }
        }
    }
}

/**
 * Traces the four sides clockwise, each running one unit past both corners so the ends cross,
 * using seeds seed through seed + 3.
 */
private fun drawHomeCareLatticeBox(painter: SeasonInkPainter, ctx: InkCtx, rect: Rect, width: Float, color: Color, seed: Int) {
    painter.handLine(ctx, Offset(rect.minX - 1f, rect.minY), Offset(rect.maxX + 1f, rect.minY), width, color, seed, wobble = 0.35f)
    painter.handLine(ctx, Offset(rect.maxX, rect.minY - 1f), Offset(rect.maxX, rect.maxY + 1f), width, color, seed + 1, wobble = 0.35f)
    painter.handLine(ctx, Offset(rect.maxX + 1f, rect.maxY), Offset(rect.minX - 1f, rect.maxY), width, color, seed + 2, wobble = 0.35f)
    painter.handLine(ctx, Offset(rect.minX, rect.maxY + 1f), Offset(rect.minX, rect.minY - 1f), width, color, seed + 3, wobble = 0.35f)
}

internal fun pt(x: Float, y: Float) = Offset(x, y)

internal fun Path.quad(cx: Float, cy: Float, x: Float, y: Float) = quadraticTo(cx, cy, x, y)

/**
 * Converts a top-left corner and size into the centre and radii that inkEllipsePath takes: (0, 0,
 * 4, 2) gives centre (2, 1) and radii 2 and 1.
 */
internal fun inkRectEllipse(x: Float, y: Float, w: Float, h: Float): Path = inkEllipsePath(x + w / 2f, y + h / 2f, w / 2f, h / 2f)

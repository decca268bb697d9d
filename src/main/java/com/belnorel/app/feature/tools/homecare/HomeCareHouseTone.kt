/*
 * Draws a hand-inked house scene: a tree, a row of joined buildings with walls, roofs and windows,
 * a stone table, an oval entryway with a garden clipped inside it, a hanging skirt and stepping
 * stones. The constructor builds one painter from the layout, phase and term index, then derives
 * wall, tile, wood and window colours from its palette, shifted by the palette's night value. draw
 * is the entry point: it paints the tree first, then each building through wallBox, roof,
 * windowHole and box, back to front, so later shapes can cover earlier ones. Every position comes
 * from the layout's fractional x/y values or its named area rectangles. Winter adds snow to roofs
 * and to the sleeping wing's strip, and swaps the tree's foliage for bare twigs and snow clumps.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.season.scene.white
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.sin

/**
 * Holds the derived colours and the shared drawing helpers for the house scene; phase and
 * termIndex are used only to build the painter and are not kept.
 */
class HomeCareHouseTone(
    val layout: HomeCareSceneLayout,
    phase: Double,
    termIndex: Int,
    val season: BiographySceneModel.Season,
) {
    /**
     * Built once per instance; every stroke, ellipse, leaf and p.fixed value in the class goes
     * through this one painter.
     */
    val p: SeasonInkPainter = homeCarePainter(layout, phase, termIndex)
    val pal: InkPalette = p.pal

    private val night: Double = pal.night
    /**
     * Mixed toward a warm white with weight dayness × 0.5, then toward ink with weight 0.09 ×
     * night. At dayness 1 and night 0 that gives a 0.5 blend and no ink; at full night the ink
     * weight is 0.09.
     */
    val wall: InkRGB = pal.paper.mix(InkRGB("FFFCF4"), pal.dayness * 0.5).mix(pal.ink, 0.09 * night)
    val wallShade: InkRGB = wall.mix(pal.ink, 0.13)
    val tile: InkRGB = pal.mountain.mix(pal.ink, 0.55)
    /**
     * The blend weight is 0.7 × night, so at full night the wood is pulled 70% toward the dusky
     * tone.
     */
    val wood: InkRGB = InkRGB("8A6A52").mix(InkRGB("4A4258"), 0.7 * night)
    /**
     * Uses night directly as the blend weight, so the window goes fully to the darker tone only at
     * night 1.
     */
    val windowDark: InkRGB = InkRGB("4A4D56").mix(InkRGB("1A1F31"), night)
    /**
     * A getter, but season is a val, so every check in one instance gives the same answer.
     */
    private val snowy get() = season == BiographySceneModel.Season.Winter

    /**
     * Draws the four sides top, right, bottom, left, each running 1.1 past the corners so the ends
     * cross like hand-drawn lines. The sides use salt through salt + 3, and draw's callers space
     * their salts ten apart, so those ranges do not collide.
     */
    fun box(c: InkCtx, r: Rect, w: Float, color: Color, salt: Int) {
        p.handLine(c, pt(r.minX - 1.1f, r.minY), pt(r.maxX + 1.1f, r.minY), w, color, salt)
        p.handLine(c, pt(r.maxX, r.minY - 1.1f), pt(r.maxX, r.maxY + 1.1f), w, color, salt + 1)
        p.handLine(c, pt(r.maxX + 1.1f, r.maxY), pt(r.minX - 1.1f, r.maxY), w, color, salt + 2)
        p.handLine(c, pt(r.minX, r.maxY + 1.1f), pt(r.minX, r.minY - 1.1f), w, color, salt + 3)
    }

    /**
     * Paints a wall panel in order: a top-to-bottom gradient from wall to wallShade, a
     * ground-coloured band on the bottom fifth, a few crack strokes, then the outline.
     */
    fun wallBox(c: InkCtx, r: Rect, salt: Int) {
        c.fill(inkRectPath(r), inkLinear(
            listOf(wall.c(0.98), wallShade.c(0.98)),
            pt(r.midX, r.minY), pt(r.midX, r.maxY),
        ))
        // The band covers the bottom 20% of the height; its gradient runs from ground.c(0.0) at
        // the band's top to ground.c(0.24) at the wall's base.
        val foot = cgRect(r.minX, r.maxY - r.height * 0.20f, r.width, r.height * 0.20f)
        c.fill(inkRectPath(foot), inkLinear(
            listOf(pal.ground.c(0.0), pal.ground.c(0.24)),
            pt(foot.midX, foot.minY), pt(foot.midX, foot.maxY),
        ))
        // One crack per 24 units of width, at least two: a width of 100 gives 4, and a width of 30
        // gives 1, which is raised to 2.
        val crackCount = maxOf(2, (r.width / 24).toInt())
        repeat(crackCount) { i ->
            val x = r.minX + r.width * (p.fixed(i + salt, 61) * 0.84f + 0.08f)
            // Vertical placement is held between 14% and 86% of the height by the same kind of
            // scaling.
            val y = r.minY + r.height * (p.fixed(i + salt, 62) * 0.72f + 0.14f)
            // The tail point's extra length uses p.fixed(i, 63) without salt, so it depends only
            // on the crack's index and repeats from wall to wall.
            p.brush(c, listOf(pt(x, y), pt(x + 5f, y + 0.9f), pt(x + 9f + 5f * p.fixed(i, 63), y + 0.2f)),
                0.3f, 0.9f, pal.ink.c(0.1))
        }
        // The outline is drawn last so it stays on top of the gradient, the band and the cracks.
        box(c, r, 0.9f, pal.ink.c(0.46), salt)
    }

    /**
     * leftTip and rightTip are the eave corners and ridgeLeft and ridgeRight are the ridge ends;
     * bottom is the y where the roof mass ends. Drawing order is fill, tile lines, optional snow
     * wash, outline, eave and ridge brushes, ornaments, then snow caps.
     */
    fun roof(
        c: InkCtx, leftTip: Offset, rightTip: Offset, ridgeLeft: Offset, ridgeRight: Offset,
        bottom: Float, ornament: Boolean = true, salt: Int,
    ) {
        val path = Path().apply {
            moveTo(leftTip.x, leftTip.y)
            quad(leftTip.x + (ridgeLeft.x - leftTip.x) * 0.45f, ridgeLeft.y + (leftTip.y - ridgeLeft.y) * 0.22f, ridgeLeft.x, ridgeLeft.y)
            lineTo(ridgeRight.x, ridgeRight.y)
            quad(rightTip.x - (rightTip.x - ridgeRight.x) * 0.45f, ridgeRight.y + (rightTip.y - ridgeRight.y) * 0.22f, rightTip.x, rightTip.y)
            lineTo(rightTip.x, bottom)
            lineTo(leftTip.x, bottom)
            close()
        }
        // The gradient's x is 0 at both ends, so it runs only vertically from the ridge to bottom.
        c.fill(path, inkLinear(listOf(tile.c(0.9), tile.mix(pal.ink, 0.2).c(0.96)), pt(0f, ridgeLeft.y), pt(0f, bottom)))
        val steps = maxOf(((rightTip.x - leftTip.x) / 12).toInt(), 3)
        for (i in 1 until steps) {
            val t = i.toFloat() / steps
            val top = pt(ridgeLeft.x + (ridgeRight.x - ridgeLeft.x) * t, ridgeLeft.y + 2f)
            val bot = pt(leftTip.x + (rightTip.x - leftTip.x) * t, bottom - 1f)
            p.handLine(c, top, bot, 0.8f, pal.ink.c(0.3), salt + i, 0.4f)
        }
        if (snowy) {
            // Applied after the tile lines, so the white wash fades them near the ridge and fades
            // out toward the eave.
            c.fill(path, inkLinear(listOf(white(0.82), white(0.0)), pt(0f, ridgeLeft.y - 2f), pt(0f, bottom)))
        }
        c.stroke(path, pal.ink.c(0.52), 0.7f)
        p.brush(c, listOf(pt(leftTip.x - 1f, bottom - 3f), pt((leftTip.x + rightTip.x) / 2f, bottom - 1.4f), pt(rightTip.x + 1f, bottom - 3f)),
            2.8f, 2.8f, pal.ink.c(0.72), 0.25f)
        p.brush(c, listOf(pt(ridgeLeft.x - 2f, ridgeLeft.y), pt((ridgeLeft.x + ridgeRight.x) / 2f, (ridgeLeft.y + ridgeRight.y) / 2f + 0.3f), pt(ridgeRight.x + 2f, ridgeRight.y)),
            3.4f, 3.4f, pal.ink.c(0.8), 0.2f)
        if (ornament) {
            // Each ornament is a short hook curling about 6 units up from a ridge end; callers can
            // turn it off with ornament = false.
            p.brush(c, listOf(pt(ridgeLeft.x - 2f, ridgeLeft.y), pt(ridgeLeft.x - 3.6f, ridgeLeft.y - 3f), pt(ridgeLeft.x - 1.6f, ridgeLeft.y - 6f)), 2.4f, 0.6f, pal.ink.c(0.8))
            p.brush(c, listOf(pt(ridgeRight.x + 2f, ridgeRight.y), pt(ridgeRight.x + 3.6f, ridgeRight.y - 3f), pt(ridgeRight.x + 1.6f, ridgeRight.y - 6f)), 2.4f, 0.6f, pal.ink.c(0.8))
        }
        if (snowy) {
            // The snow caps are drawn after the ridge and eave brushes so they sit on top; the
            // ridge cap is raised 1.6 units and the eave cap sits 4.2 units above bottom.
            p.brush(c, listOf(pt(ridgeLeft.x - 2f, ridgeLeft.y - 1.6f), pt((ridgeLeft.x + ridgeRight.x) / 2f, (ridgeLeft.y + ridgeRight.y) / 2f - 1.3f), pt(ridgeRight.x + 2f, ridgeRight.y - 1.6f)),
                3f, 3f, white(0.96), 0.3f)
            p.brush(c, listOf(pt(leftTip.x, bottom - 4.2f), pt((leftTip.x + rightTip.x) / 2f, bottom - 3f), pt(rightTip.x, bottom - 4.2f)),
                2f, 2f, white(0.85), 0.3f)
        }
    }

    /**
     * Fills the rectangle with windowDark, shading a little darker toward the bottom, then
     * outlines it with box.
     */
    fun windowHole(c: InkCtx, r: Rect, salt: Int) {
        c.fill(inkRectPath(r), inkLinear(
            listOf(windowDark.c(0.9), windowDark.mix(InkRGB("000000"), 0.12).c(0.92)),
            pt(r.midX, r.minY), pt(r.midX, r.maxY),
        ))
        box(c, r, 0.8f, pal.ink.c(0.5), salt)
    }

    /**
     * y is the ground line. Each building is painted wall first, then its roof, so the roof's
     * lower band covers the top edge of the wall below it.
     */
    fun draw(c: InkCtx) {
        val y = layout.ground
        tree(c)

        // The left wall starts at y(0.535), and its roof's lower edge is at y(0.562), so the roof
        // covers the wall's top band.
        wallBox(c, cgRect(layout.x(0.08f), layout.y(0.535f), layout.x(0.26f), y - layout.y(0.535f)), 10)
        val door = cgRect(layout.x(0.115f), layout.y(0.39f), layout.x(0.03f), layout.y(0.09f))
        c.fill(inkRectPath(door), inkLinear(listOf(tile.c(0.9), tile.mix(pal.ink, 0.25).c(0.95)),
            pt(door.minX, 0f), pt(door.maxX, 0f)))
        box(c, door, 0.8f, pal.ink.c(0.55), 20)
        p.brush(c, listOf(pt(door.minX - 2f, door.minY), pt(door.midX, door.minY - 0.6f), pt(door.maxX + 2f, door.minY)), 2.6f, 2.6f, pal.ink.c(0.78))
        roof(c, pt(layout.x(0.05f), layout.y(0.548f)), pt(layout.x(0.37f), layout.y(0.548f)),
            pt(layout.x(0.125f), layout.y(0.458f)), pt(layout.x(0.295f), layout.y(0.458f)), layout.y(0.562f), salt = 100)
        // The kitchen window is drawn after the roof, so it stays visible even where the two
        // overlap.
        windowHole(c, layout.rect(HomeCareArea.Kitchen), 30)

        val middle = cgRect(layout.x(0.36f), layout.y(0.53f), layout.x(0.38f), y - layout.y(0.53f))
        wallBox(c, middle, 40)
        // Posts at 2%, 50% and 98% of the middle wall's width, with salts 120 to 122.
        listOf(0.02f, 0.50f, 0.98f).forEachIndexed { i, t ->
            val x = middle.minX + middle.width * t
            p.handLine(c, pt(x, middle.minY + 2f), pt(x, y - 1f), 1.4f, wood.c(0.55), 120 + i, 0.3f)
        }
        // The shadow brush and the ground line extend 5 units past each side of the middle wall.
        p.brush(c, listOf(pt(middle.minX - 5f, y - 2f), pt(middle.midX, y - 1.6f), pt(middle.maxX + 5f, y - 2f)),
            4.0f, 4.0f, wallShade.mix(pal.ink, 0.2).c(0.95), 0.2f)
        p.handLine(c, pt(middle.minX - 5f, y), pt(middle.maxX + 5f, y), 1.0f, pal.ink.c(0.4), 130)

        windowHole(c, layout.rect(HomeCareArea.Bathroom), 50)
        windowHole(c, layout.rect(HomeCareArea.Bedroom), 60)

        val living = layout.rect(HomeCareArea.LivingRoom)
        c.fill(inkRectPath(living), inkLinear(listOf(wood.c(0.95), wood.mix(pal.ink, 0.25).c(0.95)),
            pt(living.midX, living.minY), pt(living.midX, living.maxY)))
        // Covers the upper 55% of the living-room panel with the dark window colour, leaving the
        // wooden lower part showing.
        c.fill(inkRectPath(cgRect(living.minX, living.minY, living.width, living.height * 0.55f)),
            windowDark.c(0.92))
        box(c, living, 0.9f, pal.ink.c(0.55), 70)

        val bathRect = layout.rect(HomeCareArea.Bathroom)
        // The table is centred under the bathroom rectangle and rests on the ground line, 0.044
        // wide and 0.05 tall in layout units.
        val table = cgRect(bathRect.midX - layout.x(0.022f), y - layout.y(0.05f),
            layout.x(0.044f), layout.y(0.05f))
        // The top corners are inset 3 units and the bottom ones 5; the side curves bulge 3 units
        // out at mid-height, so the slab narrows toward the ground.
        val tableShape = Path().apply {
            moveTo(table.minX + 3f, table.minY)
            lineTo(table.maxX - 3f, table.minY)
            quad(table.maxX + 3f, table.midY, table.maxX - 5f, table.maxY)
            lineTo(table.minX + 5f, table.maxY)
            quad(table.minX - 3f, table.midY, table.minX + 3f, table.minY)
            close()
        }
        val stoneInk = InkRGB("8A9CA6").mix(InkRGB("3E4860"), pal.night * 0.7)
        c.fill(tableShape, inkLinear(listOf(stoneInk.mix(pal.paper, 0.2).c(0.95), stoneInk.mix(pal.ink, 0.25).c(0.95)),
            pt(table.minX, 0f), pt(table.maxX, 0f)))
        c.stroke(tableShape, pal.ink.c(0.5), 0.7f)
        // An elliptical top, 4 units in from each side and 3 units tall, centred 1.5 units above
        // the slab's top edge.
        c.fill(inkRectEllipse(table.minX + 4f, table.minY - 1.5f, table.width - 8f, 3f),
            InkRGB("A9CAD8").mix(InkRGB("2D3550"), pal.night * 0.6).c(0.95))

        // This lower roof's ridge is at y(0.498), the same y as the bottom of the upper wall drawn
        // next, so the upper storey stands on the ridge.
        roof(c, pt(layout.x(0.325f), layout.y(0.532f)), pt(layout.x(0.775f), layout.y(0.532f)),
            pt(layout.x(0.400f), layout.y(0.498f)), pt(layout.x(0.700f), layout.y(0.498f)),
            layout.y(0.545f), ornament = false, salt = 200)
        val rightHouse = cgRect(layout.x(0.41f), layout.y(0.415f), layout.x(0.28f), layout.y(0.498f) - layout.y(0.415f))
        wallBox(c, rightHouse, 80)
        // The corridor is a strip at the bottom of the upper wall; a rail runs along its top with
        // posts every 8 units.
        val corridor = cgRect(rightHouse.minX, rightHouse.maxY - layout.y(0.02f), rightHouse.width, layout.y(0.02f))
        p.handLine(c, pt(corridor.minX, corridor.minY), pt(corridor.maxX, corridor.minY), 1.2f, wood.c(0.85), 140)
        var rx = corridor.minX + 6f; var rc = 0
        // Posts start 6 units in. A width of 100 gives posts at 6, 14, … 94, which is 12 posts
        // with salts 150 to 161.
        while (rx < corridor.maxX) { p.handLine(c, pt(rx, corridor.minY), pt(rx, corridor.maxY), 0.9f, wood.c(0.6), 150 + rc, 0.25f); rx += 8f; rc++ }
        windowHole(c, layout.rect(HomeCareArea.Desk), 90)

        // The upper roof is drawn after the desk window and reaches down to y(0.442), so it covers
        // the upper wall's top band from y(0.415).
        roof(c, pt(layout.x(0.365f), layout.y(0.428f)), pt(layout.x(0.735f), layout.y(0.428f)),
            pt(layout.x(0.455f), layout.y(0.312f)), pt(layout.x(0.655f), layout.y(0.312f)), layout.y(0.442f), salt = 300)
        val sleep = cgRect(layout.x(0.78f), layout.y(0.57f), layout.x(0.24f), y - layout.y(0.57f))
        wallBox(c, sleep, 400)
        // The strip is 6 units tall and starts 5 above the wall, so it overlaps the wall by 1 unit
        // and overhangs it by 3 units on each side.
        val lyingGarden = cgRect(sleep.minX - 3f, sleep.minY - 5f, sleep.width + 6f, 6f)
        c.fill(inkRectPath(lyingGarden), tile.c(0.92))
        box(c, lyingGarden, 0.8f, pal.ink.c(0.55), 410)
        p.handLine(c, pt(lyingGarden.minX, lyingGarden.minY + 1.2f), pt(lyingGarden.maxX, lyingGarden.minY + 1.2f), 1.4f, pal.ink.c(0.7), 415, 0.3f)
        if (snowy) {
            p.brush(c, listOf(pt(lyingGarden.minX, lyingGarden.minY - 1.8f), pt(lyingGarden.midX, lyingGarden.minY - 2.2f), pt(lyingGarden.maxX, lyingGarden.minY - 1.8f)),
                3.4f, 3.4f, white(0.92), 0.3f)
        }

        val gate = layout.rect(HomeCareArea.Entryway)
        c.fill(inkEllipsePath(gate.midX, gate.midY, gate.width / 2f, gate.height / 2f), inkLinear(
            listOf(pal.paper.mix(pal.skyMid, 0.5).c(0.96), pal.paper.mix(pal.ground, 0.55).c(0.96), pal.ground.mix(pal.paper, 0.1).c(0.98)),
            pt(gate.midX, gate.minY), pt(gate.midX, gate.maxY),
        ))
        // Garden inside the entryway oval; canvas and ink state are restored afterwards.
        val blurSigma = c.blurSigma
        // Saved together with blurSigma so the finally block can put both back after the clipped
        // drawing.
        val blend = c.blend
        c.canvas.save()
        try {
            // Only the strokes in this block are limited to the oval; the saved canvas state is
            // restored before any later drawing.
            c.clip(inkEllipsePath(gate.midX, gate.midY, gate.width / 2f, gate.height / 2f))
            p.brush(c, listOf(pt(gate.minX, gate.midY + 1f), pt(gate.midX, gate.midY - 2f), pt(gate.maxX, gate.midY + 1f)),
                5.0f, 5.0f, pal.green.c(0.22), 0.5f)
            // Three grass tufts at 28%, 50% and 72% of the gate's width; even indices lean right
            // and odd ones lean left.
            repeat(3) { i ->
                val bx = gate.minX + gate.width * (i * 0.22f + 0.28f)
                val by = gate.maxY - 2.5f
                p.brush(c, listOf(pt(bx, by), pt(bx + 0.8f, by - 3f), pt(bx + if (i % 2 == 0) 1.6f else -1.6f, by - 5.5f)),
                    0.9f, 0.2f, pal.green.mix(pal.ink, 0.2).c(0.6))
            }
            // The radius is inset 1.6 units so the arc sits just inside the oval.
            val arcRadius = gate.width / 2f - 1.6f
            val decor = Path().apply {
                // The angles are in degrees from the positive x axis. A 160° sweep from 190° ends
                // at 350° and passes 270°, the top, so the arc is an upper arch; true starts a new
                // contour without a joining line.
                arcTo(
                    Rect(gate.midX - arcRadius, gate.midY - arcRadius, gate.midX + arcRadius, gate.midY + arcRadius),
                    190f, 160f, true,
                )
            }
            c.stroke(decor, pal.ink.c(0.22), 2.2f)
        } finally {
            c.canvas.restore()
            c.blurSigma = blurSigma
            c.blend = blend
        }
        // Drawn after the restore, so this sill between 18% and 82% of the width is not clipped by
        // the oval.
        p.brush(c, listOf(pt(gate.minX + gate.width * 0.18f, gate.maxY - 1.4f), pt(gate.midX, gate.maxY - 1.2f), pt(gate.minX + gate.width * 0.82f, gate.maxY - 1.4f)),
            2.6f, 2.6f, wood.c(0.92), 0.2f)

        val clothX = sleep.minX + layout.x(0.030f)
        // A 7-unit cord from 2 to 9 units below the sleeping wing's top, with the skirt hanging
        // from its end.
        p.handLine(c, pt(clothX, sleep.minY + 2f), pt(clothX, sleep.minY + 9f), 0.9f, pal.ink.c(0.7), 420, 0.2f)
        // The skirt is 11 by 14 units, centred on the cord.
        val skirt = cgRect(clothX - 5.5f, sleep.minY + 9f, 11f, 14f)
        val skirtInk = InkRGB("C8553F").mix(InkRGB("8A3A2C"), pal.night * 0.5)
        c.fill(inkRectEllipse(skirt.minX, skirt.minY, skirt.width, skirt.height), inkLinear(
            listOf(skirtInk.mix(InkRGB("F0A070"), 0.25).c(0.96), skirtInk.c(0.98)),
            pt(skirt.minX, skirt.minY), pt(skirt.maxX, skirt.maxY),
        ))
        c.stroke(inkRectEllipse(skirt.minX, skirt.minY, skirt.width, skirt.height), pal.ink.c(0.5), 0.6f)
        // Two hem lines at 38% and 62% of the skirt's height, each inset 2 units from the sides.
        listOf(0.38f, 0.62f).forEach { t ->
            val hem = Path().apply {
                moveTo(skirt.minX + 2f, skirt.minY + skirt.height * t)
                lineTo(skirt.maxX - 2f, skirt.minY + skirt.height * t)
            }
            c.stroke(hem, pal.ink.c(0.22), 0.4f)
        }
        p.brush(c, listOf(pt(clothX - 3.2f, skirt.minY - 0.6f), pt(clothX, skirt.minY - 1.2f), pt(clothX + 3.2f, skirt.minY - 0.6f)),
            2.0f, 2.0f, pal.ink.c(0.78))
        p.brush(c, listOf(pt(clothX, skirt.maxY), pt(clothX + 0.5f, skirt.maxY + 2f), pt(clothX, skirt.maxY + 4.5f)),
            1.6f, 0.6f, skirtInk.c(0.95))

        // Stepping stones curving from the entryway towards the living room.
        val stepInk = pal.paper.mix(pal.ink, 0.1)
        repeat(4) { i ->
            val t = i / 3f
            val sx = gate.midX - (gate.midX - living.midX) * t
            // The stones sit 0.04 layout units below the ground line.
            val base = y + layout.y(0.04f)
            // t takes the values 0, 1/3, 2/3 and 1. The end stones have sin 0 and sit on base; the
            // middle two have sin ≈ 0.866, so they sit about 0.022 lower, bowing the path toward
            // the viewer.
            val sy = sin(t * PI.toFloat()) * layout.y(0.025f) + base
            val stone = cgRect(sx - 7f, sy - 2.5f, 14f, 5f)
            c.fill(inkRectEllipse(stone.minX, stone.minY, stone.width, stone.height), stepInk.c(0.92))
            c.stroke(inkRectEllipse(stone.minX, stone.minY, stone.width, stone.height), pal.ink.c(0.3), 0.5f)
            p.brush(c, listOf(pt(sx - 3f, sy - 0.6f), pt(sx, sy - 1f), pt(sx + 2.5f, sy - 0.4f)),
                0.3f, 0.6f, white(0.35))
        }
    }

    /**
     * Draws the trunk, bark marks and branches, then either seasonal foliage or, in winter, bare
     * twigs and snow clumps.
     */
    fun tree(c: InkCtx) {
        // trunkL is the trunk's base and trunkR its top; the middle point at x(0.945) bends the
        // trunk.
        val trunkL = pt(layout.x(0.935f), layout.y(0.575f))
        val trunkR = pt(layout.x(0.920f), layout.y(0.450f))
        // At night the bark is blended toward a pale grey, with weight up to 0.6.
        val bark = InkRGB("5E4A3A").mix(InkRGB("B8AEA0"), 0.6 * pal.night)

        p.brush(c, listOf(trunkL, pt(layout.x(0.945f), layout.y(0.510f)), trunkR), 5.6f, 2.4f, bark.c(0.92), 0.12f)
        repeat(5) { i ->
            val t = i * 0.18f + 0.12f
            val x = trunkL.x + (trunkR.x - trunkL.x) * t + (if (i % 2 == 0) -1 else 1) * 0.9f
            val y = trunkL.y + (trunkR.y - trunkL.y) * t
            p.brush(c, listOf(pt(x, y), pt(x + 0.3f, y - 4f)), 0.3f, 0.8f, pal.ink.c(0.3))
        }
        // Three branches: one from partway up the trunk, and two from its top.
        listOf(
            Triple(pt(layout.x(0.925f), layout.y(0.490f)), pt(layout.x(0.890f), layout.y(0.485f)), pt(layout.x(0.855f), layout.y(0.450f))),
            Triple(trunkR, pt(layout.x(0.935f), layout.y(0.420f)), pt(layout.x(0.960f), layout.y(0.400f))),
            Triple(trunkR, pt(layout.x(0.910f), layout.y(0.410f)), pt(layout.x(0.885f), layout.y(0.395f))),
        ).forEach { (a, b, tip) ->
            p.brush(c, listOf(a, b, tip), 2.8f, 0.8f, bark.c(0.9))
        }

        // Each entry is an x centre, a y centre and a radius in layout fractions; the radius is
        // scaled by layout.x for both axes, so the blobs stay near round.
        val blobs = listOf(
            Triple(0.895f, 0.415f, 0.062f), Triple(0.945f, 0.400f, 0.052f),
            Triple(0.870f, 0.455f, 0.045f), Triple(0.925f, 0.455f, 0.050f),
        )
        val foliage = when (season) {
            BiographySceneModel.Season.Spring -> InkRGB("EBB2BC")
            BiographySceneModel.Season.Summer -> pal.green
            BiographySceneModel.Season.Autumn -> InkRGB("D2603F").mix(InkRGB("E0A858"), 0.5)
            BiographySceneModel.Season.Winter -> null
        }
        // Null in winter, which selects the bare branch. Otherwise night darkens the colour with
        // weight up to 0.45.
        val leafColor = foliage?.mix(InkRGB("1C2236"), night * 0.45)
        if (leafColor != null) {
            // Per blob: a base ellipse, a darker shade shifted down and right, a lighter highlight
            // shifted up and left, then a faint outline.
            blobs.forEach { (bx, by, r) ->
                val radius = layout.x(r)
                val center = pt(layout.x(bx), layout.y(by))
                c.fill(p.ellipse(center, radius, radius * 0.88f), leafColor.c(0.52))
                c.fill(p.ellipse(pt(center.x + radius * 0.10f, center.y + radius * 0.22f), radius * 0.74f, radius * 0.50f),
                    leafColor.mix(pal.ink, 0.3).c(0.28))
                c.fill(p.ellipse(pt(center.x - radius * 0.14f, center.y - radius * 0.20f), radius * 0.62f, radius * 0.50f),
                    leafColor.mix(pal.paper, 0.45).c(0.5))
                c.stroke(p.ellipse(center, radius, radius * 0.88f), pal.ink.c(0.14), 0.5f)
            }
            val leaf = leafColor.mix(pal.ink, 0.45)
            repeat(18) { i ->
                val b = blobs[(p.fixed(i, 71) * 3.99f).toInt()]
                val radius = layout.x(b.third)
                // With p.fixed values from 0 to 1, leaves spread up to ±0.8 radius horizontally
                // and ±0.7 vertically around the chosen blob's centre.
                val point = pt(
                    layout.x(b.first) + (p.fixed(i, 72) - 0.5f) * radius * 1.6f,
                    layout.y(b.second) + (p.fixed(i, 73) - 0.5f) * radius * 1.4f,
                )
                // In spring, indices 0, 3, 6, 9, 12 and 15 become blossoms, six in all, and the
                // other twelve stay leaves.
                if (season == BiographySceneModel.Season.Spring && i % 3 == 0) {
                    p.blossom(c, point, 2.3f, InkRGB("EDA5AE"))
                } else {
                    // The angle is 2π times a p.fixed value, so a value of 0.25 turns the leaf by
                    // π/2.
                    p.leaf(c, point, 2 * (p.fixed(i, 74) * PI.toFloat()), 3.6f, 1.6f, leaf.c(0.5))
                }
            }
        } else {
            // Seven twigs start at the branch tips and the trunk top; each is bent by nudging its
            // midpoint 1 unit to the right.
            listOf(
                pt(layout.x(0.855f), layout.y(0.450f)) to pt(layout.x(0.840f), layout.y(0.420f)),
                pt(layout.x(0.855f), layout.y(0.450f)) to pt(layout.x(0.865f), layout.y(0.415f)),
                pt(layout.x(0.960f), layout.y(0.400f)) to pt(layout.x(0.975f), layout.y(0.375f)),
                pt(layout.x(0.960f), layout.y(0.400f)) to pt(layout.x(0.985f), layout.y(0.400f)),
                pt(layout.x(0.885f), layout.y(0.395f)) to pt(layout.x(0.870f), layout.y(0.370f)),
                pt(layout.x(0.885f), layout.y(0.395f)) to pt(layout.x(0.900f), layout.y(0.368f)),
                pt(layout.x(0.920f), layout.y(0.450f)) to pt(layout.x(0.925f), layout.y(0.385f)),
            ).forEach { (a, b) -> p.brush(c, listOf(a, pt((a.x + b.x) / 2f + 1f, (a.y + b.y) / 2f), b), 1.4f, 0.3f, bark.c(0.85)) }
            // Ten snow clumps placed by p.fixed values inside the box from x(0.85) to x(0.97) and
            // from y(0.39) to y(0.48).
            repeat(10) { i ->
                val point = pt(
                    layout.x(0.85f) + p.fixed(i, 75) * layout.x(0.12f),
                    layout.y(0.390f) + p.fixed(i, 76) * layout.y(0.090f),
                )
                c.fill(inkRectEllipse(point.x, point.y, 2.6f, 2.2f), white(0.9))
                c.stroke(inkRectEllipse(point.x, point.y, 2.6f, 2.2f), InkRGB("8FA0B6").c(0.45), 0.4f)
            }
        }
    }

}

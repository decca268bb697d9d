/*
 * Builds each animation frame from plain math on the frame values and the elapsed time t, with no
 * state kept between calls. draw paints the room first, then the tap ring, mood background, egg or
 * pet, overlays, mood foreground and the dog's butterfly or the cat's toy, so each later call
 * covers the earlier ones. drawPet stacks context copies (shadow, then a body transform, then a
 * hip rotation) and paints far legs, tail, body, near legs, collar and head in that order to get
 * the depth right. headTopY is shared by the overlay and mood-foreground code so hearts, Zs, notes
 * and the rain cloud follow the pet's pose. Periodic motion comes from sin and from `% 1.0` phases
 * of t.
 */
package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Procedural pet artwork: room, pet (dog, cat, bear or egg), head, mood
 * effects and overlays, drawn onto a [PetCtx].
 *
 * The pet stands on [groundY]; `-y` is up. Bodies are drawn at [petScale].
 */
object MindTracePetArt {
    /** Ground line distance above the stage bottom edge. */
    const val groundInset: Double = 56.0

    /** Pet scale. */
    const val petScale: Double = 1.32

    const val portraitExtent: Double = 50.0

    /** Stage height. */
    const val stageHeight: Double = 250.0

    /** Default top inset for the room decorations. */
    const val topInset: Double = 42.0

    /**
     * For a 250-high stage (stageHeight) the ground is at y = 194; pet, egg, overlay and weather
     * positions are all measured from it.
     */
    internal fun groundY(size: PSize): Double = size.height - groundInset

    /**
     * Estimates the head top from the body's vertical radius rather than from the drawn head: 70
     * for the egg, otherwise 66 minus 22 × lie and 6 × sit, scaled by petScale and raised by lift.
     * Example: height 250, standing, no lift gives 194 − 66 × 1.32 = 106.88.
     */
    internal fun headTopY(
        size: PSize,
        frame: MindTracePetFrame,
        kind: MindTracePetKind,
    ): Double {
        val bodyRy = if (kind == MindTracePetKind.egg) 70.0 else 66 - frame.lie * 22 - frame.sit * 6
        return groundY(size) - frame.lift - bodyRy * petScale
    }

    /** Point a pet notices, or null. */
    internal fun lookTarget(
        kind: MindTracePetKind,
        t: Double,
        size: PSize,
    ): Pt? =
        when (kind) {
            // The point uses the same formulas as the drawn butterfly and toy, but it is returned
            // whatever the mood, ambient or sleep state; draw applies its own conditions before
            // painting them.
            MindTracePetKind.dog -> butterfly(t, size)
            MindTracePetKind.cat -> catToy(t, size)
            else -> null
        }

    /** Top color of the room's sky. */
    fun inkSkyTop(
        ambient: MindTracePetAmbient,
        date: LocalDate = MindTracePetRoom.dateProvider(),
    ): Color = MindTracePetRoom.inkSkyTop(ambient, date)

    // ── main draw ─────────────────────────────────────────────────────────

    /**
     * Renders one frame: room, mood background, pet, overlays and mood
     * foreground. [react] drives the tap reaction; [call] draws the tap ring.
     */
    internal fun draw(
        ctx: PetCtx,
        size: PSize,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        ambient: MindTracePetAmbient,
        frame: MindTracePetFrame,
        react: Double,
        call: PetCallState?,
        decoTop: Double = topInset,
        skyTop: Color? = null,
        room: RoomLayer = RoomLayer.all,
    ) {
        val groundY = groundY(size)
        // Only real pets can be low here; the egg never counts as low for the room's weather.
        val low = mood == MindTracePetMood.low && kind != MindTracePetKind.egg
        val reacting = react < 2.2
        // 1 means no rain, 0 means full rain. A resting low pet gets 0. During a tap reaction on a
        // low pet it eases up over the first 0.5 and back down between 1.6 and 2.2. Example: react
        // 0.25 gives smooth(0.5) = 0.5; react 1.0 gives 1; react 1.9 gives 1 − smooth(0.5) = 0.5;
        // at 2.2 the formula reaches 0, matching the resting value, so there is no jump.
        val weatherStop =
            when {
                !low -> 1.0
                reacting -> smooth(min(react / 0.5, 1.0)) * (1 - smooth(max(0.0, (react - 1.6) / 0.6)))
                else -> 0.0
            }
        // The room goes down first; every later call paints over it in call order, so reordering
        // the calls changes what covers what.
        MindTracePetRoom.drawRoom(
            ctx, size, kind, mood, ambient, frame.t, weatherStop, decoTop, skyTop, room,
        )

        // Tap feedback: an expanding ring, above the room and below the pet.
        if (call != null && call.age < 0.8) {
            // f runs from 0 to 1 over the ring's 0.8 lifetime. The ellipse stays centered on
            // (call.x, call.y) while it grows from 10 × 5 to 38 × 19, and its opacity falls from
            // 0.5 to 0.
            val f = call.age / 0.8
            ctx.stroke(
                ellipseIn(call.x - 5 - 14 * f, call.y - 2.5 - 7 * f, 10 + 28 * f, 5 + 14 * f),
                hex("B8402F").opacity((1 - f) * 0.5),
                1.4,
            )
        }

        // For the egg the mood layers receive 0, which in their low-mood branches means full tint
        // and a fully opaque cloud. drawRoom above received weatherStop, which is 1 for the egg.
        val petWeather = if (kind == MindTracePetKind.egg) 0.0 else weatherStop
        drawMoodBack(ctx, size, mood, ambient, frame.t, petWeather)

        // drawEgg centers the egg on the stage itself; real pets are placed at frame.x inside
        // drawPet.
        if (kind == MindTracePetKind.egg) {
            drawEgg(ctx, frame, mood, groundY, size)
        } else {
            drawPet(ctx, kind, mood, frame, groundY)
        }
        // Hearts, Zs and sparkles, then the stars, notes and cloud, are drawn after the body so
        // they sit on top of it.
        drawOverlay(ctx, size, kind, ambient, frame, react, groundY)
        drawMoodFront(ctx, size, kind, mood, ambient, frame, groundY, petWeather)

        // The dog's butterfly (daytime, awake, happy) and the cat's toy, over the pet.
        if (kind == MindTracePetKind.dog && ambient != MindTracePetAmbient.night && !frame.sleeping &&
            mood == MindTracePetMood.happy
        ) {
            // Painted after the mood foreground, so the butterfly passes over stars and notes.
            drawButterfly(ctx, frame.t, size)
        }
        // The toy shows in happy and calm moods, at any time of day and even while the cat sleeps.
        if (kind == MindTracePetKind.cat && mood != MindTracePetMood.low) {
            drawCatToyFront(ctx, frame.t, size)
        }
    }

    /**
     * The pet alone, without the room or the mood background.
     */
    internal fun drawCompanion(
        ctx: PetCtx,
        size: PSize,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        ambient: MindTracePetAmbient,
        frame: MindTracePetFrame,
        react: Double,
    ) {
        // Same value as groundY(size), computed inline.
        val groundY = size.height - groundInset
        val low = mood == MindTracePetMood.low && kind != MindTracePetKind.egg
        // Same curve as in draw. Here it only feeds drawMoodFront, because no room or mood
        // background is painted.
        val weatherStop =
            if (low && react < 2.2) {
                smooth(min(react / 0.5, 1.0)) * (1 - smooth(max(0.0, (react - 1.6) / 0.6)))
            } else if (low) {
                0.0
            } else {
                1.0
            }
        if (kind == MindTracePetKind.egg) {
            drawEgg(ctx, frame, mood, groundY, size)
        } else {
            drawPet(ctx, kind, mood, frame, groundY)
        }
        drawOverlay(ctx, size, kind, ambient, frame, react, groundY)
        // As in draw, the egg passes 0, so a low-mood egg still gets the full cloud.
        drawMoodFront(ctx, size, kind, mood, ambient, frame, groundY, if (kind != MindTracePetKind.egg) weatherStop else 0.0)
    }

    /** Head-only portrait of the pet, or the egg. */
    internal fun drawPortrait(
        ctx: PetCtx,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        blink: Boolean = false,
    ) {
        // The portrait is drawn about the context's origin, shifted 5 down; the caller positions
        // and scales it.
        val ctx = ctx.copy()
        ctx.translateBy(0.0, 5.0)
        // A low mood is shown as calm, so the portrait never gets sad eyes, brows, tears or a
        // frown.
        val m = if (mood == MindTracePetMood.low) MindTracePetMood.calm else mood
        if (kind == MindTracePetKind.egg) {
            // drawEggPortrait applies its own −5 shift on top of this +5.
            drawEggPortrait(ctx, blink)
            return
        }

        // With lookX −0.75, drawHead computes ex = −0.75 × 3.2 + 2.4 = 0, which centers the face
        // features. A true blink sets 1.0, above drawHead's 0.5 lid threshold.
        val frame = MindTracePetFrame().apply { lookX = -0.75; lookY = 0.0; this.blink = if (blink) 1.0 else 0.0 }
        // Only drawHead runs, so the portrait has ears, head and face but no body, legs, tail or
        // collar.
        drawHead(ctx, kind, m, kind.pal, PT_ZERO, frame)
    }

    /**
     * A smaller, head-sized variant of the egg: the same palette and radial fill, speckles and
     * highlight, plus the face placed at y 0 instead of −30.
     */
    private fun drawEggPortrait(
        ctx: PetCtx,
        blink: Boolean,
    ) {
        val p = MindTracePetKind.egg.pal
        val ctx = ctx.copy()
        ctx.translateBy(0.0, -5.0)
        // The uneven scale squashes the shell to 86% of its height.
        ctx.scaleBy(1.02, 0.86)
        // A closed egg outline about 48 wide, with its top at y = −26 and its bottom near y = 24.
        val shell =
            PPath().apply {
                move(P(0, -26))
                curve(P(24, -2), P(14, -26), P(24, -14))
                curve(P(0, 24), P(24, 12), P(13, 24))
                curve(P(-24, -2), P(-13, 24), P(-24, 12))
                curve(P(0, -26), P(-24, -14), P(-14, -26))
            }
        // The radial gradient's inner circle sits up and to the left at (−8, −14), so the shell
        // reads as lit from there.
        ctx.fill(
            shell,
            Shading.radial(
                listOf(p.top, p.body, hex("E9D5AE")),
                P(-8, -14),
                2.0,
                40.0,
            ),
        )
        ctx.stroke(shell, petLine, PStroke(1.3, PCap.butt, PJoin.round))
        // Speckles are painted inside a layer clipped to the shell, so any that overhang the
        // outline are cut off.
        ctx.drawLayer {
            clip(shell)
            listOf(
                Triple(-12.0, 8.0, 3.0),
                Triple(12.0, 12.0, 2.6),
                Triple(15.0, -12.0, 2.2),
                Triple(-15.0, -10.0, 2.0),
                Triple(3.0, 17.0, 2.2),
            ).forEach { (x, y, r) -> fill(E(x, y, r, r * 0.8), p.dark.opacity(0.3)) }
        }
        ctx.stroke(
            PPath().apply {
                move(P(-14, -14))
                quad(P(-8, -22), P(-15, -19))
            },
            Color.White.opacity(0.85),
            PStroke(2.6, PCap.round),
        )
        // side mirrors each eye and cheek: eyes at x = ±8.5, blush at ±14.6.
        listOf(-1.0, 1.0).forEach { side ->
            if (blink) {
                ctx.stroke(
                    PPath().apply {
                        move(P(8.5 * side - 3.2, 0))
                        line(P(8.5 * side + 3.2, 0))
                    },
                    petInk.opacity(0.9),
                    PStroke(1.7, PCap.round),
                )
            } else {
                // An open eye is a 3.1 × 4.1 ellipse with a small offset white catchlight.
                ctx.fill(E(side * 8.5, 0.0, 3.1, 4.1), petInk)
                ctx.fill(E(side * 8.5 - 0.9, -1.4, 1.2, 1.3), Color.White)
            }
            ctx.fill(E(side * 14.6, 7.0, 4.2, 2.8), petBlush.opacity(0.55))
        }
        // The mouth is a small curve below the eyes, drawn whether blinking or not.
        ctx.stroke(
            PPath().apply {
                move(P(-3, 7))
                quad(P(3, 7), P(0, 10.4))
            },
            petInk.opacity(0.75),
            PStroke(1.2, PCap.round),
        )
    }

    // ── idle-walk render helpers ──────────────────────────────────────────

    internal fun smooth(u: Double): Double {
        // Clamps u to [0, 1] and returns 3c² − 2c³, which eases in and out with zero slope at both
        // ends. Example: u = 0.25 gives 0.0625 × 2.5 = 0.15625; u = −1 gives 0; u = 2 gives 1.
        val c = max(0.0, min(1.0, u))
        return c * c * (3 - 2 * c)
    }

    /**
     * No clamping: u outside [0, 1] extrapolates beyond a or b.
     */
    internal fun lerp(
        a: Double,
        b: Double,
        u: Double,
    ): Double = a + (b - a) * u

    /** This point rotated by [a] about [pivot]. */
    private fun Pt.rotated(
        pivot: Pt,
        a: Double,
    ): Pt {
        // Standard 2D rotation of the offset from pivot. Example: (1, 0) rotated about the origin
        // by π/2 gives (0, 1).
        val dx = x - pivot.x
        val dy = y - pivot.y
        return Pt(pivot.x + cos(a) * dx - sin(a) * dy, pivot.y + dx * sin(a) + dy * cos(a))
    }

    /** Paw position at the current walk phase; the swing scales with
     * [MindTracePetFrame.amp], sitting pulls back paws forward. */
    private fun MindTracePetFrame.footPos(
        lie: Double,
        sit: Double,
        hipX: Double,
        phase: Double,
        front: Boolean,
    ): Pt {
        // v is this paw's stride angle. Callers pass phase 0 or PI, so the two paws of a pair
        // swing in opposite directions.
        val v = walkPhase + phase
        // Front paws swing ±9 × amp about hipX and shift 13 forward when lying. Hind paws blend
        // from the same swing toward a fixed hipX + 12 as sit goes from 0 to 1, and shift 8
        // forward when lying.
        val fx =
            if (front) {
                hipX + sin(v) * amp * 9 + lie * 13
            } else {
                lerp(
                    hipX + sin(v) * amp * 9,
                    hipX + 12,
                    sit,
                ) + lie * 8
            }
        // A paw lifts only while cos(v) is positive, so each paw stays on the ground for half the
        // stride. Example with amp 1: v = 0 gives −8.4; v = π or ±π/2 gives the resting −3.4.
        val fy = -3.4 - max(0.0, cos(v)) * amp * 5
        return Pt(fx, fy)
    }

    /** Ellipse path by center and radii. */
    internal fun E(
        cx: Double,
        cy: Double,
        rx: Double,
        ry: Double,
    ): PPath =
        ellipseIn(
            cx - rx,
            cy - ry,
            rx * 2,
            ry * 2,
        )

    // ── pet body ──────────────────────────────────────────────────────────

    internal fun vgrad(
        a: Color,
        b: Color,
        y0: Double,
        y1: Double,
    ): Shading = Shading.linear(listOf(a, b), P(0, y0), P(0, y1))

    /** Fills [p]; with [volume], shapes larger than 7×7 also get a soft rim
     * shade, a darker lower side and a top highlight. Then outlines it. */
    internal fun shape(
        c: PetCtx,
        p: PPath,
        fill: Shading,
        line: Color,
        lw: Double = 1.1,
        volume: Boolean = true,
    ) {
        // The base fill goes on c. The three volume passes below go through a copy clipped to p,
        // so they cannot paint outside the shape.
        c.fill(p, fill)
        // The bounding box sizes every volume effect, so shading scales with the shape.
        val b = p.boundingRect
        // Shapes 7 wide or 7 tall or smaller get only fill and outline. Example: a collar tag of
        // radius 3.2 is 6.4 across and stays flat.
        if (volume && b.width > 7.0 && b.height > 7.0) {
            val ctx = c.copy()
            ctx.clip(p)
            // Rim shade: a stroke along the clipped outline, so only its inner half shows. Its
            // width is 30% of the height, capped at 5.
            ctx.stroke(
                p,
                hex("6B4A32").opacity(0.17),
                PStroke(min(5.0, b.height * 0.3), PCap.butt, PJoin.round),
            )
            // Lower-side shade: a diagonal gradient over the bounds (inset by −3, so slightly
            // larger). It is clear up to 45% of the way and darkens toward the lower-right corner.
            ctx.fill(
                rectPath(b.insetBy(-3.0, -3.0)),
                Shading.linear(
                    listOf(hex("4A3A30").opacity(0.0), hex("4A3A30").opacity(0.14)),
                    P(b.minX + b.width * 0.3, b.minY + b.height * 0.2),
                    P(b.maxX, b.maxY),
                    listOf(0.45, 1.0),
                ),
            )
            // The highlight is centered 36% across and 30% down the bounds, and fades out
            // radially.
            val hc = P(b.minX + b.width * 0.36, b.minY + b.height * 0.3)
            ctx.fill(
                E(hc.x, hc.y, b.width * 0.3, b.height * 0.24),
                Shading.radial(
                    listOf(hex("FFF8EC").opacity(0.34), hex("FFF8EC").opacity(0.0)),
                    hc,
                    0.0,
                    max(b.width, b.height) * 0.3,
                ),
            )
        }
        // The outline width is at least 1.1 × 1.05 ≈ 1.16, even when lw is smaller (the noses pass
        // 0.5 or 0.6).
        c.stroke(p, line, PStroke(max(lw, 1.1) * 1.05, PCap.round, PJoin.round))
    }

    /** Butterfly position for the dog, drifting across the stage. */
    internal fun butterfly(
        t: Double,
        size: PSize,
    ): Pt =
        Pt(
            size.width * (sin(0.37 * t) * 0.36 + 0.5),
            groundY(size) - 86 + 30 * sin(0.61 * t + 1) + 5 * sin(t * 2.9),
        )

    /**
     * Draws two wing pairs and a body at the same point butterfly() returns, so the dog's gaze
     * target and the drawn butterfly match.
     */
    private fun drawButterfly(
        ctx: PetCtx,
        t: Double,
        size: PSize,
    ) {
        val p = butterfly(t, size)
        // abs(sin(16t)) gives a 0..1 flap. hw and wh keep the wings at least 35% and 30% open, so
        // they never collapse to a line.
        val flap = abs(sin(16 * t))
        val b = ctx.copy()
        b.translateBy(p.x, p.y)
        // A slow tilt of up to ±0.2 rad, in step with the horizontal drift.
        b.rotate(sin(t * 0.37) * 0.2)
        // s = −1 and 1 mirror each wing pair across the body.
        for (s in listOf(-1.0, 1.0)) {
            val hw = 0.65 * flap + 0.35
            val wh = 0.7 * flap + 0.3
            b.fill(E(3.4 * s * hw, -2.2, wh * 3.6, 3.4), hex("F2A6B4").opacity(0.95))
            b.fill(E(s * 2.8 * hw, 2.0, wh * 2.6, 2.6), hex("F7C9A0").opacity(0.95))
        }
        b.fill(E(0.0, 0.0, 0.9, 3.4), hex("5B4B6B"))
    }

    /** Cat toy swinging on a cord from a point above the ground. */
    internal fun catToy(
        t: Double,
        size: PSize,
    ): Pt {
        // A pendulum: the angle swings ±0.32 rad on a 112-long cord hung 204 above the ground at
        // 66% of the width. At angle 0 the toy hangs 92 above the ground.
        val a = sin(t * 1.5) * 0.32
        val an = Pt(size.width * 0.66, groundY(size) - 204)
        val len = 112.0
        return Pt(an.x + sin(a) * len, an.y + cos(a) * len)
    }

    /**
     * Draws the cord, ball and leaf, placing the toy at catToy(t, size).
     */
    private fun drawCatToyFront(
        ctx: PetCtx,
        t: Double,
        size: PSize,
    ) {
        // These anchor constants repeat catToy's; if they differ, the cord will not meet the toy.
        val anchor = Pt(size.width * 0.66, groundY(size) - 204)
        val toy = catToy(t, size)
        val cord = hex("8F7A58")
        // The cord fades from transparent at the anchor to 0.75 opacity at the toy.
        ctx.stroke(
            PPath().apply { move(anchor); line(toy) },
            Shading.linear(listOf(cord.opacity(0.0), cord.opacity(0.75)), anchor, toy),
            0.9,
        )
        // The ball's center sits 4 below the pendulum point, with a radial highlight up and to the
        // left.
        ctx.fill(
            E(toy.x, toy.y + 4, 5.5, 5.5),
            Shading.radial(
                listOf(hex("F7C9D0"), hex("E58C98")),
                P(toy.x - 1.5, toy.y + 2),
                1.0,
                8.0,
            ),
        )
        // The leaf hangs 8 below the toy point and turns with the same sin(1.5t) as the swing.
        val leaf = ctx.copy()
        leaf.translateBy(toy.x, toy.y + 8)
        leaf.rotate(sin(t * 1.5) * 0.3)
        leaf.fill(
            PPath().apply {
                move(PT_ZERO)
                quad(P(0, 14), P(6, 6))
                quad(PT_ZERO, P(-6, 6))
            },
            hex("9FCBA9").opacity(0.95),
        )
    }

    /**
     * Paints one non-egg pet standing on gY at f.x. Pose values (lie, sit, squash, droop, lift,
     * facing, walk and paw phases) shape it, and the call order sets which part covers which.
     */
    private fun drawPet(
        ctx: PetCtx,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        f: MindTracePetFrame,
        gY: Double,
    ) {
        val pal = kind.pal
        val t = f.t
        val lie = f.lie
        val sit = f.sit
        val fc = f.facing
        val squashK = f.squash
        val droopK = f.droop
        // Shadow scale: lift 0 gives 1, lift 15 gives 0.75, and any lift of 27 or more hits the
        // 0.55 floor.
        val sf = max(0.55, 1 - f.lift / 60)

        val furry = kind == MindTracePetKind.dog || kind == MindTracePetKind.cat
        // Only dogs and cats get the light lower half on their near legs.
        val acc: Color? = if (furry) pal.light else null

        // ground shadow, shrinking as the pet lifts
        val shadow = ctx.copy()
        // The shadow sits 3 × petScale toward the front, and the 0.2 vertical scale flattens the
        // circle into a ground ellipse.
        shadow.translateBy(f.x + 3 * fc * petScale, gY + 2.0)
        shadow.scaleBy(1.0, 0.2)
        // 52.8 at sf 1; the opacity also scales with sf, from 0.26 at the center.
        val sr = 40 * petScale * sf
        shadow.fill(
            E(0.0, 0.0, sr, sr),
            Shading.radial(
                listOf(
                    hex("3A2E2A").opacity(sf * 0.26),
                    hex("3A2E2A").opacity(0.0),
                ),
                PT_ZERO,
                0.0,
                sr,
            ),
        )

        // whole body: lift raises it, squash and droop deform it
        val g = ctx.copy()
        // The body origin is the ground point under f.x, raised by lift.
        g.translateBy(f.x, gY - f.lift)
        // facing is in the x scale, so a negative facing mirrors the whole body. Squash widens by
        // 5% and flattens by 7%, droop by 3% and 6%. Example: squash 1 gives x 1.05 × 1.32 = 1.386
        // and y 0.93 × 1.32 = 1.2276.
        g.scaleBy(
            fc * petScale * (1 + squashK * 0.05 + droopK * 0.03),
            (1 - squashK * 0.07 - droopK * 0.06) * petScale,
        )
        // Sleeping breathes slowly at 1.2 with full amplitude. Awake, the rate drops and the
        // amplitude grows with droop: droop 0 gives rate 1.9 and amplitude 0.6; droop 1 gives 1.2
        // and 1.1.
        val breathe = sin(if (f.sleeping) 1.2 * t else (1.9 - droopK * 0.7) * t) *
            (if (f.sleeping) 1.0 else 0.6 + droopK * 0.5)
        // Pivot for the sitting rotation. Leg hips, the tail base and the head center are all
        // rotated about it, so they stay attached to the body.
        val hip = P(-24, -8)
        // sitting rotates the body about the hip
        val bodyA = -sit * 0.62
        // Body center y: −27 standing, −14.5 fully lying.
        val bcy = -27 + lie * 12.5
        // Head bob from 0 to −1.8 × amp, peaking twice per stride.
        val walkBob = -abs(sin(f.walkPhase)) * 1.8 * f.amp

        val legCol = pal.dark.opacity(0.85)
        // Shared y of the near and far hip points before rotation.
        val rearLimbY = bcy + 4

        // far legs, behind the body
        val rLegHip = P(9, rearLimbY).rotated(hip, bodyA)
        // The far legs use a darker, translucent color with no light half, and are drawn before
        // the body so it hides their tops.
        drawLeg(
            g,
            pal,
            rLegHip,
            f.footPos(lie, sit, rLegHip.x, PI, true),
            8.0,
            legCol,
            null,
        )

        // The far front leg uses phase PI and the far hind leg 0; the near legs take the opposite
        // phases, so diagonal pairs move together.
        val lLegHip = P(-11, rearLimbY).rotated(hip, bodyA)
        drawLeg(
            g,
            pal,
            lLegHip,
            f.footPos(lie, sit, lLegHip.x, 0.0, false),
            8.0,
            legCol,
            null,
        )

        // tail, anchored behind the hips
        drawTail(g, kind, pal, P(-27, bcy - 2).rotated(hip, bodyA), f)

        // body (rotated about the hip, breathing)
        val ctx2 = g.copy()
        // Translate, rotate, translate back: ctx2 turns by bodyA about the hip instead of about
        // the origin.
        ctx2.translateBy(hip.x, hip.y)
        ctx2.rotate(bodyA)
        ctx2.translateBy(-hip.x, -hip.y)

        // Body radii: 30 × 17.5 standing, 33 × 14.5 lying. Breathing adds ±0.5 to the height.
        val brx = 30 + lie * 3
        val bry = 17.5 - lie * 3 + breathe * 0.5
        val bodyPath = E(0.0, bcy, brx, bry)
        // The vertical gradient runs from the body's top edge to its bottom edge.
        shape(ctx2, bodyPath, vgrad(pal.top, pal.body, bcy - bry, bcy + bry), pal.line, 1.2)

        // fur markings: dog patches, cat stripes + belly, bear belly
        ctx2.drawLayer {
            // The markings layer is clipped to the body ellipse, so patches and stripes may
            // overhang its outline.
            clip(bodyPath)
            when (kind) {
                MindTracePetKind.dog -> {
                    fill(E(2.0, bcy + 12, 25.0, 10.0), pal.light)
                    fill(E(25.0, bcy + 3, 9.0, 13.0), pal.light)
                }
                MindTracePetKind.cat -> {
                    // Four short curved stripes hang from the top edge of the body, at x = −18,
                    // −9, 0 and 9.
                    listOf(-18.0, -9.0, 0.0, 9.0).forEach { sx ->
                        val top = bcy - bry
                        stroke(
                            PPath().apply {
                                move(P(sx, top - 1))
                                quad(P(1.5 + sx, 8.5 + top), P(sx - 2, top + 4))
                            },
                            pal.dark.opacity(0.75),
                            PStroke(3.0, PCap.round),
                        )
                    }
                    fill(E(24.0, bcy + 4, 8.5, 12.0), pal.light)
                    fill(E(2.0, bcy + 13, 24.0, 8.0), pal.light.opacity(0.85))
                }
                MindTracePetKind.bear -> {
                    fill(E(4.0, bcy + 7, 20.0, 12.0), pal.light)
                }
                MindTracePetKind.egg -> {}
            }
            // soft shine
            stroke(
                PPath().apply {
                    // The shine curve follows the body's top edge, 3 below it.
                    move(P(-18, 3 + (bcy - bry)))
                    quad(P(10, 2.4 + (bcy - bry)), P(-4, bcy - bry - 0.5))
                },
                Color.White.opacity(0.4),
                PStroke(2.2, PCap.round),
            )
        }

        // ── rear haunch ──
        val hbCy = bcy + 2
        val hbRx = 13.0
        val hbRy = 12.5 - lie * 2
        // The haunch overlaps the body's back end and is drawn on ctx2 after the markings, so it
        // covers them there.
        val haunch = E(-17.0, hbCy, hbRx, hbRy)
        shape(ctx2, haunch, vgrad(pal.top, pal.body, hbCy - 12, hbCy + 12), pal.line, 1.1)

        // The cat alone gets one stripe across the haunch.
        if (kind == MindTracePetKind.cat) {
            ctx2.stroke(
                PPath().apply {
                    move(P(-26, hbCy - 2))
                    line(P(-20, hbCy + 1))
                },
                pal.dark.opacity(0.7),
                PStroke(2.2, PCap.round),
            )
        }

        // ── near hind leg ──
        val nearHip = P(-17, bcy + 8).rotated(hip, bodyA)
        // The near hind leg is wider (8.6) than the far legs, uses the body color, and takes phase
        // PI, opposite the far hind leg.
        drawLeg(g, pal, nearHip, f.footPos(lie, sit, nearHip.x, PI, false), 8.6, pal.body, acc)

        // near front leg hip and head center; the head dangles slightly while napping
        val fLegHip = P(19, rearLimbY).rotated(hip, bodyA)
        // While sleeping the head sways by up to ±0.6.
        val dangle = if (f.sleeping) sin(t * 1.2) * 0.6 else 0.0
        // Head center: (31, −43) standing, moving to (35, −22.5) fully lying. Droop pulls it back
        // 2.5 and down 7. It is rotated with the body so sitting carries the head along.
        val face = P(31 + lie * 4 - droopK * 2.5, -43 + 20.5 * lie + (walkBob + dangle) + droopK * 7)
            .rotated(hip, bodyA)
        // Up to lie 0.5 the near front leg is drawn under the collar and head. Past 0.5 it is
        // drawn after the head instead, so it lies over it.
        if (lie <= 0.5) nearFront(fLegHip, f, lie, pal, acc, sit, g)

        // The collar point is 3 behind and 14 below the head center, so the band sits under the
        // chin.
        drawCollar(g, kind, pal, P(face.x - 3 + 0 * lie, face.y + 14), t, f)

        drawHead(g, kind, mood, pal, face, f)

        // lying down, the front leg lies over the head
        if (lie > 0.5) nearFront(fLegHip, f, lie, pal, acc, sit, g)
    }

    // ── paw + tail ────────────────────────────────────────────────────────

    /** Leg from [hip] to [paw]: outline, fill, a soft offset shade and,
     * with [acc], a light lower half. */
    private fun drawLeg(
        g: PetCtx,
        pal: PetPal,
        hip: Pt,
        paw: Pt,
        width: Double,
        col: Color,
        acc: Color?,
    ) {
        // Stroked as a single straight segment from hip to paw with round caps, which round off
        // both the hip joint and the paw.
        val leg =
            PPath().apply {
                move(hip)
                line(paw)
            }
        // The outline stroke is 1.5 wider and goes first, so the fill stroke leaves a 0.75 edge on
        // each side.
        g.stroke(leg, pal.line, PStroke(width + 1.5, PCap.round))
        g.stroke(leg, col, PStroke(width, PCap.round))
        // shaded leg side
        val shade = g.copy()
        // The shade repeats the leg at 40% width, nudged by (0.2, 0.16) × width, so it falls on
        // one side.
        shade.translateBy(0.2 * width, 0.16 * width)
        shade.stroke(leg, hex("4A3A30").opacity(0.12), PStroke(0.4 * width, PCap.round))
        if (acc != null) {
            // The light part runs from the leg's midpoint to the paw at 0.98 width, so a sliver of
            // outline stays visible.
            g.stroke(
                PPath().apply {
                    move(Pt(paw.x + (hip.x - paw.x) * 0.5, paw.y + (hip.y - paw.y) * 0.5))
                    line(paw)
                },
                acc,
                PStroke(0.98 * width, PCap.round),
            )
        }
    }

    /** Near front leg: walks with the stride and rises toward the face by
     * [MindTracePetFrame.pawUp]. */
    private fun nearFront(
        anchor: Pt,
        f: MindTracePetFrame,
        lie: Double,
        pal: PetPal,
        acc: Color?,
        sit: Double,
        g: PetCtx,
    ) {
        // The walking paw position, with phase 0.
        val foot = f.footPos(lie, sit, anchor.x, 0.0, true)
        // The raised paw is held 15 ahead of the anchor at y −27, bobbing ±4.5 with pawPhase.
        val raised = Pt(anchor.x + 15, -27 + sin(f.pawPhase) * 4.5 - 0 * lie)
        // pawUp 0 leaves the paw walking, 1 holds it raised, and values between blend linearly.
        val paw =
            Pt(
                lerp(foot.x, raised.x, f.pawUp),
                lerp(foot.y, raised.y, f.pawUp),
            )
        drawLeg(g, pal, anchor, paw, 8.6, pal.body, acc)
    }

    /**
     * Draws the kind's tail at base, turned by the wag plus a lean from lying and droop; the bear
     * gets a round dot and the egg nothing.
     */
    private fun drawTail(
        g: PetCtx,
        kind: MindTracePetKind,
        pal: PetPal,
        base: Pt,
        f: MindTracePetFrame,
    ) {
        val ctx = g.copy()
        ctx.translateBy(base.x, base.y)
        // The wag is ±tailAmp at tailSpeed. Lying adds 0.9 rad for the cat and 0.6 for the others,
        // and droop adds 0.75 or 0.85. Example: a fully lying cat with no droop at a zero wag
        // turns 0.9 rad.
        ctx.rotate(
            sin(f.t * f.tailSpeed) * f.tailAmp +
                (f.lie * (if (kind == MindTracePetKind.cat) 0.9 else 0.6) + f.droop * (if (kind == MindTracePetKind.cat) 0.75 else 0.85)),
        )
        when (kind) {
            MindTracePetKind.dog -> {
                val tail =
                    PPath().apply {
                        move(PT_ZERO)
                        curve(P(14, -26), P(-26, -2), P(-24, -34))
                    }
                // outline, fill, light tip
                ctx.stroke(tail, pal.line, PStroke(13.0, PCap.round))
                ctx.stroke(tail, pal.body, PStroke(10.6, PCap.round))
                // The light tip covers the path span trimmed to 0.55..1.0, at about half the fill
                // width.
                ctx.stroke(tail.trimmed(0.55, 1.0), pal.light, PStroke(5.4, PCap.round))
            }
            MindTracePetKind.cat -> {
                val path =
                    PPath().apply {
                        move(PT_ZERO)
                        curve(P(-9, -46), P(-28, -4), P(-22, -30))
                        quad(P(1, -53), P(-3, -50))
                    }
                ctx.stroke(path, pal.line, PStroke(8.6, PCap.round))
                ctx.stroke(path, pal.body, PStroke(6.4, PCap.round))
                // Three dark bands along the cat tail, then a dark tip. Butt caps keep the band
                // ends square; the tip uses a round cap.
                listOf(0.28 to 0.36, 0.50 to 0.58, 0.72 to 0.80).forEach { (a, b) ->
                    ctx.stroke(
                        path.trimmed(a, b),
                        pal.dark.opacity(0.8),
                        PStroke(6.4, PCap.butt),
                    )
                }
                ctx.stroke(
                    path.trimmed(0.9, 1.0),
                    pal.dark.opacity(0.9),
                    PStroke(6.4, PCap.round),
                )
            }
            MindTracePetKind.bear -> {
                val tailDot = E(-1.0, -2.0, 6.0, 6.0)
                // Both gradient stops are pal.light, so the bear's tail dot is one color with only
                // shape's volume shading.
                shape(ctx, tailDot, vgrad(pal.light, pal.light, -8.0, 4.0), pal.line, 1.1)
            }
            MindTracePetKind.egg -> {}
        }
    }

    /**
     * p is the collar point from drawPet. Each kind draws an outlined band as a curve sagging
     * below p, plus a tag or bell that swings.
     */
    private fun drawCollar(
        g: PetCtx,
        kind: MindTracePetKind,
        pal: PetPal,
        p: Pt,
        t: Double,
        f: MindTracePetFrame,
    ) {
        when (kind) {
            MindTracePetKind.dog -> {
                // collar band with a swinging tag
                val c = PPath().apply {
                    move(P(p.x - 14, p.y - 3))
                    quad(P(p.x + 14, p.y - 3), P(p.x, p.y + 7))
                }
                g.stroke(c, pal.line, PStroke(6.0, PCap.round))
                g.stroke(c, hex("C44A3A"), PStroke(4.0, PCap.round))
                // Tag sway is ±0.6 × (amp + 0.4): ±0.24 at rest and ±0.84 at full stride.
                val sway = sin(t * 3 + f.walkPhase) * 0.6 * (f.amp + 0.4)
                shape(g, E(p.x + sway, p.y + 6.5, 3.2, 3.2), vgrad(hex("FFE6A0"), hex("E8B55A"), p.y + 3, p.y + 10), pal.line, 0.8)
            }
            MindTracePetKind.cat -> {
                val c = PPath().apply {
                    move(P(p.x - 13, p.y - 3))
                    quad(P(p.x + 13, p.y - 3), P(p.x, p.y + 6))
                }
                g.stroke(c, pal.line, PStroke(5.4, PCap.round))
                g.stroke(c, hex("7FAE9A"), PStroke(3.6, PCap.round))
                val sway = sin(3.4 * t + f.walkPhase) * 0.7 * (f.amp + 0.3)
                val b = E(p.x + sway, p.y + 5.8, 3.4, 3.4)
                shape(g, b, vgrad(hex("FFE6A0"), hex("E8B55A"), p.y + 2, p.y + 9), pal.line, 0.8)
                // A short line across the bell, following its sway.
                g.stroke(PPath().apply { move(P(p.x + sway - 2, p.y + 5.8)); line(P(p.x + sway + 2, p.y + 5.8)) }, pal.line, 0.7)
            }
            MindTracePetKind.bear -> {
                val c = PPath().apply {
                    move(P(p.x - 15, p.y - 4))
                    quad(P(p.x + 15, p.y - 4), P(p.x, p.y + 8))
                }
                g.stroke(c, pal.line, PStroke(8.4, PCap.round))
                g.stroke(c, hex("EDBE5F"), PStroke(6.4, PCap.round))
                // The bear's tag is a trapezoid whose bottom edge shifts by up to ±0.8. Its top
                // stays fixed on the band.
                val wobble = sin(1.4 * t) * 0.8
                val tag = PPath().apply {
                    move(P(p.x + 7, p.y + 2))
                    line(P(p.x + 14, p.y + 2))
                    line(P(p.x + 15 + wobble, p.y + 14))
                    line(P(p.x + 8 + wobble, p.y + 14))
                    close()
                }
                shape(g, tag, Shading.color(hex("EDBE5F")), pal.line, 1.0)
                // Two lines across the tag, 6 and 10 below p, move with the wobble.
                listOf(6.0, 10.0).forEach { dy ->
                    g.stroke(PPath().apply { move(P(p.x + 8.4 + wobble, p.y + dy)); line(P(p.x + 14.6 + wobble, p.y + dy)) }, hex("C99A3C").opacity(0.8), 1.2)
                }
            }
            MindTracePetKind.egg -> {}
        }
    }

    /**
     * A closed heart made of four cubic curves. It starts and ends at the bottom point c.y + 0.95
     * × s and spans 2 × s in width. Example: s 4.4 gives a heart 8.8 wide.
     */
    private fun heart(
        c: Pt,
        s: Double,
    ): PPath =
        PPath().apply {
            move(P(c.x, c.y + s * 0.95))
            curve(
                P(c.x - s, c.y - s * 0.1),
                P(c.x - s * 0.6, c.y + s * 0.6),
                P(c.x - s, c.y + s * 0.3),
            )
            curve(
                P(c.x, c.y - s * 0.25),
                P(c.x - s, c.y - s * 0.75),
                P(c.x - s * 0.2, c.y - s * 0.75),
            )
            curve(
                P(c.x + s, c.y - s * 0.1),
                P(c.x + s * 0.2, c.y - s * 0.75),
                P(c.x + s, c.y - s * 0.75),
            )
            curve(
                P(c.x, c.y + s * 0.95),
                P(c.x + s, c.y + s * 0.3),
                P(c.x + s * 0.6, c.y + s * 0.6),
            )
            close()
        }

    // ── head ──────────────────────────────────────────────────────────────

    private fun drawHead(
        g: PetCtx,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        pal: PetPal,
        center: Pt,
        f: MindTracePetFrame,
    ) {
        val t = f.t
        val ctx = g.copy()
        ctx.translateBy(center.x, center.y)

        // head tilt: gaze, sleep, idle sway, droop and a happy nod
        val sleepTilt = if (f.sleeping) 0.3 * f.lie else 0.0
        // A small nod of up to ±0.06 rad, only in happy mood while awake.
        val happyNod = if (mood == MindTracePetMood.happy && !f.sleeping) sin(t * 3.4) * 0.06 else 0.0
        // Head tilt sums gaze (lookY 1 gives −0.12 rad), a sleeping lean of up to 0.3, an idle
        // sway that stops when lying, droop up to 0.16, and the nod.
        val ang = -f.lookY * 0.12 + sleepTilt + sin(t * 1.3) * 0.015 * (1 - f.lie) + f.droop * 0.16 + happyNod
        ctx.rotate(ang)

        // Every face feature is placed from (ex, ey). Gaze shifts them up to ±3.2 sideways about a
        // 2.4 offset and ±2.2 vertically, and lying lowers them 1.5.
        val ex = f.lookX * 3.2 + 2.4
        val ey = f.lookY * 2.2 + f.lie * 1.5
        // Smiling: when f.happy is over 0.5, or in happy mood while awake with f.happy not
        // negative.
        val sm = f.happy > 0.5 || (mood == MindTracePetMood.happy && !f.sleeping && f.happy >= 0)
        // Sad only when the mood is low, the pet is awake and f.happy is below 0.5, so a strong
        // happy reaction hides the sad face.
        val sad = mood == MindTracePetMood.low && !f.sleeping && f.happy < 0.5
        // The dog never shuts its eyes while talking; the cat and bear do when mouth is over 0.7
        // and they are not smiling.
        val closed = f.sleeping || (f.mouth > 0.7 && !sm && kind != MindTracePetKind.dog)

        // ears (kind-specific), behind the head
        val earFlap = sin(f.walkPhase * 2) * 0.1 * f.amp
        // The cat's twitch runs for 0.3 of every 7 units of 0.8 × t, that is 0.375 of every 8.75
        // time units. It rises and falls as a half sine, peaking at 0.35 rad.
        val earTwitch = if (kind == MindTracePetKind.cat && ((t * 0.8) % 7) < 0.3) sin(((t * 0.8) % 7) / 0.3 * PI) * 0.35 else 0.0
        // Lean added to both ears: lying 0.18, droop 0.3, sad 0.1, calm 0.04, and happy −0.05.
        val ea = f.lie * 0.18 + f.droop * 0.3 + (if (sad) 0.1 else 0.0) + (if (mood == MindTracePetMood.calm) 0.04 else 0.0) - (if (mood == MindTracePetMood.happy) 0.05 else 0.0)
        when (kind) {
            MindTracePetKind.dog -> {
                val leftOuter = PPath().apply { move(P(-19, -6)); quad(P(-16, -27), P(-22, -20)); quad(P(-3, -15), P(-8, -23)); close() }
                val leftInner = PPath().apply { move(P(-16, -11)); quad(P(-15, -21), P(-18, -17)); quad(P(-8, -14), P(-11, -18)); close() }
                val rightOuter = PPath().apply { move(P(19, -6)); quad(P(16, -27), P(22, -20)); quad(P(3, -15), P(8, -23)); close() }
                val rightInner = PPath().apply { move(P(16, -11)); quad(P(15, -21), P(18, -17)); quad(P(8, -14), P(11, -18)); close() }
                // The two ears get opposite angles about mirrored pivots, so flap and lean move
                // them symmetrically.
                drawEar(ctx, pal, leftOuter, leftInner, P(-12, -10), -earFlap - ea, dark = true)
                drawEar(ctx, pal, rightOuter, rightInner, P(12, -10), earFlap + ea, dark = true)
            }
            MindTracePetKind.cat -> {
                val leftOuter = PPath().apply { move(P(-20, -4)); line(P(-15, -28)); quad(P(-2, -15), P(-8, -23)); close() }
                val leftInner = PPath().apply { move(P(-16.5, -9)); line(P(-14.5, -21)); quad(P(-7, -14), P(-10, -18)); close() }
                val rightOuter = PPath().apply { move(P(20, -4)); line(P(15, -28)); quad(P(2, -15), P(8, -23)); close() }
                val rightInner = PPath().apply { move(P(16.5, -9)); line(P(14.5, -21)); quad(P(7, -14), P(10, -18)); close() }
                // Cat ears lean 1.4 times as far; the twitch moves only the right ear.
                drawEar(ctx, pal, leftOuter, leftInner, P(-12, -8), 1.4 * -ea, dark = false)
                drawEar(ctx, pal, rightOuter, rightInner, P(12, -8), ea * 1.4 + earTwitch, dark = false)
            }
            MindTracePetKind.bear -> {
                // Bear ears are round, at (±16, −13), each turned by ±ea about its own center.
                listOf(-1.0, 1.0).forEach { s ->
                    val ear = ctx.copy()
                    ear.translateBy(16 * s, -13.0)
                    ear.rotate(s * ea)
                    val e = E(0.0, 0.0, 8.6, 8.6)
                    shape(ear, e, vgrad(pal.top, pal.body, -8.0, 8.0), pal.line, 1.1)
                    ear.fill(E(0.0, 0.8, 4.8, 4.8), pal.inner)
                }
            }
            MindTracePetKind.egg -> {}
        }

        // head blob
        val hRx = if (kind == MindTracePetKind.dog) 22.8 else (if (kind == MindTracePetKind.bear) 22.0 else 21.5)
        // Head radii: dog 22.8 × 17.8, bear 22 × 18.6, others 21.5 × 17.8.
        val hRy = if (kind == MindTracePetKind.bear) 18.6 else 17.8
        val headShape = E(0.0, 0.0, hRx, hRy)
        shape(ctx, headShape, vgrad(pal.top, pal.body, -hRy, hRy), pal.line, 1.2)

        // ── head markings and shine, clipped to the head ──
        ctx.drawLayer {
            // Markings and shine are clipped to the head ellipse, so the muzzle patches may
            // overhang it.
            clip(headShape)
            when (kind) {
                MindTracePetKind.dog -> {
                    // The dog muzzle is three overlapping light ellipses around ex, plus a faint
                    // blaze up the forehead.
                    fill(E(ex - 11.5, 9.0, 12.5, 9.5), pal.light)
                    fill(E(ex + 11.5, 9.0, 12.5, 9.5), pal.light)
                    fill(E(ex, 8.5, 10.5, 9.0), pal.light)
                    fill(E(ex, -11.0, 3.4, 7.0), pal.light.opacity(0.7))
                }
                MindTracePetKind.cat -> {
                    // Three cat stripes start just above the head's top edge; the middle one is
                    // longer (7.5).
                    listOf(-6.0 to 6.0, 0.0 to 7.5, 6.0 to 6.0).forEach { (dx, len) ->
                        val sx = ex + dx
                        stroke(
                            PPath().apply {
                                move(P(sx, -hRy - 1))
                                quad(P(dx * 0.12 + sx, -hRy + len), P(sx - 1, -hRy + len * 0.5))
                            },
                            pal.dark.opacity(0.78),
                            PStroke(2.4, PCap.round),
                        )
                    }
                    fill(E(ex, 10.0, 9.5, 7.6), pal.light)
                    fill(E(ex - 14, 8.0, 6.5, 5.0), pal.light.opacity(0.8))
                    fill(E(ex + 14, 8.0, 6.5, 5.0), pal.light.opacity(0.8))
                }
                MindTracePetKind.bear -> {
                    fill(E(ex, 9.4, 10.0, 8.2), pal.light)
                }
                MindTracePetKind.egg -> {}
            }
            // The shine follows the head's top edge, 3.5 below it.
            stroke(
                PPath().apply {
                    move(P(-12, 3.5 + -hRy))
                    quad(P(6, 2.6 + -hRy), P(-3, -hRy - 0.5))
                },
                Color.White.opacity(0.42),
                PStroke(2.2, PCap.round),
            )
        }

        // ── eyes (closed arcs while sleeping or talking) ──
        val eyeGap = if (kind == MindTracePetKind.bear) 11.4 else 9.8
        // Eye width and height by kind: cat 3.5 × 4.5, bear 3.0 × 3.8, others 3.2 × 4.2. The
        // bear's eyes are also set wider apart (11.4 against 9.8).
        val eyeW = if (kind == MindTracePetKind.cat) 3.5 else (if (kind == MindTracePetKind.bear) 3.0 else 3.2)
        val eyeH = if (kind == MindTracePetKind.cat) 4.5 else (if (kind == MindTracePetKind.bear) 3.8 else 4.2)
        // Each eye takes the first case that applies: closed arc, smile arc, blink lid, then open
        // (sad or normal). So sleeping wins over smiling, and smiling wins over blinking.
        listOf(-1.0, 1.0).forEach { s ->
            val cx = ex + s * eyeGap
            val cy = ey - 1.5
            // Closed eyes are arcs that bow 4 downward.
            if (f.sleeping || closed) {
                ctx.stroke(
                    PPath().apply {
                        move(P(cx - eyeW, cy))
                        quad(P(cx + eyeW, cy), P(cx, cy + 4))
                    },
                    petInk.opacity(0.88),
                    PStroke(1.7, PCap.round),
                )
                return@forEach
            }
            // Smile eyes are arcs that bow upward (control point 4.4 above the eye), slightly
            // wider than the eye.
            if (sm) {
                val arc =
                    PPath().apply {
                        move(P(cx - eyeW - 0.4, cy + 1.8))
                        quad(P(cx + eyeW + 0.4, cy + 1.8), P(cx, cy - 4.4))
                    }
                ctx.stroke(arc, petInk.opacity(0.92), PStroke(1.9, PCap.round))
                return@forEach
            }
            if (f.blink > 0.5) {
                val lid =
                    PPath().apply {
                        move(P(cx - eyeW, cy + 0.6))
                        line(P(cx + eyeW, cy + 0.6))
                    }
                ctx.stroke(lid, petInk.opacity(0.9), PStroke(1.8, PCap.round))
                return@forEach
            }
            // pupil follows look
            val dx = f.lookX * 1.1
            val dy = f.lookY * 1.0
            // Sad eyes are squashed to 60% height and set 1.3 lower, with a single catchlight and
            // a heavy lid above.
            if (sad) {
                ctx.fill(E(cx + dx, cy + dy + 1.3, eyeW, eyeH * 0.6), petInk)
                ctx.fill(E(cx + dx - eyeW * 0.25, cy + dy + 0.6, 1.2, 1.0), Color.White.opacity(0.9))
                // heavy upper lid
                ctx.stroke(
                    PPath().apply {
                        move(P(cx - eyeW - 0.8, cy + dy - 0.8 - s * 0.2))
                        // The lid's two ends swap heights per side by s × 0.2, so the two lids
                        // slope as mirror images.
                        line(P(cx + eyeW + 0.8, cy + dy - 0.8 + s * 0.2))
                    },
                    petInk,
                    PStroke(1.7, PCap.round),
                )
            } else {
                // A normal eye has two catchlights, a larger one up and to the left and a smaller
                // one down and to the right, both moving with the pupil.
                ctx.fill(E(cx + dx, cy + dy, eyeW, eyeH), petInk)
                ctx.fill(E(cx + dx - eyeW * 0.28, cy + dy - 0.34 * eyeH, 1.45, 1.55), Color.White.opacity(0.95))
                ctx.fill(E(cx + dx + eyeW * 0.34, cy + dy + eyeH * 0.3, 0.75, 0.8), Color.White.opacity(0.7))
            }
        }

        // dog brow spots
        if (kind == MindTracePetKind.dog && !sm) {
            // The dog's brow spots sit 9 above the eye line and are hidden while smiling.
            listOf(-1.0, 1.0).forEach { s ->
                ctx.fill(E(ex + s * 9.8, ey - 9, 2.2, 1.9), pal.light.opacity(0.95))
            }
        }

        // sad brows
        if (sad) {
            // Each brow's inner end is 2.8 higher than its outer end.
            listOf(-1.0, 1.0).forEach { s ->
                ctx.stroke(
                    PPath().apply {
                        move(P(ex + (eyeGap + 3.8) * s, ey - 8.6))
                        line(P(ex + s * (eyeGap - 3.4), ey - 11.4))
                    },
                    petInk.opacity(0.55),
                    PStroke(1.4, PCap.round),
                )
            }
        }

        // ── nose ──
        val nY = ey + 5.6
        when (kind) {
            MindTracePetKind.dog -> {
                val heartPath =
                    PPath().apply {
                        move(P(ex - 3.8, nY - 1.6))
                        quad(P(ex + 3.8, nY - 1.6), P(ex, nY - 3.2))
                        quad(P(ex, nY + 3.2), P(ex + 3.8, nY + 2))
                        quad(P(ex - 3.8, nY - 1.6), P(ex - 3.8, nY + 2))
                    }
                // Noses pass volume = false, so they get only a flat fill and an outline (at least
                // about 1.16 wide).
                shape(ctx, heartPath, Shading.color(petInk), petInk, 0.6, false)
                ctx.fill(E(ex - 1.3, nY - 1.4, 1.0, 0.7), Color.White.opacity(0.7))
            }
            MindTracePetKind.cat -> {
                val triPath =
                    PPath().apply {
                        move(P(ex - 3, nY - 1.2))
                        line(P(ex + 3, nY - 1.2))
                        quad(P(ex, nY + 2.4), P(ex + 2.6, nY + 1.6))
                        quad(P(ex - 3, nY - 1.2), P(ex - 2.6, nY + 1.6))
                    }
                // The cat's nose is a rounded triangle with a lighter, translucent outline.
                shape(ctx, triPath, Shading.color(hex("E58A98")), hex("B9606F").opacity(0.6), 0.6, false)
            }
            MindTracePetKind.bear -> {
                val nose = E(ex, nY, 3.6, 2.7)
                shape(ctx, nose, Shading.color(petInk), petInk, 0.5, false)
                ctx.fill(E(ex - 1.2, nY - 0.9, 1.0, 0.7), Color.White.opacity(0.65))
            }
            MindTracePetKind.egg -> {}
        }

        // ── mouth ──
        val mY = nY + 3.2
        // An open mouth wins over both the frown and the smile, so a sad pet that talks shows an
        // open mouth.
        when {
            f.mouth > 0.05 -> {
                // Opening depth is 1.2 at a barely open mouth, rising to 6.4 at mouth 1. Example:
                // mouth 0.5 gives 3.8.
                val open = f.mouth * 5.2 + 1.2
                ctx.fill(
                    PPath().apply {
                        move(P(ex - 4.8, mY))
                        quad(P(ex + 4.8, mY), P(ex, mY + 2.1 * open))
                        quad(P(ex - 4.8, mY), P(ex, mY - 1))
                    },
                    hex("6E2F3B"),
                )
                // Above mouth 0.3 a smaller ellipse is added inside the opening, sized by the same
                // opening depth.
                if (f.mouth > 0.3) ctx.fill(E(ex, mY + 0.9 * open, 2.8, open * 0.55), hex("F29AA6"))
            }
            // The frown is a curve bowing upward between points 0.6 below mY.
            sad -> {
                ctx.stroke(
                    PPath().apply {
                        move(P(ex - 3.6, mY + 0.6))
                        quad(P(ex + 3.6, mY + 0.6), P(ex, mY - 1.0))
                    },
                    petInk.opacity(0.8),
                    PStroke(1.3, PCap.round),
                )
            }
            else -> {
                // How deep the smile dips: 5.0 in happy mood, 3.6 when otherwise smiling, 2.6 at
                // rest.
                val sd = if (mood == MindTracePetMood.happy) 5.0 else if (sm) 3.6 else 2.6
                ctx.stroke(
                    PPath().apply {
                        move(P(ex - 5.2, mY - 0.4))
                        quad(P(ex, mY - 1.4), P(ex - 2.8, mY + sd))
                        quad(P(ex + 5.2, mY - 0.4), P(ex + 2.8, mY + sd))
                    },
                    petInk.opacity(0.8),
                    PStroke(1.3, PCap.round, PJoin.round),
                )
            }
        }

        // ── cheeks ──
        val ba =
            f.happy * 0.3 + 0.45 + (if (kind == MindTracePetKind.bear) 0.12 else 0.0) +
                (if (mood == MindTracePetMood.happy) 0.28 else 0.0) -
                (if (sad) 0.28 else 0.0)
        // In happy mood the cheeks are larger (5.6 against 4.6) and 63% as tall as wide.
        val br = if (mood == MindTracePetMood.happy) 5.6 else 4.6
        // Blush opacity is capped at 0.95. Example: a happy bear with f.happy 1 gives 0.45 + 0.3 +
        // 0.12 + 0.28 = 1.15, drawn at 0.95.
        listOf(-1.0, 1.0).forEach { s ->
            ctx.fill(E(ex + s * 15.2, ey + 6.8, br, br * 0.63), petBlush.opacity(min(ba, 0.95)))
        }

        // ── tears ──
        if (sad) {
            // One tear cycle lasts 1 / 0.32 = 3.125 time units, falling 10 below the eye line.
            val rp = (t * 0.32) % 1.0
            // The tear is drawn only by the s = +1 eye, just outside it.
            val tx = ex + eyeGap + 2.2
            val ty = ey + 3.5 + 10 * rp
            // Opacity follows sin(rp × π), so the tear fades in, peaks mid-fall and is gone before
            // it restarts at the top.
            ctx.fill(
                PPath().apply {
                    move(P(tx, ty - 3.2))
                    quad(P(tx + 2.1, 0.6 + ty), P(tx + 1.6, ty - 1))
                    quad(P(tx - 2.1, 0.6 + ty), P(tx, ty + 4))
                    quad(P(tx, ty - 3.2), P(tx - 1.6, ty - 1))
                },
                hex("A9CBF5").opacity(sin(rp * PI) * 0.95),
            )
        }

        // ── whiskers (cat) ──
        if (kind == MindTracePetKind.cat) {
            // Three whiskers per side start 17 from ex. Their lengths are 11, 12 and 10, and their
            // slopes fan from −2.4 to 4.4.
            listOf(-1.0, 1.0).forEach { s ->
                listOf(
                    Triple(4.6, 11.0, -2.4),
                    Triple(7.0, 12.0, 1.0),
                    Triple(9.2, 10.0, 4.4),
                ).forEach { (yo, len, slope) ->
                    ctx.stroke(
                        PPath().apply {
                            move(P(ex + s * 17, ey + yo))
                            line(P(ex + (17 + len) * s, ey + yo + slope))
                        },
                        pal.line.opacity(0.7),
                        PStroke(0.8, PCap.round),
                    )
                }
            }
        }
    }

    /**
     * Draws one ear filled with dark or body color and with its inner part, turned by angle about
     * pivot.
     */
    private fun drawEar(
        ctx: PetCtx,
        pal: PetPal,
        path: PPath,
        innerPath: PPath?,
        pivot: Pt,
        angle: Double,
        dark: Boolean = false,
    ) {
        // Translate, rotate, translate back, so the ear turns about pivot instead of about the
        // head center.
        val c = ctx.copy()
        c.translateBy(pivot.x, pivot.y)
        c.rotate(angle)
        c.translateBy(-pivot.x, -pivot.y)
        shape(c, path, Shading.color(if (dark) pal.dark else pal.body), pal.line, 1.1)
        innerPath?.let { c.fill(it, pal.inner) }
    }

    // ── egg ───────────────────────────────────────────────────────────────

    private fun drawEgg(
        ctx: PetCtx,
        f: MindTracePetFrame,
        mood: MindTracePetMood,
        groundY: Double,
        size: PSize,
    ) {
        val pal = MindTracePetKind.egg.pal
        val t = f.t
        // The egg ignores f.x and is always centered on the stage width.
        val cx = size.width / 2
        // pulse runs from 0 to 1 and adds up to 0.14 to the glow.
        val pulse = sin(t * 1.6) * 0.5 + 0.5
        val tc = if (mood == MindTracePetMood.low) "B7C0DE" else "FFE2A0"
        // Base glow opacity: happy 0.28, low 0.12, calm 0.2, so at most 0.42.
        val glow =
            pulse * 0.14 +
                if (mood == MindTracePetMood.happy) {
                    0.28
                } else if (mood == MindTracePetMood.low) {
                    0.12
                } else {
                    0.2
                }
        // A soft 70 × 56 glow centered 30 above the ground, behind the nest and shell.
        ctx.fill(
            E(cx, groundY - 30, 70.0, 56.0),
            Shading.radial(
                listOf(hex(tc).opacity(glow), hex(tc).opacity(0.0)),
                P(cx, groundY - 30),
                4.0,
                70.0,
            ),
        )

        // nest
        val ctx1 = ctx.copy()
        ctx1.translateBy(cx, groundY + 2)
        // The nest uses the same 1.32 scale as petScale, anchored 2 below the ground.
        ctx1.scaleBy(1.32, 1.32)
        ctx1.fill(E(0.0, -2.0, 34.0, 9.0), hex("C9A56B").opacity(0.55))
        // 14 straw strokes spaced evenly around a 30 × 6 ellipse. Their tip heights vary with i %
        // 3, and their colors alternate with i % 2.
        for (i in 0 until 14) {
            val a = (i.toDouble() / 14) * PI * 2
            val ex = cos(a) * 30
            val ey = sin(a) * 6
            ctx1.stroke(
                PPath().apply {
                    move(P(ex - 6, ey - 1))
                    quad(P(6 + ex, 1 + ey), P(ex, ey - 5 - i % 3))
                },
                hex(if (i % 2 == 0) "D4B278" else "B8935C").opacity(0.9),
                PStroke(1.7, PCap.round),
            )
        }

        val ctx2 = ctx.copy()
        // The shell's transform is pinned 1 above the ground, so f.wobble rocks the egg about its
        // base.
        ctx2.translateBy(cx, groundY - 1)
        ctx2.scaleBy(1.32, 1.32)
        ctx2.rotate(f.wobble)

        // The shell runs from y −66 at the top to about −2 at the base, so it rests on the pivot.
        val shell =
            PPath().apply {
                move(P(0, -66))
                curve(P(26, -26), P(15, -66), P(26, -44))
                curve(P(0, -2), P(26, -12), P(14, -2))
                curve(P(-26, -26), P(-14, -2), P(-26, -12))
                curve(P(0, -66), P(-26, -44), P(-15, -66))
            }

        val grad = Shading.radial(
            listOf(pal.top, pal.body, hex("E9D5AE")),
            P(-8, -46),
            2.0,
            46.0,
        )
        ctx2.fill(shell, grad)
        ctx2.stroke(shell, pal.line, PStroke(1.4, PCap.butt, PJoin.round))

        ctx2.drawLayer {
            clip(shell)
            // A diagonal shade inside the clip: clear up to 40% of the way, then darkening toward
            // the lower right.
            fill(
                rectPath(-30.0, -70.0, 60.0, 72.0),
                Shading.linear(
                    listOf(hex("4A3A30").opacity(0.0), hex("4A3A30").opacity(0.16)),
                    P(-12, -50),
                    P(26, -2),
                    listOf(0.4, 1.0),
                ),
            )
            listOf(
                Triple(-12.0, -22.0, 3.4),
                Triple(11.0, -17.0, 2.8),
                Triple(14.0, -42.0, 2.4),
                Triple(-16.0, -40.0, 2.2),
                Triple(2.0, -10.0, 2.4),
                Triple(-5.0, -54.0, 1.9),
                Triple(18.0, -28.0, 1.8),
            ).forEach { (x, y, r) -> fill(E(x, y, r, r * 0.8), pal.dark.opacity(0.32)) }
            // A wide ellipse centered below the shell's base, so only its upper part shows inside
            // the clip.
            fill(E(0.0, 6.0, 34.0, 14.0), hex("F2C98A").opacity(0.35))
        }
        ctx2.stroke(
            PPath().apply {
                move(P(-15, -42))
                quad(P(-9, -55), P(-16, -50))
            },
            Color.White.opacity(0.85),
            PStroke(3.0, PCap.round),
        )
        ctx2.fill(E(-12.0, -35.0, 1.6, 1.6), Color.White.opacity(0.7))

        // The eyes open once crack passes 0.2, while the fissures below start at any crack above
        // 0.
        val cracking = f.crack > 0.2
        // Eyes: open while cracking, closed arcs before
        for (side in listOf(-1.0, 1.0)) {
            if (cracking) {
                ctx2.fill(E(side * 8.5, -30.0, 3.0, 3.9), petInk)
                ctx2.fill(E(side * 8.5 - 0.9, -31.4, 1.2, 1.3), Color.White)
            } else {
                ctx2.stroke(
                    PPath().apply {
                        move(P(8.5 * side - 3.4, -30))
                        quad(P(3.4 + 8.5 * side, -30), P(8.5 * side, -25.8))
                    },
                    petInk.opacity(0.85),
                    PStroke(1.7, PCap.round),
                )
            }
            // Blush is drawn whether the eyes are open or closed.
            ctx2.fill(E(side * 14.5, -23.5, 4.4, 2.8), petBlush.opacity(0.5))
        }
        ctx2.stroke(
            PPath().apply {
                move(P(-2.6, -23.6))
                quad(P(2.6, -23.6), P(0, -21))
            },
            petInk.opacity(0.7),
            PStroke(1.2, PCap.round),
        )

        // Fissures, fading in with the crack
        if (f.crack > 0.0) {
            val cr = f.crack
            // The main fissure zigzags down from near the top, and its opacity is 0.75 × crack.
            ctx2.stroke(
                PPath().apply {
                    move(P(-4, -64.6))
                    line(P(0, -58))
                    line(P(-4, -53))
                    line(P(2, -47))
                    line(P(-1, -43))
                },
                pal.dark.opacity(0.75 * cr),
                PStroke(1.5, PCap.round, PJoin.round),
            )
            // secondary branch past half the crack
            if (cr > 0.5) {
                // The branch appears at a fixed 0.6 opacity, not scaled by crack.
                ctx2.stroke(
                    PPath().apply { move(P(0, -58)); line(P(6, -55)); line(P(8, -49)) },
                    pal.dark.opacity(0.6),
                    PStroke(1.2, PCap.round, PJoin.round),
                )
            }
        }

        // The feet are drawn last, over the nest and shell, with the nest's base transform. Each
        // foot is turned −0.5 or 0.6 rad.
        val feet = ctx.copy()
        feet.translateBy(cx, groundY + 2)
        feet.scaleBy(1.32, 1.32)
        // two little feet in front of the nest
        listOf(-24.0 to -0.5, 20.0 to 0.6).forEach { (fx, rot) ->
            val footCtx = feet.copy()
            footCtx.translateBy(fx, 0.0)
            footCtx.rotate(rot)
            val foot = PPath().apply {
                move(PT_ZERO)
                quad(P(0, -13), P(5, -6))
                quad(PT_ZERO, P(-5, -6))
            }
            footCtx.fill(foot, Color.White.opacity(0.92))
        }
    }

    // ── mood effects ──────────────────────────────────────────────────────

    private fun drawMoodBack(
        ctx: PetCtx,
        size: PSize,
        mood: MindTracePetMood,
        amb: MindTracePetAmbient,
        t: Double,
        weatherStop: Double,
    ) {
        val sw = size.width
        val sh = size.height
        val stage = rectPath(0.0, 0.0, size.width, size.height)
        when (mood) {
            MindTracePetMood.happy -> {
                // At night the happy glow, rays and motes drop to 55% strength.
                val k = if (amb == MindTracePetAmbient.night) 0.55 else 1.0
                // The warm wash fades from the upper right toward the lower left.
                ctx.fill(
                    stage,
                    Shading.linear(
                        listOf(hex("FFE08A").opacity(k * 0.36), hex("FFE08A").opacity(0.0)),
                        P(sw * 0.95, 0),
                        P(sw * 0.25, 0.85 * sh),
                    ),
                )
                // light rays
                val pulse = sin(0.9 * t) * 0.25 + 0.75
                // Three slanted rays start at 52%, 66% and 80% of the width. Their shared pulse
                // varies the opacity between 50% and 100% of 0.17 × k.
                for (i in 0 until 3) {
                    val bx = sw * (i * 0.14 + 0.52)
                    ctx.fill(
                        PPath().apply {
                            move(P(bx, 0))
                            line(P(bx + 22, 0))
                            line(P(bx - 74, 0.74 * sh))
                            line(P(bx - 112, 0.74 * sh))
                            close()
                        },
                        hex("FFF3C4").opacity(0.17 * pulse * k),
                    )
                }
                // rising motes
                for (i in 0 until 10) {
                    // seed spreads i = 0..9 over [0, 1) in a fixed order. Example: i = 1 gives
                    // 0.618, i = 2 gives 0.236.
                    val seed = ((i * 0.618) % 1.0)
                    // Each mote rises at 0.07 to 0.12 of the cycle per time unit, offset by i /
                    // 10, and wraps back to the bottom.
                    val prog = (((0.05 * seed + 0.07) * t + i / 10.0) % 1.0)
                    // x stays within 6% to 94% of the width, with ±6 of sway.
                    val x = (0.88 * seed + 0.06) * sw + sin(t * 0.8 + i) * 6
                    // Motes rise from 92% to 17% of the height; their size is 2.2 to 5.6 and their
                    // opacity peaks at mid-rise.
                    val y = 0.92 * sh - prog * sh * 0.75
                    val s = seed * 3.4 + 2.2
                    ctx.fill(
                        E(x, y, s, s),
                        hex("FFD66B").opacity(sin(prog * PI) * 0.5 * k),
                    )
                }
            }
            MindTracePetMood.low -> {
                val k = 0.12
                val night = amb == MindTracePetAmbient.night
                // At night the tint is a fixed 0.12. By day it is (1 − 0.8 × weatherStop) × 0.1:
                // 0.1 in full rain and 0.02 once cleared.
                ctx.fill(
                    stage,
                    hex(if (night) "262C5E" else "4F5A96")
                        .opacity(if (!night) (1 - weatherStop * 0.8) * 0.1 else k),
                )
            }
            MindTracePetMood.calm -> {
                // Five calm specks placed by fixed fractions of i within 12% to 88% of the width,
                // drifting ±14 and ±7. Their opacity breathes between 0.04 and 0.40.
                for (i in 0 until 5) {
                    val bx = ((i * 0.37 + 0.2) % 1.0 * 0.76 + 0.12) * sw + sin(t * 0.25 + i * 2) * 14
                    val by = ((i * 0.53) % 1.0 * 0.5 + 0.22) * sh + sin(0.3 * t + i) * 7
                    ctx.fill(
                        E(bx, by, 1.8, 1.8),
                        (if (amb == MindTracePetAmbient.night) Color.White else hex("C9B58A"))
                            .opacity(sin(0.7 * t + i) * 0.18 + 0.22),
                    )
                }
            }
        }
    }

    /**
     * Draws the effects that go over the pet for each mood: orbiting stars and notes when happy, a
     * vignette and rain cloud when low, nothing when calm.
     */
    private fun drawMoodFront(
        ctx: PetCtx,
        size: PSize,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        amb: MindTracePetAmbient,
        f: MindTracePetFrame,
        groundY: Double,
        weatherStop: Double,
    ) {
        val sw = size.width
        val sh = size.height
        val t = f.t
        val headTop = headTopY(size, f, kind)
        // The effects center on the egg's stage center or 8 × petScale ahead of the pet's x.
        val cx = if (kind == MindTracePetKind.egg) sw / 2 else f.x + f.facing * 8 * petScale
        when (mood) {
            MindTracePetMood.happy -> {
                for (i in 0 until 6) {
                    // Six stars spaced π/3 apart orbit at 0.9 rad per time unit.
                    val a = t * 0.9 + (PI * i) / 3
                    // The ring is 58 × 42 around the pet or 40 × 36 around the egg. It is centered
                    // 62 above the ground (46 for the egg).
                    val r = if (kind == MindTracePetKind.egg) 40.0 else 58.0
                    val yr = if (kind == MindTracePetKind.egg) 36.0 else 42.0
                    val sp = P(cx + cos(a) * r, sin(a) * yr + (groundY - (if (kind == MindTracePetKind.egg) 40 else 56)) - 6)
                    // tw sets each star's size (2.4 to 5.2) and opacity (0.55 to 0.95) on its own
                    // phase.
                    val tw = sin(3 * t + i * 1.7) * 0.5 + 0.5
                    star(ctx, sp, 2.8 * tw + 2.4, hex(if (i % 2 == 0) "F6B93B" else "FFE08A").opacity(tw * 0.4 + 0.55))
                }
                // Notes are skipped for the egg and while the pet sleeps.
                if (kind != MindTracePetKind.egg && !f.sleeping) {
                    for (i in 0 until 2) {
                        // Each note cycle lasts 1 / 0.28 ≈ 3.57 time units; the two notes are half
                        // a cycle apart.
                        val np = ((t * 0.28 + i * 0.5) % 1.0)
                        val nx = cx + (if (i == 0) -20.0 else 24.0) + sin(7 * np + i * 2.0) * 6
                        // Notes rise 44 from just above the head, but the max keeps them at y 56
                        // or lower.
                        note(ctx, P(nx, max(headTop - 2 - np * 44, 56.0)), hex(if (i == 0) "E8695A" else "E8A33A").opacity(sin(np * PI) * 0.95))
                    }
                }
            }
            MindTracePetMood.low -> {
                val stage = rectPath(0.0, 0.0, size.width, size.height)
                // The vignette is clear inside 0.32 × height of the center and darkens outward.
                // Its edge opacity drops from 0.16 in full rain to 0.048 when cleared.
                ctx.fill(
                    stage,
                    Shading.radial(
                        listOf(hex("1B2050").opacity(0.0), hex("1B2050").opacity((1 - weatherStop * 0.7) * 0.16)),
                        P(sw / 2, 0.55 * sh),
                        sh * 0.32,
                        sw * 0.72,
                    ),
                )
                // Rain cloud over the head, fading out as weatherStop rises.
                val wa = 1 - weatherStop
                // Below 0.02 the cloud would be nearly invisible, so it is skipped.
                if (wa > 0.02) {
                    val swayX = sin(t * 0.7) * 3
                    // The cloud sits 36 above the head top, but no higher than y 66, never closer
                    // than 14 above the head, and never above y 18. Example: headTop 106.88 gives
                    // 70.88.
                    val ccy = max(min(max(headTop - 36, 66.0), headTop - 14), 18.0)
                    val cc = P(cx + swayX, ccy)
                    val light = hex(if (amb == MindTracePetAmbient.night) "6A7099" else "8E97BD")
                    val shade = hex(if (amb == MindTracePetAmbient.night) "565C86" else "7A83AB")
                    ctx.fill(E(cc.x - 15, cc.y + 3, 12.0, 8.0), shade.opacity(wa))
                    ctx.fill(E(cc.x + 15, cc.y + 3, 12.0, 8.0), shade.opacity(wa))
                    ctx.fill(E(cc.x, cc.y - 2, 17.0, 11.0), light.opacity(wa))
                    ctx.fill(E(cc.x - 8, cc.y - 8, 9.0, 8.0), light.opacity(wa))
                    ctx.fill(E(cc.x + 7, cc.y - 7, 10.0, 8.0), light.opacity(wa))
                    // Rain falls from the cloud's underside to 4 below the head top, at least 10.
                    // Example: headTop 106.88 with cloud y 70.88 gives 30.
                    val fall = max(10.0, headTop + 4 - (cc.y + 10))
                    // Six drops spaced 6 apart under the cloud, each on a phase offset by 0.17.
                    for (i in 0 until 6) {
                        val phase = ((1.3 * t + 0.17 * i) % 1.0)
                        val bx = cc.x - 15 + i * 6.0 + -2 * phase
                        val hy = cc.y + 10 + phase * fall
                        // Each drop is a short slanted stroke that fades to 60% of its opacity as
                        // it falls.
                        ctx.stroke(
                            PPath().apply { move(P(bx, hy)); line(P(bx - 1.2, hy + 5)) },
                            hex("9CC3F2").opacity(wa * 0.9 * (1 - phase * 0.4)),
                            PStroke(1.5, PCap.round),
                        )
                    }
                }
            }
            MindTracePetMood.calm -> {}
        }
    }

    /**
     * A single music note: a filled head at c.y + 6, a stem rising 11.5 and a curled flag.
     */
    private fun note(
        ctx: PetCtx,
        c: Pt,
        color: Color,
    ) {
        ctx.fill(E(c.x, c.y + 6, 3.6, 2.7), color)
        ctx.stroke(
            PPath().apply {
                move(P(c.x + 3.2, c.y + 5.5))
                line(P(c.x + 3.2, c.y - 6))
                quad(P(c.x + 8, c.y), P(c.x + 4, c.y - 5))
            },
            color,
            PStroke(1.5, PCap.round),
        )
    }

    /**
     * A four-pointed star of radius r, with points pinched toward the center.
     */
    private fun star(
        ctx: PetCtx,
        c: Pt,
        r: Double,
        color: Color,
    ) {
        // Written as !(r > 0.2), so a NaN radius is skipped as well as a tiny one.
        if (!(r > 0.2)) return
        ctx.fill(
            PPath().apply {
                move(P(c.x, c.y - r))
                quad(P(c.x + r, c.y), P(c.x + r * 0.18, c.y - r * 0.18))
                quad(P(c.x, c.y + r), P(c.x + r * 0.18, c.y + r * 0.18))
                quad(P(c.x - r, c.y), P(c.x - r * 0.18, c.y + r * 0.18))
                quad(P(c.x, c.y - r), P(c.x - r * 0.18, c.y - r * 0.18))
            },
            color,
        )
    }

    /**
     * Draws the reaction hearts (or stars for the egg), the sleep Zs and the egg's idle sparkles,
     * all placed from headTopY and the facing-adjusted x.
     */
    private fun drawOverlay(
        ctx: PetCtx,
        size: PSize,
        kind: MindTracePetKind,
        amb: MindTracePetAmbient,
        f: MindTracePetFrame,
        react: Double,
        groundY: Double,
    ) {
        val headTop = headTopY(size, f, kind)
        // For pets the anchor is 16 × petScale ahead of f.x; for the egg it is f.x itself.
        val fcx = f.x + f.facing * (if (kind == MindTracePetKind.egg) 0 else 16) * petScale
        // Reaction hearts
        if (react < 1.8) {
            // The egg gets no hearts; its reaction is the star burst below.
            val n = if (kind == MindTracePetKind.egg) 0 else 4
            for (i in 0 until n) {
                // Hearts start 0.11 apart in progress. Example: react 0.9 gives p = 0.5, 0.39,
                // 0.28, 0.17; a heart shows only while 0 < p < 1.
                val p = react / 1.8 - 0.11 * i
                if (p <= 0 || p >= 1) continue
                // Each heart has its own x offset and wobble, rises 34 over its life and fades
                // out. Size alternates between 4.4 and 5.6.
                ctx.fill(
                    heart(P(fcx + listOf(-14, 6, 20, -4)[i] + sin(6 * p + i) * 3, headTop - 4 - 34 * p), (i % 2) * 1.2 + 4.4),
                    hex(if (i % 2 == 0) "E8695A" else "F08FA0").opacity((1 - p) * 0.95),
                )
            }
            if (kind == MindTracePetKind.egg) {
                // Six egg stars spread outward around the egg, starting 0.06 apart in progress.
                for (i in 0 until 6) {
                    val p = react / 1.8 - 0.06 * i
                    if (p <= 0 || p >= 1) continue
                    val a = (i / 6.0) * PI * 2 + 0.4
                    // The radius grows from 18 to 52; the vertical spread is squashed to 70%, and
                    // the stars shrink as they fade.
                    val r = 18 + 34 * p
                    star(
                        ctx,
                        P(size.width / 2 + cos(a) * r, groundY - 36 + sin(a) * r * 0.7),
                        (1 - p) * 3.2,
                        hex("F0B66A").opacity(1 - p),
                    )
                }
            }
        }
        // Sleep Zs
        if (f.sleeping && kind != MindTracePetKind.egg) {
            // Three Zs each rise 30 and drift 14 in the facing direction, with staggered phases.
            for (k in 0 until 3) {
                // One Z cycle lasts 1 / 0.3 ≈ 3.33 time units, and k / 3 spreads the three evenly.
                val p = ((f.t * 0.3 + k / 3.0) % 1.0)
                val zx = fcx + 12 * f.facing + 14 * p * f.facing
                // Each Z grows from 3.2 to 6.4 half-size as it rises and fades.
                val sz = p * 3.2 + 3.2
                val z = ctx.copy()
                z.translateBy(zx, 8 + headTop - 30 * p)
                z.stroke(
                    PPath().apply {
                        move(P(-sz, -sz))
                        line(P(sz, -sz))
                        line(P(-sz, sz))
                        line(P(sz, sz))
                    },
                    (if (amb == MindTracePetAmbient.night) Color.White else hex("7A6E92")).opacity((1 - p) * 0.85),
                    PStroke(1.5, PCap.round, PJoin.round),
                )
            }
        }
        // Egg sparkles
        if (kind == MindTracePetKind.egg) {
            // Five sparkles at 20%, 35%, 50%, 65% and 80% of the width, at three heights above the
            // ground.
            for (i in 0 until 5) {
                val ph = f.t * 1.1 + 1.9 * i
                // Negative sine is clamped to 0, so each sparkle sits at its base size (2.4) and
                // opacity (0.2) for half of its cycle.
                val tw = max(0.0, sin(ph))
                val sp =
                    P(
                        size.width * (0.15 * i + 0.2) + sin(f.t * 0.3 + i) * 5,
                        groundY - 30 - (i % 3) * 20 - sin(f.t * 0.5 + i) * 4,
                    )
                star(ctx, sp, 2.4 + 1.4 * tw, hex("F0B66A").opacity(tw * 0.7 + 0.2))
            }
        }
    }
}

/*
 * Simulates an on-screen pet whose advance() turns wall-clock time into a frame of smoothed
 * animation channels. The pet's behaviour is a timed mode machine (sit, stand, walk, play, lie,
 * sleep). When a non-walk mode expires, pickNext draws a weighted random mode; when a walk reaches
 * its target, arrive chains a queued mode or a call reaction. poke and tapElsewhere inject
 * interactions as timestamps relative to t0, which start sets on the first advance and after reset
 * or a kind or mood change. Eggs bypass the mode machine and only wobble and crack. A seeded
 * xorshift generator drives every random choice, so a given seed repeats the same run.
 */
package com.belnorel.app.feature.mindtrace.pet

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

// ===========================================================================
//  The brain: behaviour simulation
// ===========================================================================

class MindTracePetSim(seed: ULong = 0x9E3779B97F4A7C15uL) {

    /**
     * alpha is the fade level from bubble(), clamped to 0..1.
     */
    data class Bubble(val text: String, val alpha: Double)

    /**
     * xorshift state. A zero value would stay zero forever, so every rand() would return 0.
     */
    private var rng: ULong = seed
    private var initialized = false
    private var lastKind: MindTracePetKind? = null
    private var lastMood: MindTracePetMood? = null
    private var t0 = 0.0
    private var lastT = 0.0
    /**
     * Frame mutated in place every tick. advance hands out cur.copy(), so callers don't see later
     * mutations.
     */
    private var cur = MindTracePetFrame()
    /**
     * Latest context, kept for arrive, updateLook and eggFrame, which are not passed one.
     */
    private var ctxHold = MindTracePetContext()

    private enum class Mode { sit, stand, walk, play, lie, sleep }
    private var mode = Mode.stand
    private var modeSince = 0.0
    /**
     * Sim time at which a non-walk mode expires. POSITIVE_INFINITY means only an event ends it:
     * arrival for walks, or the sleep gate for sleep.
     */
    private var modeUntil = 0.0
    private var targetX = 0.0
    private var running = false
    /**
     * Mode entered when the current walk arrives. Only the cat play branch of pickNext sets it.
     */
    private var queued: Mode? = null
    /**
     * Marks a walk started by tapElsewhere, so arrive plays the called-arrival reaction instead of
     * any queued mode.
     */
    private var calledPending = false

    /**
     * The -100 sentinel keeps reactAge far beyond the 1.8 s reaction window until a real reaction
     * happens.
     */
    private var reactAt = -100.0
    private var tapCount = 0
    /**
     * While sim time is below this value, the sleepy flag is ignored and the pet stays awake.
     */
    private var wakeUntil = -1.0
    private var wakeAt = -100.0
    private var arrivedHappyUntil = -1.0

    private var bubbleText = ""
    private var bubbleFrom = 0.0
    private var bubbleUntil = -1.0
    private var nextQuipAt = 0.0

    private var lookOverridePoint: Pt? = null
    private var lookOverrideUntil = 0.0

    private var callAtPoint: Pt? = null
    private var callAtTime = 0.0

    val currentX: Double get() = cur.x

    fun simTime(now: Double): Double = now - t0
    fun reactAge(now: Double): Double = (now - t0) - reactAt

    /**
     * callAtPoint is only cleared by reset, so the reported age keeps growing after a call.
     */
    fun callState(now: Double): PetCallState? {
        val p = callAtPoint ?: return null
        return PetCallState(p.x, p.y, (now - t0) - callAtTime)
    }

    fun bubble(now: Double): Bubble? {
        val st = now - t0
        if (st >= bubbleUntil || bubbleText.isEmpty()) return null
        // Fades in over 0.18 s and out over the last 0.35 s. For the greeting (from 0.2, until
        // 3.8), alpha is 0.5 at st=0.29 and again at st=3.625. Before bubbleFrom the value is
        // negative and max clamps it to 0.
        val a = min(1.0, min((st - bubbleFrom) / 0.18, (bubbleUntil - st) / 0.35))
        return Bubble(bubbleText, max(0.0, a))
    }

    fun reset() {
        // Forces the next advance() to restart the simulation.
        initialized = false
        // Clearing tapCount restarts the cycling through tap, call and sleepy lines. The mode, rng
        // and t0 are reinitialised by start.
        bubbleUntil = -1.0
        reactAt = -100.0
        callAtPoint = null
        wakeUntil = -1.0
        tapCount = 0
        queued = null
        running = false
        calledPending = false
    }

    /**
     * Pure function of its arguments: it uses no sim state or randomness. droop is set before the
     * egg return, so a low, non-sleepy egg also droops.
     */
    fun staticFrame(kind: MindTracePetKind, sleepy: Boolean, size: PSize, mood: MindTracePetMood = MindTracePetMood.calm): MindTracePetFrame {
        val f = MindTracePetFrame()
        if (mood == MindTracePetMood.low && !sleepy) f.droop = 1.0
        f.x = size.width / 2; f.lookX = 0.3; f.lookY = 0.0
        if (kind == MindTracePetKind.egg) return f
        if (sleepy) { f.lie = 1.0; f.sleeping = true } else { f.sit = 1.0 }
        return f
    }

    // ---- Per-frame advance (mutates internal state) -------------------------

    fun advance(now: Double, kind: MindTracePetKind, sleepy: Boolean, size: PSize, context: MindTracePetContext): MindTracePetFrame {
        // Any kind or mood change restarts the simulation from a fresh frame and t0.
        if (!initialized || lastKind != kind || lastMood != context.mood) {
            start(now, kind, sleepy, size, context)
        }
        val st = now - t0
        // Clamps the step to 0.001..0.1 s. After a 2 s stall, a walk moves at most speed × 0.1 and
        // the smoothing cannot jump.
        val dt = min(max(st - lastT, 0.001), 0.1)
        lastT = st
        cur.t = st
        ctxHold = context

        val reactAge = st - reactAt
        val reacting = reactAge < 1.8   // pops / cracks / brief channel bumps

        // Eggs return here, so they get no quips, gaze updates or mode changes.
        if (kind == MindTracePetKind.egg) return eggFrame(st, reactAge)

        // Walking is confined to 24%–74% of the width.
        val minX = size.width * 0.24
        val maxX = size.width * 0.74

        // Sleep gate (falling asleep waits until a walk ends).
        val wantSleep = sleepy && st >= wakeUntil
        // Falling asleep is deferred while walking. Waking enters a 3.4 s sit and stamps wakeAt
        // for the yawn further down.
        if (wantSleep && mode != Mode.sleep && mode != Mode.walk) {
            enter(Mode.sleep, st, Double.POSITIVE_INFINITY)
        } else if (!wantSleep && mode == Mode.sleep) {
            enter(Mode.sit, st, 3.4)
            wakeAt = st
        }

        var desiredFacing = if (cur.facing >= 0) 1.0 else -1.0

        if (mode == Mode.walk) {
            // Example: a happy running dog moves 52 × 1.3 × 1.9 ≈ 128.4 units/s, and a calm
            // walking cat moves 30.
            val spd = speedFor(kind) * moodSpeed(context.mood) * if (running) (if (kind == MindTracePetKind.dog) 1.9 else 1.5) else 1.0
            val dx = targetX - cur.x
            val step = spd * dt
            desiredFacing = if (dx >= 0) 1.0 else -1.0
            // Snaps to the target when it is within one step, which avoids overshooting back and
            // forth.
            if (abs(dx) <= step) {
                cur.x = targetX
                arrive(st, kind)
            } else {
                cur.x += (if (dx > 0) 1.0 else -1.0) * step
                cur.walkPhase += spd * 0.15 * dt
            }
        } else if (st >= modeUntil) {
            // Sleep has an infinite modeUntil, so it never reaches pickNext.
            pickNext(st, kind, context.mood, size, minX, maxX)
        }

        if (mode == Mode.play && kind == MindTracePetKind.cat) desiredFacing = 1.0

        // ---- desired animation channels ----
        var wSit = 0.0; var wLie = 0.0; var wAmp = 0.0; var wPaw = 0.0; var happy = 0.0
        when (mode) {
            Mode.sit  -> wSit = 1.0
            Mode.stand -> {}
            Mode.walk -> wAmp = 1.0
            Mode.play -> when (kind) {
                MindTracePetKind.dog -> happy = 0.85
                MindTracePetKind.cat -> { wSit = 1.0; wPaw = 1.0 }
                else -> { happy = 0.9; wSit = 1.0; wPaw = 1.0 }
            }
            Mode.lie  -> wLie = 1.0
            Mode.sleep -> wLie = 1.0
        }
        // Reactions and the post-arrival window force full happiness; mood only nudges happiness
        // outside them.
        if (reacting) happy = 1.0

        // mood body overrides
        if (st < arrivedHappyUntil) happy = 1.0
        if (!reacting && st >= arrivedHappyUntil) {
            if (context.mood == MindTracePetMood.happy) happy = max(happy, 0.35)
            if (context.mood == MindTracePetMood.low) happy = min(happy, 0.1)
        }

        // approach eases exponentially, closing 1 − e^(−rate·dt) of the gap each tick. At rate 6
        // and dt 0.1, that is about 45%.
        cur.sit = approach(cur.sit, wSit, 6.0, dt)
        cur.lie = approach(cur.lie, wLie, 4.0, dt)
        cur.amp = approach(cur.amp, wAmp, 8.0, dt)
        cur.pawUp = approach(cur.pawUp, wPaw, 7.0, dt)
        cur.happy = approach(cur.happy, happy, 9.0, dt)
        cur.droop = approach(cur.droop, if (context.mood == MindTracePetMood.low && !cur.sleeping && !reacting) 1.0 else 0.0, 3.0, dt)
        cur.facing = approach(cur.facing, desiredFacing, 10.0, dt)
        cur.pawPhase = st * (if (kind == MindTracePetKind.cat) 7.0 else 3.4)
        cur.sleeping = (mode == Mode.sleep && !reacting)

        // tail
        val aw = cur.happy > 0.5 || mode == Mode.play
        // Tail amplitude and frequency; the first matching row wins. For dogs, aw selects the
        // livelier pair.
        val (idleA, idleF) = when {
            kind == MindTracePetKind.dog && context.mood == MindTracePetMood.happy -> if (aw) (0.55 to 16.0) else (0.40 to 10.0)
            kind == MindTracePetKind.dog && context.mood == MindTracePetMood.low -> 0.12 to 3.0
            kind == MindTracePetKind.dog -> if (aw) (0.45 to 12.0) else (0.25 to 6.0)
            kind == MindTracePetKind.cat && context.mood == MindTracePetMood.happy -> 0.22 to 2.2
            kind == MindTracePetKind.cat && context.mood == MindTracePetMood.low -> 0.08 to 0.9
            kind == MindTracePetKind.cat -> 0.17 to 1.6
            context.mood == MindTracePetMood.happy -> 0.14 to 1.4
            context.mood == MindTracePetMood.low -> 0.05 to 0.7
            else -> 0.09 to 1.0
        }
        // Sleeping cuts the target tail amplitude to a quarter.
        val sleepSlow = if (cur.sleeping) 0.25 else 1.0
        cur.tailAmp = approach(cur.tailAmp, idleA * sleepSlow, 6.0, dt)
        cur.tailSpeed = idleF

        // gestures
        cur.lift = 0.0; cur.squash = 0.0; cur.mouth = 0.0
        if (kind == MindTracePetKind.dog) {
            if (reacting) {
                // The hop decays linearly across the reaction. At reactAge 0.25: (1 − 0.139) ×
                // |sin(0.55π)| × 15 ≈ 12.8.
                cur.lift = (1 - reactAge / 1.8) * (abs(sin(reactAge * Math.PI * 2.2)) * 15)
                cur.mouth = 0.85
            } else if (mode == Mode.play) {
                // Ramps the play bounce in over its first 0.4 s.
                val b = min(1.0, (st - modeSince) / 0.4)
                cur.lift = abs(sin((st - modeSince) * 5.2)) * 8 * b
                cur.mouth = 0.4 + sin(st * 5.2) * 0.3
            }
        } else if (reacting) {
            val fq = if (kind == MindTracePetKind.cat) 22.0 else 6.3
            val mag = if (kind == MindTracePetKind.cat) 0.30 else 0.45
            cur.squash = sin(reactAge * fq) * mag * (1 - reactAge / 1.8)
        }
        if (context.mood == MindTracePetMood.happy && !cur.sleeping && cur.lie < 0.3 && mode != Mode.walk && !reacting) {
            // Happy idle pets hop for 0.5 s in every 2.8 s cycle, peaking at 7.
            val ph = st % 2.8
            if (ph < 0.5) cur.lift = max(cur.lift, sin(ph / 0.5 * Math.PI) * 7)
        }
        if (kind == MindTracePetKind.dog && context.mood == MindTracePetMood.happy && !cur.sleeping && cur.lie < 0.3 && cur.mouth < 0.3 && !reacting) {
            cur.mouth = 0.38 + sin(st * 6) * 0.12
        }
        // Opens the mouth in a half-sine yawn for 1.6 s after waking, unless the pet is happy.
        if (st - wakeAt < 1.6 && cur.happy < 0.5) cur.mouth = max(cur.mouth, sin((st - wakeAt) / 1.6 * Math.PI))

        // blink
        val bp = (st + 1.3) % 4.3
        cur.blink = if (bp < 0.14) sin(bp / 0.14 * Math.PI) else 0.0

        updateLook(st, kind, size, dt)

        // The next quip is rescheduled 11–18 s ahead even when this one is skipped for sleep or a
        // visible bubble.
        if (st >= nextQuipAt) {
            nextQuipAt = st + 11 + rand() * 7
            if (mode != Mode.sleep && st >= bubbleUntil) {
                val list = MindTracePetCopy.idle(context)
                if (list.isNotEmpty()) {
                    say(list[(rand() * list.size).toInt() % list.size], st, 4.2)
                }
            }
        }
        return cur.copy()
    }

    // ---- Interaction --------------------------------------------------------

    fun poke(now: Double, kind: MindTracePetKind, sleepy: Boolean, context: MindTracePetContext) {
        val st = now - t0
        tapCount++
        if (sleepy && kind != MindTracePetKind.egg) {
            // A sleepy tap only grants 4.5 s of wakefulness, and advance's sleep gate then does
            // the waking. It sets no reaction.
            wakeUntil = st + 4.5
            say(MindTracePetCopy.sleepyTap[(tapCount - 1) % MindTracePetCopy.sleepyTap.size], st, 2.8)
            return
        }
        reactAt = st
        // Eggs change no mode; their reaction shows only through reactAt in eggFrame.
        if (kind == MindTracePetKind.dog) enter(Mode.stand, st, 1.9) else if (kind != MindTracePetKind.egg) enter(Mode.sit, st, 2.4)
        // Cancels any walk plan, so a later arrival carries no leftover call or queued mode.
        queued = null; running = false; calledPending = false
        val list = MindTracePetCopy.tap(context)
        say(list[(tapCount - 1) % list.size], st, 2.6)
    }

    fun tapElsewhere(p: Pt, now: Double, kind: MindTracePetKind, sleepy: Boolean, size: PSize, context: MindTracePetContext) {
        val st = now - t0
        // Taps above 63% of the height only redirect the gaze for 1.6 s.
        val groundY = size.height * 0.63
        // Eggs and sleepy pets treat every tap as a poke.
        if (kind == MindTracePetKind.egg || sleepy) { poke(now, kind, sleepy, context); return }
        if (p.y < groundY) { lookOverridePoint = p; lookOverrideUntil = st + 1.6; return }
        // The call is recorded before the distance check, so even a near tap draws 1.4 s of gaze
        // through updateLook.
        callAtPoint = p; callAtTime = st
        val minX = size.width * 0.24; val maxX = size.width * 0.74
        val clampedX = min(max(p.x, minX), maxX)
        // If the clamped point is within 16 units, the pet only looks instead of walking.
        if (abs(clampedX - cur.x) < 16) { lookOverridePoint = p; lookOverrideUntil = st + 1.2; return }
        targetX = clampedX; running = true; calledPending = true; queued = null
        enter(Mode.walk, st, Double.POSITIVE_INFINITY)
        // Shares tapCount with poke, so call and tap lines advance together.
        tapCount++
        val list = MindTracePetCopy.call(context)
        say(list[(tapCount - 1) % list.size], st, 2.2)
    }

    // ---- Core brain ---------------------------------------------------------

    private fun start(now: Double, kind: MindTracePetKind, sleepy: Boolean, size: PSize, ctx: MindTracePetContext) {
        initialized = true; lastKind = kind; lastMood = ctx.mood
        t0 = now; lastT = 0.0
        reactAt = -100.0; wakeAt = -100.0; wakeUntil = -1.0; arrivedHappyUntil = -1.0
        cur = MindTracePetFrame()
        cur.x = size.width * 0.5; cur.facing = 1.0; cur.sleeping = false
        targetX = cur.x
        // Eggs never start asleep. The mode's starting pose is preset so no blend-in is visible.
        mode = if (sleepy && kind != MindTracePetKind.egg) Mode.sleep else Mode.sit
        modeSince = 0.0; modeUntil = if (mode == Mode.sleep) Double.POSITIVE_INFINITY else 3.0
        if (mode == Mode.sleep) cur.lie = 1.0
        if (mode == Mode.sit) cur.sit = 1.0
        nextQuipAt = 9.0
        // Greeting bubble at sim time 0.2, lasting 3.6 s.
        say(MindTracePetCopy.greeting(ctx), 0.2, 3.6)
    }

    private fun enter(m: Mode, t: Double, dur: Double) { mode = m; modeSince = t; modeUntil = t + dur }

    private fun arrive(t: Double, kind: MindTracePetKind) {
        running = false
        val after = queued
        if (calledPending) {
            calledPending = false
            enter(Mode.sit, t, 3.6); arrivedHappyUntil = t + 2.4; reactAt = t
            val list = MindTracePetCopy.tap(ctxHold)
            // The post-increment indexes with the old count, matching poke's tapCount − 1 after
            // its increment.
            say(list[tapCount++ % list.size], t, 2.6)
            return
        }
        if (after != null) {
            queued = null
            val mins = if (after == Mode.play) 3.8 else 4.0
            enter(after, t, mins)
        } else {
            // Without a call or a queued mode, the pet pauses standing for 1.0–2.2 s.
            enter(Mode.stand, t, 1.0 + rand() * 1.2)
        }
    }

    private fun pickNext(t: Double, kind: MindTracePetKind, mood: MindTracePetMood, size: PSize, minX: Double, maxX: Double) {
        val weights: List<Pair<Mode, Double>> = when (kind) {
            MindTracePetKind.dog -> listOf(Mode.walk to 34.0, Mode.sit to 24.0, Mode.stand to 10.0, Mode.play to 22.0, Mode.lie to 10.0)
            MindTracePetKind.cat -> listOf(Mode.walk to 26.0, Mode.sit to 28.0, Mode.lie to 28.0, Mode.play to 18.0)
            else -> listOf(Mode.walk to 18.0, Mode.sit to 44.0, Mode.lie to 18.0, Mode.play to 20.0)
        }
        val w2 = weights.map { (m, w) ->
            when {
                // Example: for a happy dog, walk 49.3, play 31.9, sit 16.8, stand 10 and lie 7
                // total 115, so walk is picked about 43% of the time.
                mood == MindTracePetMood.happy && (m == Mode.play || m == Mode.walk) -> m to w * 1.45
                mood == MindTracePetMood.happy && (m == Mode.lie || m == Mode.sit) -> m to w * 0.7
                mood == MindTracePetMood.low && (m == Mode.play || m == Mode.walk) -> m to w * 0.45
                mood == MindTracePetMood.low && (m == Mode.lie || m == Mode.sit) -> m to w * 1.55
                else -> m to w
            }
        }
        val total = w2.sumOf { it.second }
        var r = rand() * total
        var choice = Mode.sit
        // Roulette selection over the cumulative weights. sit is the fallback if r never drops
        // below zero.
        for ((m, w) in w2) { r -= w; if (r < 0) { choice = m; break } }

        if (choice == Mode.walk) {
            var nx = minX + rand() * (maxX - minX)
            // Avoids tiny walks. With width 400 (range 96..296, midpoint 196), cur.x 200 and a
            // draw of 230, the target becomes max(110, 96) = 110.
            if (abs(nx - cur.x) < 50) nx = if (cur.x < (minX + maxX) / 2) min(cur.x + 90, maxX) else max(cur.x - 90, minX)
            targetX = nx
            enter(Mode.walk, t, Double.POSITIVE_INFINITY)
        } else if (choice == Mode.play && kind == MindTracePetKind.cat) {
            // Cats play at a fixed spot; they walk there first with play queued if they are more
            // than 10 units away.
            val dest = size.width * 0.66 - 40
            if (abs(cur.x - dest) > 10) { targetX = dest; queued = Mode.play; enter(Mode.walk, t, Double.POSITIVE_INFINITY) }
            else enter(Mode.play, t, 3.8)
        } else if (choice == Mode.play) {
            enter(Mode.play, t, 3.4 + rand() * 1.0)
        } else if (choice == Mode.sit) {
            enter(Mode.sit, t, 3.5 + rand() * 3.0)
        } else if (choice == Mode.stand) {
            enter(Mode.stand, t, 2.0 + rand() * 1.5)
        } else if (choice == Mode.lie) {
            enter(Mode.lie, t, 6.0 + rand() * 4.0)
        } else enter(Mode.sit, t, 4.0)
    }

    private fun moodSpeed(m: MindTracePetMood) = when (m) { MindTracePetMood.happy -> 1.3; MindTracePetMood.calm -> 1.0; MindTracePetMood.low -> 0.55 }
    /**
     * Base walking speeds in size units per sim second.
     */
    private fun speedFor(kind: MindTracePetKind) = when (kind) { MindTracePetKind.dog -> 52.0; MindTracePetKind.cat -> 30.0; else -> 24.0 }

    private fun updateLook(t: Double, kind: MindTracePetKind, size: PSize, dt: Double) {
        val facing = if (cur.facing >= 0) 1.0 else -1.0
        val scale = 1.32
        val headR = 16 * scale
        // Estimates the head centre from the scaled art offsets, shifted toward the facing side.
        val headCX = cur.x + headR * facing
        val headCY = MindTracePetArt.groundY(size) - 44 * scale

        val tap = lookOverridePoint
        val called = callAtPoint
        var active: Pt? = null
        // Gaze priority: a tap override, then a call younger than 1.4 s, then an ambient target,
        // which applies only to awake non-walking pets that are happy, or cats that are not low.
        if (tap != null && t < lookOverrideUntil) active = tap
        else if (called != null && (t - callAtTime) < 1.4) active = called
        else if (!cur.sleeping && mode != Mode.walk && (ctxHold.mood == MindTracePetMood.happy || kind == MindTracePetKind.cat && ctxHold.mood != MindTracePetMood.low)) {
            active = MindTracePetArt.lookTarget(kind, t, size)
        }

        var tx: Double; var ty: Double
        if (mode == Mode.walk) { tx = 0.45; ty = 0.0 }
        else if (active != null) {
            // Normalised and clamped. A target 50 units ahead of the head gives tx 0.5; one far
            // behind clamps to −0.6.
            tx = max(-0.6, min(1.0, (active.x - headCX) * facing / 100))
            ty = max(-1.0, min(1.0, (active.y - headCY) / 70))
        } else {
            tx = sin(t * 0.5) * 0.35
            ty = sin(t * 0.37 + 1) * 0.15 + if (kind == MindTracePetKind.bear) 0.2 else 0.0
            if (ctxHold.mood == MindTracePetMood.low) { ty = 0.5 + sin(t * 0.37) * 0.05; tx *= 0.35 }
        }
        // Sleeping overrides every gaze target with a fixed downward look.
        if (cur.sleeping) { tx = 0.2; ty = 0.3 }

        cur.lookX = approach(cur.lookX, tx, 6.0, dt)
        cur.lookY = approach(cur.lookY, ty, 6.0, dt)
    }

    // ---- egg frame ----------------------------------------------------------

    private fun approach(v: Double, target: Double, rate: Double, dt: Double): Double =
        v + (target - v) * (1 - exp(-rate * dt))

    /**
     * Writes the result back into cur, so the egg state carries into the next tick.
     */
    private fun eggFrame(t: Double, react: Double): MindTracePetFrame {
        val f = cur.copy()
        f.t = t
        val mood = ctxHold.mood
        val cycle = when (mood) { MindTracePetMood.happy -> 4.2; MindTracePetMood.low -> 15.0; MindTracePetMood.calm -> 9.0 }
        val jam = when (mood) { MindTracePetMood.happy -> 1.5; MindTracePetMood.low -> 0.5; MindTracePetMood.calm -> 1.0 }
        val ph = t % cycle
        var wob = sin(t * (if (mood == MindTracePetMood.happy) 2.6 else 1.6)) * (if (mood == MindTracePetMood.happy) 0.05 else if (mood == MindTracePetMood.low) 0.012 else 0.03)
        // A damped jolt runs during the first 0.9 s of each mood-length cycle, scaled by jam.
        if (ph < 0.9) wob += sin(ph * 16) * 0.11 * jam * (1 - ph / 0.9)
        // Each tap adds 0.1 crack, up to 0.5. A reaction briefly raises it toward 1 and replaces
        // the idle wobble.
        var cr = min(0.5, tapCount * 0.1)
        if (react < 1.8) { wob = sin(react * 26) * 0.22 * (1 - react / 1.8); cr = max(cr, 1 - react / 1.8) }
        f.wobble = wob; f.crack = cr
        cur = f
        return f.copy()
    }

    // ---- Random -------------------------------------------------------------

    private fun rand(): Double {
        // xorshift64
        var x = rng
        // Standard 13/7/17 xorshift shifts on 64 bits.
        x = x xor (x shl 13)
        x = x xor (x shr 7)
        x = x xor (x shl 17)
        rng = x
        // Yields values from 0 to 0.99999 in steps of 0.00001, never 1.
        val u = (x % 100000uL).toDouble() / 100000
        return u
    }

    /**
     * Replaces any bubble currently showing.
     */
    private fun say(text: String, t: Double, dur: Double) {
        bubbleText = text; bubbleFrom = t; bubbleUntil = t + dur
    }
}

/*
 * Procedurally paints the courtyard's ambient layers onto an InkCtx: clouds, light rays, lamp
 * glows, fog, the deer, falling particles and rare sky events. Each draw method's output depends
 * only on t, the season's look and weather, topInset, and the geometry or size passed in. Every
 * particle method seeds its own TodaySeededRandom with a fixed constant on each call, so the same
 * values return every frame and only t makes things move. The order of next() calls therefore
 * decides which value each particle receives. Methods that change the transform, blend or blur
 * save the canvas plus the ctx's blurSigma and blend first, and restore all three in a finally
 * block. gust() is the shared wind signal that sways the lantern and pushes snow, rain, petals,
 * leaves and the ground drift.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import com.belnorel.app.design.hex
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.model.TodayPlace
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * 今日小院的环境层：天空云、光带、灯影、雾、小鹿、粒子与天景事件，全部用水墨工具程序化绘制。
 */
class TodaySceneLayers(
    /** 环境明暗与天气：云 / 光带 / 雾 / 灯影 / 粒子，全按此取色与取量。 */
    val season: TodaySeasonScene,

    /** 顶部安全区高度（像素），作为天空事件的泳道起点。 */
    val topInset: Float,
) {
    /**
     * Both are getters, so each access reads the current season.look or season.weather rather than
     * a value captured at construction.
     */
    private val look: TodaySceneLook get() = season.look
    private val weather: TodaySceneWeather get() = season.weather

    /** 小鹿与灯笼共用的水墨画笔。 */
    val inkPainter = InkPainter(SeasonSceneSpec(), season.term.rawValue, 1, 100f, 100f, 0.27)

    /** 0...1 阵风强度：随时间起伏，按风力缩放。 */
    fun gust(t: Double): Double {
        // lull is zero for half of each sin(0.5t) period, about 6.3 s of every 12.6 s, which
        // leaves calm stretches between gusts.
        val lull = max(0.0, sin(0.5 * t))
        // The 0.22 floor keeps a minimum breeze, the sum is scaled by weather.wind, and the result
        // is clamped at 1. With wind = 1 the value runs from 0.22 (either sine at or below zero)
        // up to the clamp, since the raw peak is 1.4 + 0.22 = 1.62. With wind = 0 it is always 0.
        return min(1.0, (lull * 1.4 * max(0.0, sin(t * 0.33 + 1.1)) + 0.22) * weather.wind)
    }

    // ─── drawSky：天空云 ───

    /** 漂移云团：远近三拨，少量软云团程序化叠出。 */
    fun drawSky(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        // Nothing is drawn when clouds would be practically invisible.
        if (look.cloudAlpha <= 0.01) return
        class Bank(val y: Float, val w: Float, val h: Float, val speed: Double, val phase: Double, val alpha: Double)
        val banks = listOf(
            Bank(0.085f, 0.46f, 0.052f, 0.032, 0.0, 0.85),
            Bank(0.15f, 0.6f, 0.06f, 0.022, 2.3, 1.0),
            Bank(0.235f, 0.52f, 0.046f, 0.04, 4.1, 0.7),
        )
        // Seeded afresh on every call, so each puff's offset and radius stay identical from frame
        // to frame and only the bank centre moves. Each puff consumes three values, so adding or
        // reordering banks reshuffles every later puff.
        val rand = TodaySeededRandom(11L)
        for (bank in banks) {
            /**
             * The bank's horizontal fraction wraps through 0..1 and is stretched to -0.3..1.3 of
             * the frame width, so banks enter and leave fully off screen. Example: speed 0.032,
             * phase 0 and t = 10 give 0.32, then 0.32 × 1.6 − 0.3 = 0.212 of the width. x uses the
             * raw frame width, while y goes through g.point.
             */
            val cx = (((bank.speed * t + bank.phase / 6.28) % 1.0).toFloat() * 1.6f - 0.3f) * g.frame.width
            val bankY = g.point(0, bank.y).y
            val bw = g.width(bank.w)
            val bh = g.height(bank.h)
            // 每拨六团软云，渐变软边，模拟远处流云。
            for (i in 0 until 6) {
                // Puffs scatter across the bank: x within half the bank width either way, y within
                // 30% of its height either way.
                val ox = (rand.next().toFloat() - 0.5f) * bw
                val oy = (rand.next().toFloat() - 0.5f) * bh * 0.6f
                // The radius falls in 0.55..1.15 of the bank height; the ellipse radii are 3.2r
                // across and 2r down, which flattens each puff.
                val r = (rand.next().toFloat() * 0.6f + 0.55f) * bh
                val cloud = look.cloudColor
                c.fillSoftEllipse(
                    Offset(ox + cx, bankY + oy),
                    3.2f * r,
                    r * 2.0f,
                    listOf(
                        op(cloud, look.cloudAlpha * bank.alpha),
                        op(cloud, look.cloudAlpha * bank.alpha * 0.35),
                        Color.Transparent,
                    ),
                )
            }
        }
    }

    // ─── drawRays：斜射光带 ───

    fun drawRays(c: InkCtx, size: Size, t: Double) {
        class Ray(val x: Float, val w: Float, val speed: Double, val phase: Double, val strength: Double)
        // The shared apex sits beyond the top-right corner, so all four beams fan down and to the
        // left from off screen.
        val origin = Offset(size.width * 1.08f, -size.height * 0.06f)
        val rays = listOf(
            Ray(0.10f, 0.11f, 0.42, 0.0, 1.00),
            Ray(0.34f, 0.07f, 0.55, 1.7, 0.80),
            Ray(0.56f, 0.13f, 0.36, 3.1, 0.90),
            Ray(0.78f, 0.06f, 0.62, 4.6, 0.70),
        )
        // Blur and blend are saved because Plus is set below; the finally block restores them
        // along with the canvas state.
        val blurSigma = c.blurSigma
        val blend = c.blend
        c.canvas.save()
        try {
            // Additive blending brightens whatever lies beneath instead of covering it.
            c.blend = BlendMode.Plus
            for (ray in rays) {
                // Each beam breathes on its own: the sine is remapped to 0..1 and then to
                // 0.035..0.11 before strength and raysAlpha scale it, so the breathing alone never
                // takes a beam to zero.
                val breath = (sin(ray.speed * t + ray.phase) * 0.5 + 0.5) * 0.075 + 0.035
                val a = breath * ray.strength * look.raysAlpha
                val ty = size.height * 0.8f
                val tx = ray.x * size.width
                // A triangle from the shared apex to a base ray.w of the width wide, centred on tx
                // at 80% of the height.
                val path = Path().apply {
                    moveTo(origin.x, origin.y)
                    lineTo(tx - size.width * ray.w / 2f, ty)
                    lineTo(size.width * ray.w / 2f + tx, ty)
                    close()
                }
                val rayColor = rayTint
                // The gradient runs from the apex to the base centre, so each beam fades out
                // toward its foot.
                c.fill(
                    path, inkLinear(
                        listOf(
                            op(rayColor, a),
                            op(rayColor, a * 0.35),
                            Color.Transparent,
                        ),
                        origin,
                        Offset(tx, ty),
                    ),
                )
            }
        } finally {
            c.canvas.restore()
            c.blurSigma = blurSigma
            c.blend = blend
        }
    }

    // ─── drawGlow：灯笼辉光 + 脉冲（每盏不同相位） ───

    fun drawGlow(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        val intensity = look.glowIntensity
        // All lamps are skipped when glowIntensity is essentially off.
        if (intensity <= 0.01) return
        val p = glowAmber
        val pd = glowAmberDeep

        // A radial halo with full alpha at the centre, 35% midway and transparent at the rim; deep
        // defaults to the amber colour.
        fun glow(ctx: InkCtx, at: Offset, radius: Float, alpha: Double, deep: Color = p) {
            ctx.fill(
                circleAt(at, radius), inkRadial(
                    listOf(
                        op(deep, alpha),
                        op(deep, alpha * 0.35),
                        Color.Transparent,
                    ),
                    at, radius,
                ),
            )
        }

        // A flat elliptical light pool on the ground below a lamp, with the same falloff but 40%
        // in the middle.
        fun pool(ctx: InkCtx, color: Color, at: Offset, rx: Float, ry: Float, alpha: Double) {
            ctx.fillSoftEllipse(
                at,
                rx,
                ry,
                listOf(
                    op(color, alpha),
                    op(color, alpha * 0.4),
                    Color.Transparent,
                ),
            )
        }

        // 左上灯（带深色内核）+ 落地光池。
        val n2 = sin(1.7 * t) * 0.14 + 0.72 + sin(4.3 * t + 1.2) * 0.08 + sin(9.1 * t + 0.4) * 0.06
        // n2 sums three sines into a flicker between 0.44 and 1.0 (0.72 ± 0.28). The wide
        // deep-amber halo is drawn first and the small amber core over it, at the same point.
        glow(c, g.point(0.122, 0.527), g.width(0.110), 0.42 * n2 * intensity, pd)
        glow(c, g.point(0.122, 0.527), g.width(0.045), n2 * 0.30 * intensity)
        pool(c, p, g.point(0.125, 0.805), g.width(0.34), g.height(0.045), n2 * 0.20 * intensity)

        // 左下灯 + 落地光池。
        val n1 = sin(0.62 * t + 2.0) * 0.10 + 0.84 + sin(2.1 * t) * 0.04
        // n1 flickers within 0.70..0.98, steadier than the upper lamp.
        glow(c, g.point(0.087, 0.650), g.width(0.130), n1 * 0.30 * intensity)
        pool(c, p, g.point(0.100, 0.775), g.width(0.26), g.height(0.035), n1 * 0.14 * intensity)

        // 中间灯（慢摆）。
        val n3 = sin(0.45 * t) * 0.07 + 0.88 + sin(3.3 * t + 0.8) * 0.04
        // n3 stays within 0.77..0.99, dominated by the slow 0.45 rad/s term.
        glow(c, g.point(0.443, 0.648), g.width(0.160), n3 * 0.30 * intensity)
        pool(c, p, g.point(0.443, 0.765), g.width(0.30), g.height(0.04), n3 * 0.18 * intensity)

        // 右侧灯影。
        val n4 = sin(t * 0.8 + 1.0) * 0.10 + 0.82
        // n4 is a single sine in 0.72..0.92, the smoothest of the four lamps.
        glow(c, g.point(0.985, 0.628), g.width(0.110), 0.26 * n4 * intensity)
        pool(c, p, g.point(0.950, 0.800), g.width(0.22), g.height(0.03), n4 * 0.12 * intensity)
    }

    // ─── drawInterior：窗上剪影（每 12s 一回） ───

    fun drawInterior(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        // The shadow runs for the first 2.6 s of every 12 s cycle: at t = 14 the phase is 2.0 and
        // it shows, at t = 15 the phase is 3.0 and it does not.
        val cycle = 12.0
        val dur = 2.6
        val phase = t % cycle
        if (phase >= dur) return
        // ph goes 0→1 across the visible window, and sin(π·ph) rises to 1 at the midpoint and back
        // to 0, so the shade fades in and out with no jump.
        val ph = phase / dur
        val bright = sin(PI * ph)

        // 窗纸上一道走过的暗影。
        val nx = g.point(ph * 0.05 + 0.418, 0).x
        val baseY = g.point(0, 0.615).y
        val glowBottom = g.point(0, 0.700).y
        val rw = g.width(0.016)
        // The lamp term has a 0.35 floor, so the figure still shows when glowIntensity is zero.
        // Example: at ph = 0.5 with glowIntensity 1, 1 × 0.34 × 1.0 = 0.34.
        val a = bright * 0.34 * (look.glowIntensity * 0.65 + 0.35)
        val shade = hex("2A1E14")
        val h = glowBottom - baseY
        // A tall, narrow ellipse spanning 61.5% to 70% of the height, filled by a radial gradient
        // centred in it whose radius is half the ellipse height.
        c.fill(
            ellipseIn(nx - rw / 2f, baseY, rw, h),
            inkRadial(
                listOf(
                    op(shade, a),
                    op(shade, a * 0.4),
                    Color.Transparent,
                ),
                Offset(nx, (baseY + glowBottom) / 2f),
                h / 2f,
            ),
        )
    }

    // ─── drawLantern：灯笼（随风摇摆） ───

    fun drawLantern(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        val gl = gust(t)
        // Two sines (raw amplitude up to 2.3) are scaled from 0.5 at no wind to 1.0 at wind = 1,
        // then a gust-driven term of up to 3.2 oscillating at 2.2 rad/s is added.
        val swing = (sin(1.15 * t) * 1.6 + sin(2.9 * t + 0.6) * 0.7) *
            (weather.wind * 0.5 + 0.5) +
            gl * 3.2 * sin(t * 2.2)
        val blurSigma = c.blurSigma
        val blend = c.blend
        c.canvas.save()
        try {
            // The lantern is authored in a 360 × 640 space; translate then scale maps that space
            // onto imageRect, so TodayInkLantern.draw works in those design units.
            c.translate(g.imageRect.left, g.imageRect.top)
            c.scale(g.imageRect.width / 360f, g.imageRect.height / 640f)
            TodayInkLantern.draw(c, inkPainter, swing)
        } finally {
            c.canvas.restore()
            c.blurSigma = blurSigma
            c.blend = blend
        }
    }

    // ─── drawFog：低处雾气层（front 为近景，较淡） ───

    fun drawFog(c: InkCtx, g: TodaySceneGeometry, t: Double, front: Boolean) {
        // The near (front) layer is drawn at 55% of fogAlpha.
        val alpha = look.fogAlpha * (if (front) 0.55 else 1.0)
        class Band(val y: Float, val w: Float, val h: Float, val speed: Double, val phase: Double, val alpha: Double)
        val bands = if (front) listOf(
            Band(0.815f, 0.7f, 0.05f, 0.055, 0.0, 0.9),
            Band(0.845f, 0.55f, 0.04f, 0.042, 2.1, 0.7),
        ) else listOf(
            Band(0.76f, 0.8f, 0.06f, 0.045, 1.0, 0.8),
            Band(0.795f, 0.65f, 0.055f, 0.06, 3.5, 1.0),
            Band(0.87f, 0.9f, 0.07f, 0.035, 5.0, 0.9),
        )
        for (b in bands) {
            // Each band's centre swings 0.26 either side of the middle at speed × 1.9, so centres
            // stay between 0.24 and 0.76 and never wrap.
            val cx = sin(b.speed * t * 1.9 + b.phase) * 0.26 + 0.5
            val centerN = g.point(cx, b.y)
            val fog = look.fogColor
            // The vertical radius is 1.6 times the band height.
            c.fillSoftEllipse(
                centerN,
                g.width(b.w),
                g.height(b.h) * 1.6f,
                listOf(
                    op(fog, alpha * b.alpha),
                    op(fog, b.alpha * alpha * 0.4),
                    Color.Transparent,
                ),
            )
        }
    }

    // ─── drawDeer：走动 / 躺卧 ───

    fun drawDeer(
        c: InkCtx,
        g: TodaySceneGeometry,
        t: Double,
        pose: TodayDeerPose,
        deerLies: Boolean,
        lieAlpha: Float,
    ) {
        val standW = g.width(0.175)
        // Fixed aspect ratios tie each pose's height to one width fraction: 0.175 of the width
        // standing, 0.185 lying.
        val standH = standW * 1.5172414f
        val lieW = g.width(0.185)
        val lieH = lieW * 1.2398082f
        val foot = g.point(pose.footX, pose.footY)
        // 步态起伏：走动时上下颠、左右倾、前后伸缩。
        val step = if (pose.walking) sin(pose.gaitPhase * 9 * PI * 2) else 0.0
        // gaitPhase is multiplied by nine full turns, so one unit of gaitPhase makes nine step
        // cycles. Taking |step| makes the body rise twice per sine cycle.
        val bob = abs(step)
        // Negative y lifts the body, by at most 4.6 px at the peak of each step.
        val lift = -bob * 4.6
        // While walking the lean is 1.4° to 2.5° (rotateDegrees below), signed by facing
        // direction; standing uses idleTilt instead.
        val tilt = if (pose.walking) (if (pose.facingRight) 1.0 else -1.0) * (1.1 * bob + 1.4) else 0.0
        val stretch = if (pose.walking) 1 + step * 0.035 else 1.0
        val turn = t * 2 * PI
        // turn / 3.2 gives a 3.2 s breathing period with ±2.2% vertical scale.
        val breath = 1 + sin(turn / 3.2) * 0.022
        // A slow ±1.5° sway applies only while the deer is not walking.
        val idleTilt = if (pose.walking) 0.0 else sin(0.55 * t + 1.3) * 1.5
        val painter = inkPainter

        // 脚下阴影。
        val shadowW = (if (deerLies) lieW else standW) * (if (deerLies) 0.95f else 0.78f)
        // The shadow is 95% of the lying width when lying and 78% of the standing width otherwise.
        // It lightens from 0.10 to 0.075 as the body lifts (bob 0→1).
        val shadowA = (1 - 0.25 * bob) * 0.1
        val shadowH = 0.26f * shadowW
        // The shadow shifts 4% of its width opposite the facing direction.
        val shadowX = foot.x + (if (pose.facingRight) -shadowW * 0.04f else shadowW * 0.04f)
        val shadowRy = shadowH / 2
        // The ellipse is placed so its lower edge sits 0.09 × shadowW below the foot point.
        val shadowY = foot.y - shadowRy + 0.09f * shadowW
        val shadowRx = shadowW / 2
        c.fill(
            inkEllipsePath(shadowX, shadowY, shadowRx, shadowRy),
            inkRadial(
                listOf(op(deerShadowTint, shadowA), op(deerShadowTint, 0.0)),
                Offset(shadowX, shadowY),
                shadowRx,
            ),
        )

        // 站姿与卧姿按 lieAlpha 交叉淡化；半透明时画进一个覆盖整个画布的图层。
        val standAlpha = 1f - lieAlpha
        // standAlpha = 1 − lieAlpha. Each pose is skipped entirely below 0.001, so at lieAlpha 0
        // or 1 only one pose draws.
        if (!(standAlpha <= 0.001f)) {
            val blurSigma = c.blurSigma
            val blend = c.blend
            // When fully opaque a plain save suffices. Otherwise saveLayer composites the whole
            // deer at standAlpha as one image, so overlapping strokes don't stack their
            // transparency; the huge bounds keep the layer covering any transform.
            if (standAlpha >= 0.999f) {
                c.canvas.save()
            } else {
                c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = standAlpha })
            }
            try {
                // The order matters: move to the foot plus lift, rotate, scale, then shift so the
                // drawing's bottom centre lands on the foot. Rotation and breathing therefore
                // pivot around the feet.
                c.translate(foot.x, foot.y + lift.toFloat())
                c.rotateDegrees(tilt + idleTilt)
                // When facingRight is true, x is scaled by −1 so the drawing is mirrored;
                // otherwise it is unmirrored. stretch lengthens and shortens it along that axis.
                c.scale(((if (!pose.facingRight) 1.0 else -1.0) * stretch).toFloat(), breath.toFloat())
                c.translate(-standW / 2, -standH)
                // The gait angle is passed only while walking; when standing, null is passed
                // instead.
                TodayInkDeer.draw(
                    c,
                    painter,
                    Size(standW, standH),
                    false,
                    if (pose.walking) pose.gaitPhase * 9 * PI * 2 else null,
                    t = t,
                )
            } finally {
                c.canvas.restore()
                c.blurSigma = blurSigma
                c.blend = blend
            }
        }
        if (!(lieAlpha <= 0.001f)) {
            val blurSigma = c.blurSigma
            val blend = c.blend
            if (lieAlpha >= 0.999f) {
                c.canvas.save()
            } else {
                c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = lieAlpha })
            }
            try {
                c.translate(foot.x, foot.y)
                // The lying deer gets only a slower breathing scale (4.2 s period, ±1.4%), with no
                // tilt or flip.
                c.scale(1f, (1 + sin(turn / 4.2) * 0.014).toFloat())
                c.translate(-lieW / 2, -lieH)
                drawLyingDeer(c, painter, lieW, lieH, t)
            } finally {
                c.canvas.restore()
                c.blurSigma = blurSigma
                c.blend = blend
            }
        }
    }

    /** 每 cycle 秒一次、持续 duration 秒的平滑鼓包（sin²）。 */
    private fun bump(time: Double, cycle: Double, duration: Double, offset: Double): Double {
        // Example: bump(t, 5.7, 0.18, 1.5) at t = 4.29 gives d = 5.79 % 5.7 = 0.09, the window's
        // midpoint, so s = sin(π/2) = 1 and the result is 1.
        val d = (time + offset) % cycle
        // Written as !(d < duration), so a NaN time also returns 0.
        if (!(d < duration)) return 0.0
        val s = sin(d * PI / duration)
        return s * s
    }

    private fun drawLyingDeer(c: InkCtx, painter: InkPainter, width: Float, height: Float, t: Double) {
        // A small constant sway (about ±1.5) with two rarer events: a dip of up to 3 lasting 3.2 s
        // every 17 s, and a lift of up to 2.2 lasting 2.6 s every 29 s.
        val sway = sin(0.31 * t) * 1.0 + sin(0.83 * t + 1.0) * 0.5 - bump(t, 17.0, 3.2, 5.0) * 3.0 +
            bump(t, 29.0, 2.6, 11.0) * 2.2
        // Two 0.18 s blink schedules. Every 11.4 s the second starts 0.34 s before one of the
        // first, giving a double blink; min caps any overlap at 1.
        val blink = min(1.0, bump(t, 5.7, 0.18, 1.5) + bump(t, 11.4, 0.18, 1.84))
        TodayInkDeer.draw(c, painter, Size(width, height), true, null, sway, blink, t)
    }

    // ─── drawEaveSnow：每 6s 从三处檐口之一抖落一小撮雪 ───

    fun drawEaveSnow(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        // batch changes every 6 s and seeds the generator with batch + 3, so each drop picks its
        // eave and flake layout once and replays it identically while it lasts.
        val batch = (t / 6.0).toInt()
        val phase = t % 6.0
        // Flakes fall only during the first 1.7 s of each 6 s window.
        if (phase < 1.7) {
            val rand = TodaySeededRandom((batch + 3).toLong())
            val spots = listOf(Offset(0.16f, 0.482f), Offset(0.29f, 0.47f), Offset(0.36f, 0.548f))
            // The first rand value picks one of three eave spots; % 3 keeps the index within 0..2.
            val origin = g.point(spots[(rand.next() * 3).toInt() % 3])
            val prog = phase / 1.7
            // All three rand values per flake are drawn before the visibility test, so the
            // sequence stays aligned whether or not a flake shows.
            for (i in 0 until 9) {
                val delay = rand.next() * 0.35
                // Each flake starts up to 0.35 of the window late but still finishes at prog = 1.
                // Example: prog 0.5 and delay 0.2 give 0.3 / 0.8 = 0.375.
                val local = max(0.0, prog - delay) / (1 - delay)
                val dx = (rand.next().toFloat() - 0.5f) * g.width(0.05)
                val r = rand.next().toFloat() * 1.6f + 0.8f
                if (local > 0.0 && local < 1.0) {
                    val lf = local.toFloat()
                    // The quadratic term gives an accelerating fall of up to 9% of the height, and
                    // the linear 2% makes the flake move from the first frame.
                    val dy = (local * local).toFloat() * g.height(0.09) + g.height(0.02) * lf
                    // Flakes fade as they fall; weather.snow scales them from half strength at
                    // snow 0 to full strength at snow ≥ 1.
                    val a = (1 - local) * 0.75 * min(1.0, weather.snow * 0.5 + 0.5)
                    val p = Offset(origin.x + dx * lf, origin.y + dy)
                    c.fill(ellipseIn(p.x - r, p.y - r, r * 2, r * 2), op(white, a))
                }
            }
        }
    }

    // ─── drawGroundDrift：阵风够强时贴地掠过的淡白雪带 ───

    fun drawGroundDrift(
        c: InkCtx,
        g: TodaySceneGeometry,
        t: Double,
    ) {
        val gl = gust(t)
        // Streaks appear only while gust exceeds 0.08.
        if (gl <= 0.08) return
        val rand = TodaySeededRandom(29L)
        val base = white
        // Seven streaks, four rand values each, identical every frame.
        for (i in 0 until 7) {
            val y = rand.next().toFloat() * 0.1f + 0.79f
            val speed = rand.next() * 0.08 + 0.1
            val phase = rand.next()
            val w = g.width(rand.next().toFloat() * 0.12f + 0.1f)
            // Position wraps every 1.2 units and starts at −0.1, so each streak enters just left
            // of the frame and leaves just right of it.
            val nx = ((t * speed + phase) % 1.2 - 0.1).toFloat() * g.frame.width
            val center = g.point(0, y)
            val h = g.height(0.01)
            // The alpha is zero when weather.snow is zero and reaches at most 0.22 at full gust.
            val a = min(1.0, weather.snow) * (0.22 * gl)
            // The ellipse centre sits half a width to the right of nx, with horizontal radius w.
            c.fillSoftEllipse(
                Offset(nx + w / 2, center.y),
                w,
                h * 1.4f,
                listOf(op(base, a), Color.Transparent),
            )
        }
    }

    // ─── drawGlitter：大地闪光（积雪晶光 / 霜白 / 露珠） ───

    fun drawGlitter(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        val rand = TodaySeededRandom(43L)
        val mode = weather.glitter
        // Frost uses its own tint; Snow and every other mode use white.
        val base = if (mode == TodaySceneGlitter.Frost) frostTint else white
        // Snow gets 70 sparkles at strength 1.0, Frost 38 at 0.80, and any other mode 26 at 0.70.
        val count = if (mode == TodaySceneGlitter.Snow) 70 else if (mode == TodaySceneGlitter.Frost) 38 else 26
        val intensity = if (mode == TodaySceneGlitter.Snow) 1.0 else if (mode == TodaySceneGlitter.Frost) 0.80 else 0.70
        val zoneFrom = if (mode == TodaySceneGlitter.Dew) 0.86f else 0.84f
        val zoneSpan = if (mode == TodaySceneGlitter.Dew) 0.12f else 0.15f
        for (i in 0 until count) {
            val x = rand.next().toFloat()
            val y = zoneFrom + rand.next().toFloat() * zoneSpan
            // depth is measured against the 0.84–0.99 zone, so it spans 0..1 for Snow and Frost
            // but about 0.13..0.93 for Dew's 0.86–0.98 zone.
            val depth = (y - 0.84f) / 0.15f
            val twinkleRate = rand.next() * 1.8 + 0.6
            val phase = rand.next() * 6.28
            val raw = max(0.0, sin(twinkleRate * t + phase))
            // Raising the clamped sine to the sixth power turns it into brief, sharp flashes: sin
            // 0.9 gives about 0.53, sin 0.7 about 0.12.
            val twinkle = raw.pow(6)
            val alpha = (depth * 0.35 + 0.3) * twinkle * 0.95 * intensity
            // A sparkle is skipped only after all four of its rand values are taken, so hidden
            // sparkles don't shift later ones.
            if (alpha <= 0.02) continue
            val p = g.point(x, y)
            // The radius grows with depth from 0.5 to 1.2 px, so lower, nearer sparkles are
            // larger.
            val s = 0.7f * depth + 0.5f
            c.fill(ellipseIn(p.x - s, p.y - s, 2 * s, 2 * s), op(base, alpha))
            // 积雪晶光：近处的亮闪 → 十字芒。
            if (mode == TodaySceneGlitter.Snow && depth > 0.5f && twinkle > 0.6) {
                // The arms scale with twinkle, and the vertical arm is 80% the length of the
                // horizontal one.
                val len = s * 3.2f * twinkle.toFloat()
                val path = Path().apply {
                    moveTo(p.x - len, p.y); lineTo(p.x + len, p.y)
                    moveTo(p.x, p.y - len * 0.8f); lineTo(p.x, p.y + len * 0.8f)
                }
                c.stroke(path, op(base, alpha * 0.55), 0.5f)
            }
        }
    }

    // ─── drawSnow：雪花 + 大片软雪团 ───

    fun drawSnow(c: InkCtx, size: Size, t: Double) {
        val rand = TodaySeededRandom(21L)
        val gl = gust(t)
        val flurry = weather.snow
        // Up to 147 flakes (92 × 1.6); snow 0.5 gives 46.
        val count = (92 * min(flurry, 1.6)).toInt()
        val base = white
        for (i in 0 until count) {
            val x = rand.next().toFloat()
            val depth = rand.next()
            val phase = rand.next()
            val sway = rand.next() * 0.55 + 0.25
            val swayPhase = rand.next() * 6.28
            // Sway amplitude in pixels, from 3 at depth 0 to 12 at depth 1; it is divided by the
            // width below to stay a fraction.
            val swayD = (3 + 9 * depth).toFloat()
            // The radius is 0.9..3.0 px, and 18% larger when flurry is above 1.2.
            val r = (2.1 * depth + 0.9).toFloat() * (if (flurry > 1.2) 1.18f else 1.0f)
            // Nearer flakes fall faster (0.05..0.14 screen heights per second). Wrapping over 1.18
            // with a −0.08 offset lets flakes appear above the frame and leave below it.
            val y = ((t * (0.09 * depth + 0.05) + phase) % 1.18 - 0.08).toFloat()
            // 阵风飘移：按下落深度累积幅度（高处小、落地大）。
            val gf = gl.toFloat()
            val df = depth.toFloat()
            val drift = sin(0.12 * t + i).toFloat() * 0.012f
            // The gust push grows with max(y, 0), so a flake near the ground is pushed further
            // than one just spawned.
            val nx = (x + (drift + 0.03f * gf * df) + max(y, 0f) * (gf * 0.1f + 0.05f) * (df + 0.4f) +
                sin(t * sway + swayPhase).toFloat() * swayD / size.width) * size.width
            val ny = y * size.height
            val a = 0.95 * (depth * 0.55 + 0.28)
            // Flakes deeper than 0.55 become soft halos 1.6r in radius, with a gradient radius to
            // match.
            if (depth > 0.55) {
                // 近处软团：径向渐变，边缘散开。
                val halo = r + 0.6f * r
                val d = halo * 2
                c.fill(
                    ellipseIn(nx - halo, ny - halo, d, d), inkRadial(
                        listOf(op(base, a), op(base, a * 0.5), Color.Transparent),
                        Offset(nx, ny), r * 1.6f,
                    ),
                )
            } else {
                // 远处小点：实芯 + 极淡描边。
                val d = 2 * r
                val part = ellipseIn(nx - r, ny - r, d, d)
                c.fill(part, op(base, a))
                c.stroke(part, op(snowRim, a * 0.45), 0.4f)
            }
        }
        // 大片软雪团。
        val sparkle = (14 * min(flurry, 1.6)).toInt()
        val halo = base
        for (i in 0 until sparkle) {
            val x = rand.next().toFloat()
            val speed = rand.next() * 0.10 + 0.17
            val phase = rand.next()
            // Clump radius runs 4.5..9 px.
            val r = (rand.next() * 4.5 + 4.5).toFloat()
            val phase2 = rand.next() * 6.28
            // Clumps follow the gust sideways by up to 5% of the width and sway ±14 px.
            val nx = (x + gl.toFloat() * 0.05f) * size.width + sin(t * 0.5 + phase2).toFloat() * 14f
            // Wrapping over 1.3 from −0.15 makes clumps appear above the frame and leave below it.
            val ny = ((speed * t + phase) % 1.3 - 0.15).toFloat() * size.height
            // The box is 3r wide and centred on (nx, ny), with a gradient radius of 1.5r to fill
            // it.
            val soft = r * 1.5f
            val d = r * 3
            c.fill(
                ellipseIn(nx - soft, ny - soft, d, d), inkRadial(
                    listOf(
                        op(halo, 0.42 * 0.95), op(halo, 0.42 * 0.95 * 0.35), Color.Transparent,
                    ),
                    Offset(nx, ny), soft,
                ),
            )
        }
    }

    // ─── drawRain：雨丝 + 地面涟漪 ───

    fun drawRain(c: InkCtx, g: TodaySceneGeometry, size: Size, t: Double) {
        val rand = TodaySeededRandom(71L)
        val rain = weather.rain
        val gl = gust(t)
        // Below 0.4 the drizzle mode applies: fewer, shorter, thinner and slower streaks, and no
        // ripples.
        val lightDrizzle = rain < 0.4
        // Drizzle normalizes rain by 0.4 and heavy rain by 1, each capped at 1.2. Examples: rain
        // 0.2 → 70 × 0.5 = 35; rain 0.4 → 120 × 0.4 = 48; rain 1.5 → 120 × 1.2 = 144. Rain 0 draws
        // nothing.
        val count = ((if (lightDrizzle) 70 else 120) * min(rain / (if (lightDrizzle) 0.4 else 1.0), 1.2)).toInt()
        val mist = rainTint
        for (i in 0 until count) {
            val x = rand.next().toFloat()
            val depth = rand.next()
            val speed = (if (lightDrizzle) 0.55 else 0.95) + 0.5 * depth
            val phase = rand.next()
            val len = ((if (lightDrizzle) 6 else 12) + (if (lightDrizzle) 7 else 14) * depth).toFloat()
            // Speed is in screen heights per second; wrapping over 1.1 from −0.05 spawns streaks
            // just above the frame.
            val y = ((speed * t + phase) % 1.1 - 0.05).toFloat()
            val gf = gl.toFloat()
            val df = depth.toFloat()
            // Slant grows with gust and depth, from 0.05 in calm air at depth 0 to 0.48 at full
            // gust and depth 1.
            val slant = (0.22f * gf + 0.1f) * (df + 0.5f)
            // 阵风斜雨：落点沿风向偏移。
            val xf = (x + gf * 0.04f + max(y, 0f) * slant * 0.3f) * size.width
            val yf = y * size.height
            val a = (if (lightDrizzle) 0.22 else 0.26) + 0.2 * depth
            // Each streak runs len px down and len × slant to the left of its top point.
            val path = Path().apply {
                moveTo(xf, yf)
                lineTo(xf - len * slant, yf + len)
            }
            // Drizzle lines are a fixed 0.6 px wide; heavy rain ranges 0.7..1.2 px by depth.
            c.stroke(path, op(mist, a), if (lightDrizzle) 0.6f else (df * 0.5f + 0.7f))
        }
        // Ripples draw from the same generator after the streaks, so their values depend on count.
        if (lightDrizzle) return
        // 地面涟漪。
        val ink = white
        for (i in 0 until 10) {
            val period = rand.next() * 0.8 + 1.4
            // age is the fraction 0..1 through each ripple's own 1.4–2.2 s period, offset at
            // random so ripples don't pulse together.
            val age = (t + rand.next() * period) % period / period
            val center = g.point(rand.next().toFloat() * 0.76f + 0.12f, rand.next().toFloat() * 0.16f + 0.8f)
            // The radius grows from 2 to 11 px over a ripple's life and is scaled 0.7, 0.9 or 1.1
            // by i % 3.
            val r = (2 + 9 * age).toFloat() * (i % 3 * 0.2f + 0.7f)
            val a = (1 - age) * 0.22 * min(rain, 1.0)
            // Each ring is flattened to 0.64 of its width to sit on the ground, and fades as it
            // expands.
            c.stroke(
                ellipseIn(center.x - r, center.y - 0.32f * r, 2 * r, r * 0.64f), op(ink, a), 0.6f,
            )
        }
    }

    // ─── drawPetals / drawLeaves：飘落的花瓣与落叶 ───

    fun drawPetals(c: InkCtx, size: Size, t: Double) {
        val rand = TodaySeededRandom(83L)
        val gl = gust(t)
        // Up to 40 petals, each taking seven rand values in a fixed order.
        val count = (34 * min(weather.petals, 1.2)).toInt()
        val colors = petalColors
        for (i in 0 until count) {
            val x = rand.next().toFloat()
            val depth = rand.next()
            val speed = 0.05 * depth + 0.045
            val phase = rand.next()
            val drift = (10 + 16 * depth).toFloat()
            val sway = rand.next() * 0.6 + 0.5
            val swayPhase = rand.next() * 6.28
            // Spin magnitude is 0.8..2.4 rad/s, and a separate rand value chooses its sign.
            val spin = (rand.next() * 1.6 + 0.8) * (if (rand.next() > 0.5) 1 else -1)
            val w = (depth * 2.6 + 2.6).toFloat()
            val h = 0.62f * w
            val tint = colors[i % colors.size]
            // Nearer petals fall faster, at 0.045..0.095 heights per second, wrapping over 1.2
            // from −0.1.
            val y = ((speed * t + phase) % 1.2 - 0.1).toFloat()
            // The gust push scales with depth and with how far the petal has fallen; drift adds a
            // 10–26 px sideways sway.
            val nx = (x + gl.toFloat() * 0.08f * (depth.toFloat() + 0.4f) * max(y, 0f)) * size.width +
                sin(t * sway + swayPhase).toFloat() * drift
            val ny = y * size.height
            val blurSigma = c.blurSigma
            val blend = c.blend
            c.canvas.save()
            try {
                c.translate(nx, ny)
                val turn = t * spin
                // Adding i gives each petal a different starting angle.
                c.rotateRadians(turn + i)
                // 花瓣绕长轴翻飞的透视压扁。
                val flip = (abs(cos(turn * 0.7 + i * 0.9)) * 0.65 + 0.35).toFloat()
                // Opacity runs 0.72..0.96, rising with depth.
                c.fill(ellipseIn(-w / 2, -h * flip / 2, w, h * flip), op(tint, 0.24 * depth + 0.72))
            } finally {
                c.canvas.restore()
                c.blurSigma = blurSigma
                c.blend = blend
            }
        }
    }

    fun drawLeaves(c: InkCtx, size: Size, t: Double) {
        val rand = TodaySeededRandom(89L)
        val gl = gust(t)
        // Up to 31 leaves (26 × 1.2), seven rand values each.
        val count = (26 * min(weather.leaves, 1.2)).toInt()
        val colors = leafColors
        for (i in 0 until count) {
            val x = rand.next().toFloat()
            val depth = rand.next()
            val speed = depth * 0.06 + 0.06
            val phase = rand.next()
            val drift = (16 + 22 * depth).toFloat()
            val sway = rand.next() * 0.5 + 0.45
            val swayPhase = rand.next() * 6.28
            val spin = (rand.next() * 1.2 + 0.6) * (if (rand.next() > 0.5) 1 else -1)
            val w = (3.2 * depth + 3.4).toFloat()
            val h = 0.7f * w
            val tint = colors[i % colors.size]
            val y0 = ((speed * t + phase) % 1.25 - 0.12).toFloat()
            // As with petals, the push grows with depth and with the distance fallen.
            val push = gl.toFloat() * 0.12f * (depth.toFloat() + 0.4f) * max(y0, 0f)
            val tw = sin(t * sway + swayPhase)
            val nx = (x + push) * size.width + tw.toFloat() * drift
            // Leaves rise up to 3 px at each sway extreme, which traces a swinging arc.
            val ny = y0 * size.height - abs(tw).toFloat() * 3f
            val blurSigma = c.blurSigma
            val blend = c.blend
            c.canvas.save()
            try {
                c.translate(nx, ny)
                val turn = t * spin
                // Rotation also follows the sway, at 0.6 rad per unit of tw.
                c.rotateRadians(turn + i + tw * 0.6)
                // 叶子绕长轴翻飞的透视压扁。
                val flip = (abs(cos(turn * 0.8 + i)) * 0.6 + 0.4).toFloat()
                val path = Path()
                // Even indices draw a pointed leaf and odd indices a plain oval.
                if (i % 2 == 0) {
                    // 尖叶形。
                    val tip = 0.5f * h
                    // The pointed leaf starts at its tip below the origin and climbs through three
                    // quadratic curves, with its height squashed by flip.
                    path.moveTo(0f, tip)
                    val top = -h * flip
                    path.quadraticTo(-w * 0.55f, h * 0.1f, -w / 2f, top / 2f)
                    path.quadraticTo(0f, top * 0.9f, w / 2f, top / 2f)
                    path.quadraticTo(w * 0.55f, h * 0.1f, 0f, tip)
                } else {
                    // 卵形。
                    path.addPath(ellipseIn(-w / 2f, -h * flip / 2f, w, h * flip))
                }
                c.fill(path, op(tint, depth * 0.2 + 0.78))
            } finally {
                c.canvas.restore()
                c.blurSigma = blurSigma
                c.blend = blend
            }
        }
    }

    // ─── drawFireflies：萤火 ───

    fun drawFireflies(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        val rand = TodaySeededRandom(101L)
        // Up to 24 fireflies.
        val count = (20 * min(weather.fireflies, 1.2)).toInt()
        val glow = fireflyGlow
        val core = fireflyCore
        // All ten rand values per firefly are drawn before the lit test, so dark fireflies don't
        // shift later ones.
        for (i in 0 until count) {
            val x = rand.next().toFloat() * 0.88f + 0.06f
            val y = rand.next().toFloat() * 0.33f + 0.6f
            val rx = g.width(rand.next().toFloat() * 0.05f + 0.02f)
            val ry = g.height(rand.next().toFloat() * 0.025f + 0.01f)
            val fx = rand.next() * 0.25 + 0.18
            val fy = rand.next() * 0.3 + 0.22
            val px = rand.next() * 6.28
            val py = rand.next() * 6.28
            val rate = rand.next() * 0.9 + 0.6
            val pp = rand.next() * 6.28
            val np = g.point(x, y)
            // Each firefly drifts on its own ellipse, with independent x and y frequencies around
            // its home point.
            val cx = np.x + rx * sin(fx * t + px).toFloat()
            val cy = np.y + ry * sin(fy * t + py).toFloat()
            // Cubing the clamped sine gives brief glows, and each firefly is dark for at least
            // half of its cycle.
            val lit = max(0.0, sin(rate * t + pp)).pow(3)
            if (lit <= 0.03) continue
            // depth spans 0..1 across the 0.6–0.93 band and sets the halo radius (5..9 px) and
            // core size (0.9..1.4 px).
            val depth = (y - 0.6f) / 0.33
            val r = (5 + 4 * depth).toFloat()
            c.fill(
                ellipseIn(cx - r, cy - r, r * 2, r * 2), inkRadial(
                    listOf(
                        op(glow, 0.55 * lit),
                        op(glow, lit * 0.18),
                        Color.Transparent,
                    ),
                    Offset(cx, cy), r,
                ),
            )
            val core2 = depth.toFloat() * 0.5f + 0.9f
            c.fill(ellipseIn(cx - core2, cy - core2, core2 * 2, core2 * 2), op(core, lit * 0.95))
        }
    }

    // ─── drawMotes：院落尘埃 ───

    fun drawMotes(c: InkCtx, size: Size, t: Double) {
        val rand = TodaySeededRandom(107L)
        // Up to 55 motes, each taking nine rand values inside the expressions in left-to-right
        // order.
        val count = (46 * min(weather.motes, 1.2)).toInt()
        val base = moteTint
        for (i in 0 until count) {
            val startX = rand.next()
            val sway = (rand.next() - 0.5) * 0.5
            // p is progress 0..1 along the path, creeping at 0.012..0.032 per second.
            val p = ((rand.next() * 0.02 + 0.012) * t + startX) % 1.0
            val dx = sin((rand.next() + 0.5) * t + rand.next() * 6.28).toFloat() * 5f
            // As p goes 0→1, a mote moves from the right edge toward 5% of the width while
            // descending from 5% to 80% of the height, a diagonal drift offset by sway.
            val nx = (1.0 - 0.95 * p + sway * 0.6).toFloat() * size.width + dx
            val ny = (p * 0.75 + 0.05 + sway * 0.4).toFloat() * size.height
            val a = sin((rand.next() * 1.4 + 0.8) * t + rand.next() * 6.28) * 0.5 + 0.5
            val r = (rand.next() * 0.9 + 0.6).toFloat()
            // Opacity pulses between 0.14 and 0.48.
            c.fill(ellipseIn(nx - r, ny - r, r * 2, r * 2), op(base, a * 0.34 + 0.14))
        }
    }

    // ─── drawLightning：稀疏电闪 ───

    fun drawLightning(c: InkCtx, size: Size, t: Double) {
        // A triangular pulse: 1 at the centre, falling linearly to 0 at ±width.
        fun pulse(x: Double, center: Double, width: Double): Double = max(0.0, 1 - abs(x - center) / width)

        val cycle = 21.0
        // The +6 shift puts the first flash at t = 15, then one every 21 s.
        val ph = (t + 6) % cycle
        // For t ≥ −6, ph is never negative, so only the falling half of this pulse shows: a bright
        // start that fades within 0.09 s.
        val primary = pulse(ph, 0.0, 0.09)
        val echo = pulse(ph, 0.20, 0.10) * 0.55
        val tail = pulse(ph, 0.38, 0.22) * 0.30
        // Example ph = 0.2: primary 0, echo 0.55, tail (1 − 0.18/0.22) × 0.30 ≈ 0.055, so the
        // flash is about 0.60. The flash is zero from ph 0.6 onward.
        val flash = min(1.0, primary + echo + tail)
        if (flash <= 0.0) return
        // A full-screen wash, strongest at the top (0.58 × flash), 0.26 × flash at 55% of the
        // height and clear at the bottom.
        c.fill(
            inkRectPath(0f, 0f, size.width, size.height), inkLinearStops(
                listOf(
                    0.00f to op(lightningTint, 0.58 * flash),
                    0.55f to op(lightningTint, flash * 0.26),
                    1.00f to Color.Transparent,
                ),
                Offset(size.width / 2f, 0f),
                Offset(size.width / 2f, size.height),
            ),
        )
    }

    // ─── drawSkyEvents：稀有天景事件（院落泳道） ───

    fun drawSkyEvents(c: InkCtx, g: TodaySceneGeometry, size: Size, t: Double) {
        // lane0 sits 92 px below the top inset, and lane1 48 px above the eave tag anchor.
        val lane0 = topInset + 92
        val lane1 = g.point(TodayPlace.Eave.tagAnchor).y - 48
        // Every event, the rainbow included, is skipped when the lane is 24 px or less.
        if (lane1 - lane0 <= 24f) return
        val laneY = (lane0 + lane1) / 2
        if (weather.events.contains(TodaySceneEvent.Rainbow)) drawRainbow(c, g, t)
        if (weather.events.contains(TodaySceneEvent.GeeseSouth) ||
            weather.events.contains(TodaySceneEvent.GeeseNorth)
        ) {
            // When both flags are present, GeeseNorth decides the direction.
            drawGeese(c, size, t, laneY, north = weather.events.contains(TodaySceneEvent.GeeseNorth))
        }
        if (weather.events.contains(TodaySceneEvent.Swallows)) drawSwallows(c, size, t, lane0, lane1)
    }

    /** 天虹：48s 周期、12s 可见，淡入淡出。 */
    private fun drawRainbow(c: InkCtx, g: TodaySceneGeometry, t: Double) {
        val cycle = 48.0
        val dur = 12.0
        // The +40 offset makes the rainbow visible for t in 8..20, then 56..68, and so on.
        val phase = t + 40
        val pc = phase % cycle
        if (pc >= dur) return
        // A linear 2.5 s fade in and out. Example: pc = 1 gives fade 0.4 and alpha 0.064.
        val fade = min(1.0, min(pc / 2.5, (dur - pc) / 2.5))
        val alpha = fade * 0.16
        val base = Offset(g.frame.width * 0.62f, g.point(0, 0.60).y)
        // The outer radius is 52% of the width, and each of the six bands is inset by bandW.
        val baseR = g.width(0.52)
        val bandW = g.width(0.011)
        val blurSigma = c.blurSigma
        val blend = c.blend
        c.canvas.save()
        try {
            c.blend = BlendMode.Plus
            // Blur is saved again so the inner finally resets it right after the loop, even if a
            // stroke throws.
            val prevBlur = c.blurSigma
            c.blurSigma = 2.2f
            try {
                for ((i, col) in rainbowColors.withIndex()) {
                    val r = baseR - i * bandW
                    val path = Path().apply {
                        // The 205°→335° sweep is symmetric about 270°, the top of the circle in
                        // y-down coordinates, so the arc bows upward.
                        arcTo(Rect(base.x - r, base.y - r, base.x + r, base.y + r), 205f, 130f, forceMoveTo = true)
                    }
                    c.stroke(path, op(col, alpha), bandW)
                }
            } finally {
                c.blurSigma = prevBlur
            }
        } finally {
            c.canvas.restore()
            c.blurSigma = blurSigma
            c.blend = blend
        }
    }

    /** 候鸟：向南 / 向北横穿，人字队形，轻折线双翼。 */
    private fun drawGeese(c: InkCtx, size: Size, t: Double, laneY: Float, north: Boolean) {
        val cycle = 46.0
        val dur = 16.0
        // The +30 offset puts the visible window at t 16..32, then every 46 s.
        val phase = t + 30
        val pc = phase % cycle
        if (pc >= dur) return
        val prog = pc / dur
        val dir = if (north) 1f else -1f
        // The flock starts 60 px off one edge and travels width + 120, ending 60 px past the other
        // edge.
        val startX = if (north) -60f else size.width + 60f
        val cx = startX + dir * prog.toFloat() * (size.width + 120f)
        // The flock rises up to 14 px at mid-crossing.
        val cy = laneY - 14f * sin(prog * PI).toFloat()
        val ink = gooseInk
        for (i in 0 until 7) {
            // wing is the rank: 0 for the leader i = 0, then 1, 1, 2, 2, 3, 3. Odd i go above and
            // even i below, each rank 15 px behind the leader and 1.5 px lower, forming a V.
            val wing = ((i + 1) / 2).toFloat()
            val slot = Offset(
                cx - dir * wing * 15f,
                (if (i == 0) 0f else if (i % 2 == 1) -1f else 1f) * wing * 6.5f + cy + wing * 1.5f,
            )
            // Wing tips flap between 0.4 and 4.8 px above the body point.
            val fl = (sin(5.2 * t + i * 0.9) * 2.2 + 2.6).toFloat()
            val path = Path().apply {
                moveTo(slot.x - 5.2f, slot.y - fl)
                quadraticTo(slot.x - 2.34f, slot.y + 0.6f, slot.x, slot.y)
                quadraticTo(slot.x + 2.34f, slot.y + 0.6f, slot.x + 5.2f, slot.y - fl)
            }
            c.stroke(path, op(ink, 0.58), 1.2f)
        }
    }

    /** 飞燕：三只依次掠过，快 + 短 + 叉尾。 */
    private fun drawSwallows(c: InkCtx, size: Size, t: Double, laneTop: Float, laneBottom: Float) {
        val cycle = 23.0
        val dur = 5.2
        val phase = t + 9
        // idx counts cycles, and its parity flips the crossing direction each cycle. Example: t =
        // 14 gives phase 23, idx 1 and pc 0, so the birds fly right to left.
        val idx = floor(phase / cycle).toInt()
        val pc = phase % cycle
        // The window is extended by the last bird's 0.7 s delay.
        if (pc >= dur + 0.35 * 2) return
        val dir = if (idx % 2 == 0) 1f else -1f
        val ink = swallowInk
        val midY = (laneTop + laneBottom) / 2
        val laneSpan = (laneBottom - laneTop) * 0.32f
        for (i in 0..2) {
            val seg = i.toDouble()
            // Each of the three swallows trails the previous one by 0.35 s.
            val prog = (pc - 0.35 * seg) / dur
            if (prog <= 0 || prog >= 1) continue
            // Each swallow starts 20 px off an edge and travels width + 40.
            val x = if (dir > 0) -20f + prog.toFloat() * (size.width + 40f) else size.width + 20f - prog.toFloat() * (size.width + 40f)
            // Each swallow weaves ±32% of the lane height around its middle, one full wave per
            // crossing, each bird shifted by 1.1 rad.
            val y = midY + sin(prog * 2 * PI + 1.1 * seg).toFloat() * laneSpan
            val wing = (sin(11 * t + seg * 1.7) * 2.6 + 1.4).toFloat()
            val path = Path().apply {
                moveTo(x - 4.2f, y - wing)
                quadraticTo(x - 1.68f, y + 0.8f, x, y)
                quadraticTo(x + 1.68f, y + 0.8f, x + 4.2f, y - wing)
                moveTo(x, y)
                // Two tail strokes point back against dir to form the fork.
                lineTo(x - 3.2f * dir, y + 2.2f)
                moveTo(x, y)
                lineTo(x - 3.2f * dir, y - 0.6f)
            }
            c.stroke(path, op(ink, 0.62), 1.1f)
        }
    }

    companion object {
        /**
         * Fixed colours shared by all instances; gooseInk, swallowInk and deerShadowTint hold the
         * same value.
         */
        private val rayTint = hex("FFE2BC")
        private val glowAmber = hex("F6B04E")
        private val glowAmberDeep = hex("EC8A3A")
        private val deerShadowTint = hex("2B2723")
        private val frostTint = hex("EAF2FF")
        private val snowRim = hex("7F8DA6")
        private val rainTint = hex("6F7C8C")
        private val petalColors: List<Color> = listOf(hex("EDA5AE"), hex("F2BAC0"), hex("E58C9A"), hex("F6CED2"))
        private val leafColors: List<Color> =
            listOf(hex("D8AE46"), hex("E4BB58"), hex("C9703A"), hex("B9533A"), hex("CFA050"))
        private val fireflyGlow = hex("D9C24E")
        private val fireflyCore = hex("FFF2A8")
        private val moteTint = hex("C9A875")
        private val lightningTint = hex("FFFFFF")
        private val gooseInk = hex("2B2723")
        private val swallowInk = hex("2B2723")
        private val rainbowColors: List<Color> =
            listOf(hex("F2A09A"), hex("F5C98F"), hex("F6E6A2"), hex("B9DDB4"), hex("A9C7E8"), hex("C7B4E0"))
        private val white = Color.White
    }
}

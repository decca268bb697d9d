/*
 * Paints each recipe vessel scene and the container helpers those scenes share. Every scene calls
 * sidePile first. It then paints its vessel, either through drawBody or drawPlate or with its own
 * paths. drawBody and drawPlate return an InkRecipePool, which the scene fills with liquid, food
 * or toppings. Most scenes finish with steam, but jarScene does not. All functions are extensions
 * on InkRecipePainter and share its rng, plan, cx, sideSign and colours. Shapes painted later
 * cover earlier ones, so call order sets the layering. Clipped detail always follows one pattern:
 * save the canvas, clip to a path, draw, then in finally restore the canvas, ctx.blurSigma and
 * ctx.blend.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkRadial
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * InkRecipeVessels.kt —— 各容器类型的绘制：碗 / 中碗 / 砂锅 / 茶盏 / 玻璃杯 / 陶罐 / 盘 / 蒸笼 / 铜盆 / 米饭 / 糕点 / 饺子。
 */

// — 碗身：圈足 + 外壁 + 釉纹 + 口缘 + 内池，返回液面椭圆
fun InkRecipePainter.drawBody(ctx: InkCtx, c: InkPoint, rx: Double, depth: Double,
                              foot: Double, glaze: InkRecipePlan.Glaze,
                              straight: Boolean, ryK: Double = 0.30): InkRecipePool {
    // top is c.y + depth, the bowl's base line, because y grows downward here. The foot, the
    // bottom curve, the shading strokes and the ground shadow are all placed relative to it.
    val top = c.y + depth
    val groundX = c.x + 2.5
    val groundY = top + 1.8
    // foldRy is the rim's vertical radius, rx * ryK. With rx 28 and the default 0.30 it is 8.4. It
    // sets every band offset below the rim, and the size of the returned pool depends on it.
    val foldRy = rx * ryK
    // 地面阴影
    groundShadow(ctx, groundX, groundY, rx * 1.12, null, 0.34)

    // 圈足
    val footN = glazeColors(glaze)
    // The foot strip is 1.84 * foot wide and centred on c.x. It starts 1.2 above top and is 3.2
    // tall, so the body drawn next overlaps its upper part.
    val footPath = recipeRoundRect(c.x - foot * 0.92, top - 1.2, foot * 1.84, 3.2, 0.8)
    ctx.fill(footPath, footN.third.c(0.95))
    val footStroke = ink.c(0.55)
    ctx.stk(footPath, footStroke, 0.5)

    // 碗体：杯形（straight 则直身）
    val leftX = c.x - rx
    val rightX = c.x + rx
    val bodyPath = Path()
    // When straight is true, the side control point sits at half depth instead of 0.64 depth. The
    // bottom corner then hugs the foot and is lifted 0.2 * depth, which gives near-vertical walls.
    // Only zhongScene passes true.
    val sideCtrl1 = if (straight) InkPoint(leftX - 0.03 * rx, c.y + depth * 0.50)
                    else InkPoint(leftX - 0.02 * rx, c.y + depth * 0.64)
    val botLeft = if (straight) InkPoint(c.x - foot - rx * 0.06, top - depth * 0.20)
                  else InkPoint(c.x - foot - rx * 0.30, top)
    // The right side mirrors the left through x' = 2 * c.x - x. For example, with c.x 50 a left
    // value of 21.4 becomes 78.6.
    val sideCtrl2 = InkPoint(c.x * 2 - sideCtrl1.x, sideCtrl1.y)        // 右侧对称
    val botRight = InkPoint(c.x * 2 - botLeft.x, botLeft.y)
    bodyPath.mv(leftX, c.y)                                                // 口缘左
    bodyPath.cv(c.x - foot, top, sideCtrl1.x, sideCtrl1.y, botLeft.x, botLeft.y)  // 左侧下行到底
    // The bottom edge runs between the two foot points, using a middle point at top + foldRy *
    // 0.42 (3.5 below top when foldRy is 8.4).
    bodyPath.qd(c.x + foot, top, c.x, top + foldRy * 0.42)                 // 圈足前沿弧
    bodyPath.cv(rightX, c.y, botRight.x, botRight.y, sideCtrl2.x, sideCtrl2.y)    // 右侧上行
    bodyPath.close()
    val bodyFill = bodyShade(glaze, leftX, rightX)
    ctx.fill(bodyPath, bodyFill)
    // 釉纹：clip 到碗体内，按 Glaze 的声明序号分支
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(bodyPath)
        // Branches use the glaze's declaration position, not its name, so reordering the Glaze
        // entries changes which decoration each glaze gets. Ordinal 0 and any ordinal above 5 get
        // no pattern.
        when (glaze.ordinal) {
            1 -> {
                val bandFill = bandColor
                // Each triple holds a vertical offset from the rim centre, a width and an alpha.
                // Two bands sit just under the rim fold and one sits 5.2 above the base. Each band
                // uses rx * 1.01 so it reaches the clip edge.
                val bandLines = listOf(
                    Triple(2.6 + foldRy * 0.95, 0.90, 0.70),
                    Triple(foldRy * 0.95 + 4.6, 0.45, 0.50),
                    Triple(depth - 5.2, 0.70, 0.55)
                )
                for ((off, lw, a) in bandLines) {
                    val bp = ell(InkPoint(c.x, c.y + off), rx * 1.01, foldRy * 1.0)
                    ctx.stk(bp, bandFill.c(a), lw)
                }
                // Five dots at f = 0, 0.25, 0.5, 0.75 and 1 span ±0.6 rx around mid-depth. They
                // wobble vertically by sin(f * 3.1) * 1.2.
                for (i in 0 until 5) {
                    val f = i.toDouble() / 4
                    val bx = c.x - rx * 0.6 + rx * 1.2 * f
                    val by = c.y + depth * 0.52 + sin(f * 3.1) * 1.2
                    ctx.fill(ell(InkPoint(bx, by), 1.2, 0.9), bandFill.c(0.35))
                }
            }
            2 -> {
                for (i in 0 until 3) {
                    val p = Path()
                    // Three curved lines start at foldRy + 2.5, 6.1 and 9.7 below the rim centre
                    // and run wall to wall.
                    val ly = c.y + foldRy + 2.5 + i * 3.6
                    p.mv(leftX, ly)
                    p.qd(rightX, ly, c.x, ly + foldRy * 1.5)
                    ctx.stk(p, InkRGB("6E8F7A").c(0.22), 0.35)
                }
            }
            3, 5 -> {
                // Clay gets 46 specks; the other glaze in this branch gets 28. The specks are
                // placed at random across the body's full width, from below the rim down to the
                // base, and the clip hides any that fall outside the body.
                val count = if (glaze == InkRecipePlan.Glaze.Clay) 46 else 28
                for (i in 0 until count) {
                    val sx = rng.r(leftX, rightX)
                    val sy = rng.r(c.y + foldRy, top)
                    ctx.fill(ell(InkPoint(sx + 0.275, sy + 0.225), 0.275, 0.225), footN.third.mix(ink, 0.3).c(0.45))
                }
            }
            4 -> {
                val rim = Path()
                // A single curve inset 20% of rx from each wall, 3 below the rim fold.
                rim.mv(leftX + rx * 0.20, c.y + foldRy + 3.0)
                rim.qd(rightX - rx * 0.20, c.y + foldRy + 3.0, c.x, c.y + foldRy + 3.0 + foldRy * 1.4)
                ctx.stk(rim, InkRGB("B9A27A").c(0.35), 0.5)
            }
            else -> {}
        }
        // 高光 + 阴影
        val hil = Path()
        // The left highlight runs from just under the rim down the wall. It is much fainter on
        // Black (0.22 against 0.62).
        hil.mv(c.x - rx * 0.80, c.y + foldRy * 0.9)
        hil.qd(c.x - foot - rx * 0.18, top - depth * 0.15, c.x - rx * 0.82, c.y + depth * 0.55)
        ctx.stk(hil, white.c(if (glaze == InkRecipePlan.Glaze.Black) 0.22 else 0.62), 1.3, StrokeCap.Round)
        // The right-wall shadow mirrors the highlight's layout, using a wider, faint ink stroke.
        val sh = Path()
        sh.mv(c.x + rx * 0.90, c.y + foldRy * 0.8)
        sh.qd(c.x + foot + rx * 0.10, top - 0.5, c.x + rx * 0.90, depth * 0.70 + c.y)
        ctx.stk(sh, ink.c(0.10), 2.2, StrokeCap.Round)
    } finally {
        // Restoring here lifts the body clip, so the outline and rim below are not trimmed to the
        // body.
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    // The body outline is drawn after the clip is lifted. It uses a stronger value for Black
    // glaze.
    outline(ctx, bodyPath, 0.85, if (glaze == InkRecipePlan.Glaze.Black) 0.9 else 0.74)

    // 口缘椭圆
    val rim = ell(c, rx, foldRy)
    // The rim gradient centre sits 0.2 rx left of c and 0.4 foldRy above it, with radius 1.1 rx,
    // going from the first glaze colour to the second.
    val rimBrush = recipeRadial(listOf(
        recipeStop(0.0, footN.first.color), recipeStop(1.0, footN.second.color)
    ), InkPoint(c.x - rx * 0.2, c.y - foldRy * 0.4), rx * 1.1)
    ctx.fill(rim, rimBrush)
    outline(ctx, rim, 0.85, if (glaze == InkRecipePlan.Glaze.Black) 0.9 else 0.78)

    // 内池 = 口缘椭圆内缩一点
    val poolRx = rx * 0.935
    val poolRy = foldRy * 0.88
    val pool = ell(InkPoint(c.x, c.y + foldRy * 0.06), poolRx, poolRy)
    ctx.fill(pool, recipeLinear(listOf(
        recipeStop(0.0, footN.third.mix(footN.second, 0.35).color),
        recipeStop(1.0, footN.second.mix(footN.first, 0.4).color)
    ), InkPoint(c.x, c.y - foldRy), InkPoint(c.x, c.y + foldRy)))
    ctx.stk(pool, ink.c(0.38), 0.4)

    // The returned liquid area is inset further and lowered. For rx 28 and foldRy 8.4 it is
    // centred 1.68 below c, with radii 24.78 by 6.13. Callers paint their surfaces inside it.
    return InkRecipePool(InkPoint(c.x, c.y + foldRy * 0.20), rx * 0.885, foldRy * 0.73)
}

// — 汤匙
fun InkRecipePainter.spoon(ctx: InkCtx, head: InkPoint, tail: InkPoint, glaze: InkRecipePlan.Glaze) {
    // A Black glaze gets a White-coloured spoon; every other glaze keeps its own colours.
    val spoonGlaze = if (glaze == InkRecipePlan.Glaze.Black) InkRecipePlan.Glaze.White else glaze
    val colors = glazeColors(spoonGlaze)
    // 勺柄
    val handle = Path()
    // The handle is stroked twice, first 2.0 wide in ink and then 1.3 wide in glaze colour,
    // leaving a dark edge of 0.35 on each side.
    handle.mv(tail.x, tail.y); handle.ln(head.x, head.y)
    ctx.stk(handle, ink.c(0.55), 2.0, StrokeCap.Round)
    ctx.stk(handle, colors.first.color, 1.3, StrokeCap.Round)
    // 勺头
    val angle = atan2(head.y - tail.y, head.x - tail.x)
    val bowl = ell(head, 4.4, 2.6, angle)
    ctx.fill(bowl, colors.second.color)
    ctx.stk(bowl, ink.c(0.6), 0.55)
    // The belly is smaller and nudged 0.2 right and 0.1 down, filled with the lighter first
    // colour.
    val belly = ell(InkPoint(head.x + 0.2, head.y + 0.1), 3.0, 1.6, angle)
    ctx.fill(belly, colors.first.color)
}

// — 碗盖（薄圆盘 + 圆钮）
fun InkRecipePainter.lidDisc(ctx: InkCtx, c: InkPoint, rx: Double, ry: Double, rot: Double, glaze: InkRecipePlan.Glaze) {
    val colors = glazeColors(glaze)
    // 盖体（底下露一点厚度）
    val under = ell(InkPoint(c.x + sin(rot) * 1.2, c.y + cos(rot) * 1.2), rx, ry, rot)
    ctx.fill(under, colors.third.c(0.95))
    val top = ell(c, rx, ry, rot)
    val topBrush = recipeRadial(listOf(
        recipeStop(0.0, colors.first.color), recipeStop(1.0, colors.second.color)
    ), c, rx)
    ctx.fill(top, topBrush)
    outline(ctx, under, 0.6, 0.5)
    outline(ctx, top, 0.7, 0.72)
    // 柄（圆钮）
    val knob = ell(c, rx * 0.20, ry * 0.45, rot)
    ctx.fill(knob, colors.third.mix(colors.second, 0.3).color)
    ctx.stk(knob, ink.c(0.6), 0.45)
}

// — 浅口碗（粥 / 汤）
fun InkRecipePainter.bowlScene(ctx: InkCtx) {
    val rx = rng.r(26.5, 31.0)
    val depthK = rng.r(0.62, 0.9)
    // The centre rises as depthK grows. For rx 28, depthK 0.62 gives centre y 49.68 and base
    // 67.04, while 0.9 gives 45.76 and 70.96. Deeper bowls are lifted but still reach lower.
    val center = InkPoint(cx, 48 + (0.74 - depthK) * 14)
    sidePile(ctx)
    val glaze = plan.glaze
    // 汤类可选盖，搁在碗旁
    val bold = plan.body == InkRecipePlan.Body.Soup || plan.body == InkRecipePlan.Body.MilkySoup
    if (bold && rng.chance(0.4)) {
        lidDisc(ctx, InkPoint(cx - sideSign * 33, 66.0), 12.0, 4.4, -sideSign * 1.1, glaze)
    }
    // 碗身
    val depth = rx * depthK
    // The foot radius is 0.36 to 0.46 of rx, and the walls are curved because straight is false.
    val pool = drawBody(ctx, center, rx, depth, rx * rng.r(0.36, 0.46), glaze, false)
    // 液面
    when (plan.body) {
        InkRecipePlan.Body.Porridge -> porridgeSurface(ctx, pool, plan.liquid, false)
        InkRecipePlan.Body.Thick -> porridgeSurface(ctx, pool, plan.liquid, true)
        InkRecipePlan.Body.Gruel -> liquidSurface(ctx, pool, plan.liquid, 9, 0.92, false)
        else -> liquidSurface(ctx, pool, plan.liquid, 24, 1.1, true)
    }
    // 勺：粥类必配
    if (plan.body == InkRecipePlan.Body.Porridge || plan.body == InkRecipePlan.Body.Gruel || plan.body == InkRecipePlan.Body.Thick) {
        val spoonX = center.x - sideSign * rx * 0.62
        spoon(ctx, InkPoint(spoonX, center.y + depth + 5.2),
              InkPoint(spoonX - sideSign * 13, center.y + depth + 8.4), glaze)
    }
    steam(ctx, center.x, center.y - 3, 27.0)
}

// — 中碗（直身 + 一盖）
fun InkRecipePainter.zhongScene(ctx: InkCtx) {
    // rx is 22 scaled by 0.97 to 1.05, giving 21.34 to 23.1. Depth is a fixed 30, with straight
    // walls and ryK 0.32.
    val rx = 22 * rng.r(0.97, 1.05)
    val center = InkPoint(cx, 44.0)
    sidePile(ctx)
    val lidX = cx - sideSign * 33
    // This scene always draws a lid, placed before the bowl so the bowl overlaps it.
    lidDisc(ctx, InkPoint(lidX, 64.0), 14.0, 5.0, -sideSign * 1.12, plan.glaze)
    val pool = drawBody(ctx, center, rx, 30.0, rx * 0.46, plan.glaze, true, 0.32)
    liquidSurface(ctx, pool, plan.liquid, 16, 1.0, true)
    steam(ctx, center.x, center.y - 3, 24.0)
}

// — 砂锅（陶盖立在一旁 + 双耳）
fun InkRecipePainter.casseroleScene(ctx: InkCtx) {
    val rx = 29 * rng.r(0.97, 1.04)
    val center = InkPoint(cx, 50.0)
    sidePile(ctx)
    // —— 立着的陶盖
    val earX = cx - sideSign * (5 + rx)
    val p = Path()
    val left = earX - 10
    p.mv(left, 76.0)
    val right = earX + 10
    // Both lid edges share their end points at y 76. The upper edge uses 59 (76 - 17) as its
    // middle point and the lower edge uses 80.5.
    p.qd(right, 76.0, earX, 76.0 - 17)
    p.qd(left, 76.0, earX, 80.5)
    groundShadow(ctx, earX + 1, 78.5, 13.0, null, 0.26)
    ctx.fill(p, bodyShade(InkRecipePlan.Glaze.Clay, left, right))
    outline(ctx, p, 0.8, 0.74)
    // —— 盖钮
    val icBar = ell(InkPoint(earX, 68.4), 2.2, 1.6)
    ctx.fill(icBar, glazeColors(InkRecipePlan.Glaze.Clay).third.c(0.95))
    ctx.stk(icBar, ink.c(0.65), 0.5)
    // —— 两侧锅耳
    for (side in listOf(-1.0, 1.0)) {
        val fp = Path()
        val span = side * rx
        fp.mv(center.x + span * 0.97, center.y + 1.5)
        fp.qd(center.x + (5.5 + rx) * side, center.y + 1.0, center.x + (4.8 + rx) * side, center.y - 2.2)
        fp.qd(center.x + span * 0.94, center.y + 5.8, center.x + side * (6 + rx), center.y + 5.2)
        // Each handle is stroked twice, ink 3.1 wide under Clay colour 2.0 wide, giving a dark
        // rim.
        ctx.stk(fp, ink.c(0.7), 3.1, StrokeCap.Round, StrokeJoin.Round)
        ctx.stk(fp, glazeColors(InkRecipePlan.Glaze.Clay).second.color, 2.0, StrokeCap.Round, StrokeJoin.Round)
    }
    // —— 汤
    val pool = drawBody(ctx, center, rx, 21.0, rx * 0.44, InkRecipePlan.Glaze.Clay, false)
    // The soup colour is plan.liquid shifted 25% toward a fixed warm tone.
    liquidSurface(ctx, pool, plan.liquid.mix(InkRGB("D9B77C"), 0.25), 22, 1.1, true)
    steam(ctx, center.x, center.y - 3, 28.0, 3, 8.0)
}

// — 茶盏（托碟 + 盖 + 茶汤）
fun InkRecipePainter.teacupScene(ctx: InkCtx) {
    val rx = rng.r(0.97, 1.05) * 20.5
    val center = InkPoint(cx, 50.0)
    sidePile(ctx)
    // 托碟
    val saucerC = InkPoint(center.x, center.y + 17.0 + 1.8)
    val saucerRx = 1.52 * rx
    val saucerRy = rx * 0.4
    val disc = ell(saucerC, saucerRx, saucerRy)
    groundShadow(ctx, saucerC.x + 2, saucerC.y + 3, rx * 1.6, null, 0.28)
    // A copy 1.6 lower, in the third colour, gives the saucer visible thickness under its top
    // face.
    ctx.fill(ell(InkPoint(saucerC.x, saucerC.y + 1.6), saucerRx, saucerRy),
        glazeColors(plan.glaze).third.c(0.95))
    // inkRadial takes plain colours and a Float radius, hence the o() and toFloat() conversions
    // that the recipeRadial calls elsewhere do not need.
    val discBr = inkRadial(listOf(
        glazeColors(plan.glaze).first.color, glazeColors(plan.glaze).second.color),
        InkPoint(saucerC.x - rx * 0.3, saucerC.y - 1).o(), (1.5 * rx).toFloat())
    ctx.fill(disc, discBr)
    outline(ctx, disc, 0.75, 0.66)
    // BlueBand draws a ring at 1.38 rx by 0.34 rx, just inside the saucer edge of 1.52 by 0.4.
    if (plan.glaze == InkRecipePlan.Glaze.BlueBand) {
        ctx.stk(ell(saucerC, 1.38 * rx, rx * 0.34), bandColor.c(0.55), 0.5)
    }
    // 盖搁在一旁
    lidDisc(ctx, InkPoint(cx - sideSign * 33, 64.0), 11.5, 4.2, -sideSign * 1.05, plan.glaze)
    // 茶汤
    val pool = drawBody(ctx, center, rx, 17.0, rx * 0.46, plan.glaze, false, 0.3)
    val tea = plan.liquid
    // The tea fills exactly the returned pool. Its gradient is lightest at a point 3 left and 1 up
    // of centre and darkens toward the edge.
    val teaPath = ell(pool.c, pool.rx, pool.ry)
    val teaBr = recipeRadial(listOf(
        recipeStop(0.0, tea.mix(white, 0.22).color), recipeStop(0.6, tea.color), recipeStop(1.0, tea.mix(ink, 0.2).color)
    ), InkPoint(pool.c.x - 3, pool.c.y - 1), pool.rx)
    ctx.fill(teaPath, teaBr)
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        // The shadow, specks and highlight are all clipped to the tea so none spill onto the rim.
        ctx.clip(teaPath)
        poolShadow(ctx, pool, 0.34, 0.16)
        scatter(ctx, pool, 6, 1.15, 0.72)
        ctx.fill(ell(InkPoint(pool.c.x - pool.rx * 0.4, pool.c.y - pool.ry * 0.3), pool.rx * 0.22, pool.ry * 0.11), white.c(0.34))
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    // The tea edge is drawn after the clip is lifted so the full line shows.
    ctx.stk(teaPath, tea.mix(ink, 0.45).c(0.4), 0.45)
    steam(ctx, center.x, center.y - 3, 22.0, 2, 7.0)
}

// — 透明玻璃杯
fun InkRecipePainter.glassScene(ctx: InkCtx) {
    // The glass uses fixed coordinates around cx, with the rim at y 32 and the base at y 75. Both
    // widths are half-widths.
    val wBend = 14.5                                        // 口缘半宽
    val wBot = 10.8                                         // 杯底半宽
    val top = 32.0
    val bottom = 75.0
    sidePile(ctx)
    groundShadow(ctx, cx + 2.5, 77.2, 19.0, null, 0.32)
    // 杯身（半透明）
    val cup = Path()
    // The outline goes down the left wall to 71.5, rounds into the base, crosses it, and rounds
    // back up. It then climbs the right wall to the rim and returns to the left rim through a
    // curve using y 39.2.
    cup.mv(cx - wBend, top)
    cup.ln(cx - wBot - 0.4, 71.5)
    cup.qd(cx - wBot + 2.6, bottom, cx - wBot - 0.2, bottom)
    cup.ln(cx + wBot - 2.6, bottom)
    cup.qd(cx + wBot + 0.4, 71.5, cx + wBot + 0.2, bottom)
    cup.ln(cx + wBend, top)
    cup.qd(cx - wBend, top, cx, 39.2)
    cup.close()
    ctx.fill(cup, white.c(0.34))
    // 液柱：液面处内壁半宽
    val rend = 12.597674418604651
    // The liquid column spans y 39 to 73.6, inside the glass's 32 to 75. Its shape follows the
    // cup's corners slightly inset.
    val liquidTop = 39.0
    val liquidBot = 73.6
    val liquid = Path()
    liquid.mv(cx - rend, liquidTop)
    liquid.ln(cx - wBot + 0.5, 71.2)
    liquid.qd(cx - wBot + 3.2, liquidBot, cx - wBot + 0.6, liquidBot)
    liquid.ln(cx + wBot - 3.2, liquidBot)
    liquid.qd(cx + wBot - 0.5, 71.2, cx + wBot - 0.6, liquidBot)
    liquid.ln(cx + rend, liquidTop)
    liquid.close()
    // Both gradient points have x 0, so the gradient runs purely vertically from liquidTop to the
    // base: lighter at the top, darker at the bottom.
    val liquidPaint = recipeLinear(listOf(
        recipeStop(0.0, plan.liquid.mix(white, 0.18).c(0.90)),
        recipeStop(0.5, plan.liquid.c(0.93)),
        recipeStop(1.0, plan.liquid.mix(ink, 0.16).c(0.95))), InkPoint(0.0, liquidTop),
        InkPoint(0.0, bottom))
    ctx.fill(liquid, liquidPaint)
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(liquid)
        // One scatter fills the body of the drink around y 63; a second, flat one lays a thin
        // layer at y 70.4 near the bottom.
        scatter(ctx, InkRecipePool(InkPoint(cx, 63.0), 8.4, 11.0), 7, 0.95, 0.90)
        scatter(ctx, InkRecipePool(InkPoint(cx, 70.4), 8.0, 1.6), 4, 0.80, 0.95)
        // Two 36-tall strips sit inside the liquid: a 3-wide light one along the left wall and a
        // 1.4-wide dark one near the right wall. The clip trims their ends.
        ctx.fill(recipeRect(cx - rend + 1, liquidTop, 3.0, 36.0), white.c(0.24))
        ctx.fill(recipeRect(cx + wBot - 3.6, liquidTop, 1.4, 36.0), ink.c(0.07))
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    val surface = ell(InkPoint(cx, liquidTop), rend, 3.0)
    ctx.fill(surface, plan.liquid.mix(white, 0.28).c(0.95))
    ctx.stk(surface, plan.liquid.mix(ink, 0.45).c(0.40), 0.4)
    // The captures are taken again because this is a second, separate clip to the surface.
    val surfaceBlur = ctx.blurSigma
    val surfaceBlend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(surface)
        scatter(ctx, InkRecipePool(InkPoint(cx, liquidTop), 8.818372093023255, 1.9), 2, 0.80, 0.70)
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = surfaceBlur
        ctx.blend = surfaceBlend
    }
    // The cup outline comes after the liquid so the glass edge lies on top of it.
    outline(ctx, cup, 0.6, 0.52)
    // 口 + 反光
    val rim = ell(InkPoint(cx, top), wBend, 3.6)
    ctx.fill(rim, white.c(0.18)); outline(ctx, rim, 0.6, 0.58)
    // Two glints: a long one down the left side ending 6 above the base, and a short one near the
    // right rim.
    val s1 = Path(); s1.mv(cx - wBend + 2.8, 34.4); s1.ln(cx - wBot + 1.6, bottom - 6)
    ctx.stk(s1, white.c(0.75), 1.2, StrokeCap.Round)
    val s2 = Path(); s2.mv(cx + wBend - 2.2, top + 3); s2.ln(cx + wBot - 1.4, top + 14)
    ctx.stk(s2, white.c(0.6), 0.7, StrokeCap.Round)
    // 杯底内弧
    val wet = Path(); wet.mv(cx - wBot + 2, 71.6); wet.qd(cx + wBot - 2, 71.6, cx, liquidBot)
    ctx.stk(wet, ink.c(0.22), 0.4)
    steam(ctx, cx, top - 3, 20.0, 2, 7.0)
}

// — 陶罐（鼓腹 + 红签 + 小杯）
fun InkRecipePainter.jarScene(ctx: InkCtx) {
    // The jar uses fixed coordinates. belly is the widest half-width, neck the mouth half-width,
    // and rim the half-width near the base.
    val top = 37.0
    val belly = 20.0                                          // 鼓腹
    val neck = 9.6                                            // 细颈口
    val rim = 13.5                                            // 罐底
    val ground = cx + 2.0
    sidePile(ctx)
    groundShadow(ctx, ground, 74.5, 24.0, null, 0.32)
    // 罐体
    val jar = Path()
    // The path runs from the left neck down around the belly to the base, and crosses the bottom
    // using y 77.5. It then climbs the right side, whose points mirror the left with x offsets
    // flipped.
    jar.mv(cx - neck, top + 1)
    jar.cv(cx - belly, 57.0, cx - neck, top + 8, cx - belly, 47.0)
    jar.cv(cx - rim, 73.0, cx - belly, 65.0, cx - 16, 70.5)
    jar.qd(cx + rim, 73.0, cx, 77.5)
    jar.cv(cx + belly, 57.0, cx + 16, 70.5, cx + belly, 65.0)
    jar.cv(cx + neck, top + 1, cx + belly, 47.0, cx + neck, top + 8)
    jar.close()
    ctx.fill(jar, bodyShade(if (plan.glaze == InkRecipePlan.Glaze.Stoneware) InkRecipePlan.Glaze.Stoneware else plan.glaze, cx - belly, cx + belly))
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(jar)
        // 红签 + 签上字线
        ctx.fill(recipeRoundRect(cx - 9, 52.0, 18.0, 10.0, 0.8), vermilion.c(0.16))
        ctx.stk(recipeRoundRect(cx - 9, 52.0, 18.0, 10.0, 0.8), vermilion.c(0.45), 0.4)
        // Three lines sit at y 55, 57.8 and 60.6. Each right end pulls in by 2 more, so their
        // lengths are 11, 9 and 7.
        for (i in 0 until 3) {
            val y = 55 + 2.8 * i
            val cord = Path(); cord.mv(cx - 5.5, y); cord.ln(cx + 5.5 - i * 2.0, y)
            ctx.stk(cord, ink.c(0.28), 0.35)
        }
        val sh = Path(); sh.mv(cx - 15, 46.0); sh.qd(cx + 15, 46.0, cx, 50.0)  // 肩线
        ctx.stk(sh, ink.c(0.20), 0.4)
        val hi = Path(); hi.mv(cx - 15, 50.0); hi.qd(cx - 12.5, 66.0, cx - 17, 60.0)
        ctx.stk(hi, white.c(0.60), 1.3, StrokeCap.Round)
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    outline(ctx, jar, 0.85, 0.74)
    // 罐口 + 液面
    val mouth = ell(InkPoint(cx, top), 10.2, 3.1)
    val tri = glazeColors(plan.glaze)
    ctx.fill(mouth, tri.second.color); outline(ctx, mouth, 0.8, 0.74)
    val wine = ell(InkPoint(cx, 37.5), 8.6, 2.3)
    ctx.fill(wine, plan.liquid.mix(ink, 0.15).color)
    ctx.fill(ell(InkPoint(cx - 1.6, 37.3), 5.2, 1.2), plan.liquid.mix(white, 0.30).c(0.90))
    ctx.fill(ell(InkPoint(cx - 3.2, top), 1.8, 0.5), white.c(0.50))  // 亮光
    // 小杯 + 长柄
    val drop = cx - sideSign * 7
    val cupRim = InkPoint(drop, 82.2)
    val stemEnd = InkPoint(drop - sideSign * 27, 86.4)
    val stem = Path(); stem.mv(stemEnd.x, stemEnd.y); stem.ln(cupRim.x - sideSign * 3, cupRim.y + 0.3)
    ctx.stk(stem, ink.c(0.55), 2.2, StrokeCap.Round); ctx.stk(stem, InkRGB("CFA66E").color, 1.5, StrokeCap.Round)
    groundShadow(ctx, cupRim.x, cupRim.y + 3.4, 7.0, null, 0.20)
    val cup = ell(cupRim, 4.8, 2.9, -0.12)
    ctx.fill(cup, InkRGB("CFA66E").color); ctx.stk(cup, ink.c(0.6), 0.6)
    ctx.fill(ell(InkPoint(cupRim.x, cupRim.y - 0.2), 3.5, 1.8, -0.12), plan.liquid.color)
    ctx.fill(ell(InkPoint(cupRim.x - 1.2, cupRim.y - 0.6), 1.5, 0.5), white.c(0.50))
    // The drop hangs 4.2 below the cup, shifted 0.5 toward sideSign.
    ctx.fill(ell(InkPoint(cupRim.x + sideSign * 0.5, cupRim.y + 4.2), 0.9, 1.35), plan.liquid.c(0.9))  // 一滴
}

// — 盘：盘体 + 盘心，返回盛菜区域
fun InkRecipePainter.drawPlate(ctx: InkCtx, c: InkPoint, rx: Double, ry: Double): InkRecipePool {
    // Stoneware plates take White colours. The BlueBand check below still reads plan.glaze.
    val dishGlaze = if (plan.glaze == InkRecipePlan.Glaze.Stoneware) InkRecipePlan.Glaze.White else plan.glaze
    val colors = glazeColors(dishGlaze)
    // 盘阴影 + 盘体
    groundShadow(ctx, c.x + 2.5, c.y + ry + 3.2, rx * 1.06, ry * 0.45, 0.30)
    // The body copy 2.4 lower, in the third colour, shows the plate's thickness beneath the top
    // face.
    val body = ell(InkPoint(c.x, c.y + 2.4), rx, ry)
    ctx.fill(body, colors.third.c(0.98))
    outline(ctx, body, 0.7, 0.60)
    val top = ell(c, rx, ry)
    ctx.fill(top, recipeRadial(listOf(recipeStop(0.0, colors.first.color),
        recipeStop(1.0, colors.first.mix(colors.second, 0.7).color)), InkPoint(c.x - rx * 0.2, c.y - ry * 0.3), rx * 1.1))
    outline(ctx, top, 0.85, 0.78)
    // 盘心深圈
    val heart = ell(c, rx * 0.77, ry * 0.75)
    ctx.fill(heart, colors.second.c(0.55))
    ctx.stk(heart, ink.c(0.30), 0.4)
    if (plan.glaze == InkRecipePlan.Glaze.BlueBand) ctx.stk(ell(c, rx * 0.91, ry * 0.89), bandColor.c(0.62), 0.7)
    // The returned food area is 0.72 rx by 0.70 ry at c, inside the 0.77 by 0.75 well. For 35 by
    // 11 that is 25.2 by 7.7.
    return InkRecipePool(c, rx * 0.72, ry * 0.70)
}

// 筷子（两支，末端略分开）
fun InkRecipePainter.chopsticks(ctx: InkCtx, from: InkPoint, to: InkPoint) {
    // Stick 0 has no offset. Stick 1 starts 1.1 lower and ends 2 lower, so the tips fan out toward
    // `to`.
    for (k in 0 until 2) {
        val spread = k * 2.0
        val p = Path(); p.mv(from.x, from.y + spread * 0.55); p.ln(to.x, to.y + spread)
        ctx.stk(p, ink.c(0.5), 1.25, StrokeCap.Round)
        ctx.stk(p, InkRGB("B58E5C").color, 0.8, StrokeCap.Round)
    }
}

// — 盘菜（小吃 / 大盘）
fun InkRecipePainter.plateScene(ctx: InkCtx, small: Boolean) {
    val rx = if (small) 30.0 else 36.0
    val ry = if (small) 9.6 else 11.6
    val center = InkPoint(cx, if (small) 61.0 else 60.0)
    sidePile(ctx, 82.0)
    val poolPlate = drawPlate(ctx, center, rx, ry)
    // 菜底色块：红烧偏深
    val braised = InkRecipePlanNameHint.isBraised(plan)
    val veggie = if (small) InkRGB("EBDDB0") else if (braised) InkRGB("B98652") else InkRGB("F0D9A0")
    wash(ctx, InkPoint(center.x, center.y + 0.5), poolPlate.rx * 0.95, poolPlate.ry * 0.90, veggie, if (small) 0.45 else 0.55)
    val thin = if (small) 6.5 else 8.5                        // 菜堆高度
    val stack = InkRecipePool(InkPoint(center.x, center.y + 1.2), poolPlate.rx * 0.90, poolPlate.ry * 0.86)
    // thin is passed to scatter as the pile height: 6.5 small and 8.5 large, with 40 or 52 items.
    scatter(ctx, stack, if (small) 40 else 52, if (small) 1.22 else 1.28, 0.90, thin)
    // 深色碎点，越靠中心越高
    if (small) {
        for (i in 0 until 9) {
            // r is sqrt of rng.f() scaled by 0.7, which keeps each speck within 70% of the stack
            // radii.
            val a = rng.r(0.0, Math.PI * 2); val r = sqrt(rng.f()) * 0.7
            // Each speck is lifted by (1 - r * r) * thin + 0.8. On the large plate a speck at r 0
            // rises 9.3 and one at r 0.7 rises 5.135, tracing a dome. The two branches differ only
            // in count.
            val px = center.x + cos(a) * r * stack.rx; val py = center.y + sin(a) * r * stack.ry - (1 - r * r) * thin - 0.8
            ctx.fill(ell(InkPoint(px, py), 0.50, 0.35, rng.r(0.0, 3.0)), InkRGB("3A332D").c(0.70))
        }
    } else {
        for (i in 0 until 6) {
            val a = rng.r(0.0, Math.PI * 2); val r = sqrt(rng.f()) * 0.7
            val px = center.x + cos(a) * r * stack.rx; val py = center.y + sin(a) * r * stack.ry - (1 - r * r) * thin - 0.8
            ctx.fill(ell(InkPoint(px, py), 0.50, 0.35, rng.r(0.0, 3.0)), InkRGB("3A332D").c(0.7))
        }
    }
    // 筷子
    val chopEnd = InkPoint(center.x - sideSign * (rx * 0.18), center.y + ry * 0.55)
    chopsticks(ctx, chopEnd, InkPoint(center.x - sideSign * (1 + rx), center.y + ry + 8))
    // The steam starts 3 above the pile's peak.
    steam(ctx, center.x, center.y - thin - 3, if (small) 14.0 else 22.0, 3, 8.0)
}

// — 蒸笼（两层竹笼 + 笼盖 + 笼屉）
fun InkRecipePainter.steamerScene(ctx: InkCtx) {
    // Fixed geometry. shift moves the steamer 4 right of cx and also lengthens the weave lines and
    // the weave loop's right limit.
    val rx = 26.0
    val rz = 7.6
    val layerH = 15.0
    val top = 45.0
    val shift = 4.0
    val center = InkPoint(cx + shift, top)
    sidePile(ctx, 82.0)
    // The shadow sits below the lower layer, at centre y + 2 * layerH + 2.4.
    groundShadow(ctx, center.x + 2, center.y + 2 * layerH + 2.4, 29.9, null, 0.32)
    // One horizontal gradient spanning the steamer width is shared by both layers.
    val brush = recipeLinearX(listOf(
        recipeStop(0.0, InkRGB("C9A468").color), recipeStop(0.28, InkRGB("E2C589").color),
        recipeStop(0.50, InkRGB("EFDAA8").color), recipeStop(0.78, InkRGB("DDBE80").color),
        recipeStop(1.0, InkRGB("BF9A5E").color)
    ), center.x - rx, center.x + rx)
    val cc = InkRGB("7A5A32")                       // 竹篾色
    // 两层竹圈：先画下层，再画上层
    for (k in listOf(1, 0)) {
        val y0 = center.y + k * layerH
        val band = Path()
        band.mv(center.x - rx, y0)
        band.ln(center.x - rx, y0 + layerH)
        // The band's lower edge uses a middle point rz * 1.15 = 8.74 below the layer bottom,
        // matching the hoops.
        band.qd(center.x + rx, y0 + layerH, center.x, y0 + layerH + rz * 1.15)
        band.ln(center.x + rx, y0)
        band.close()
        ctx.fill(band, brush)
        val blur = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.clip(band)
            // 斜编纹
            var x = center.x - rx - 20
            while (x < center.x + rx + shift) {
                val s1 = Path(); s1.mv(x, y0); s1.ln(22 + x, y0 + layerH + shift)
                val s2 = Path(); s2.mv(22 + x, y0); s2.ln(x, y0 + layerH + shift)
                ctx.stk(s1, cc.c(0.16), 0.35); ctx.stk(s2, cc.c(0.16), 0.35)
                x += 3.6
            }
            // 上下箍线
            for (off in listOf(1.8, 13.6)) {
                val hoop = Path()
                hoop.mv(center.x - rx, y0 + off)
                hoop.qd(center.x + rx, y0 + off, center.x, y0 + off + rz * 1.15)
                ctx.stk(hoop, cc.c(0.55), 1.1)
            }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blur
            ctx.blend = blend
        }
        outline(ctx, band, 0.8, 0.72)
    }
    // — 笼口
    val lid = ell(center, rx, rz)
    ctx.fill(lid, InkRGB("D9B877").color); outline(ctx, lid, 0.8, 0.76)
    // The tray area is a fixed inset just inside the mouth, 0.3 lower.
    val hole = ell(InkPoint(center.x, top + 0.3), 24.18, 6.536)
    // 垫荷叶则笼屉铺绿，否则铺白布
    val items = plan.ingredients
    // dill is true when any ingredient's key equals the escaped literal. It chooses the green fill
    // and the veins, and that ingredient is left out of the scatter below.
    val dill = items.any { it.key == "\u8377\u53f6" }
    if (dill) {
        ctx.fill(hole, InkRGB("86AF7C").color); ctx.stk(hole, ink.c(0.35), 0.4)
    } else {
        val holeBr = recipeRadial(listOf(recipeStop(0.0, InkRGB("FAF6EA").color),
            recipeStop(1.0, InkRGB("EDE6D2").color)), center, rx)
        ctx.fill(hole, holeBr); ctx.stk(hole, ink.c(0.35), 0.4)
    }
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(hole)
        val pool = InkRecipePool(InkPoint(center.x, center.y + 0.3), 21.84, 5.776)
        if (dill) {
            // 叶脉
            for (i in 0 until 9) {
                // Nine veins sit 2π/9 apart starting at 0.2 rad. They reach rx * 0.95 and rz *
                // 0.9, beyond the tray, so the clip trims them.
                val a = i.toDouble() / 9 * 2 * PI + 0.2
                val st = Path(); st.mv(pool.c.x, pool.c.y)
                st.ln(pool.c.x + cos(a) * rx * 0.95, pool.c.y + sin(a) * rz * 0.9)
                ctx.stk(st, InkRGB("4E7A4A").c(0.40), 0.35)
            }
        }
        wash(ctx, pool.c, pool.rx * 0.9, pool.ry * 0.9, InkRGB("D9B06A"), 0.28)
        // The key above and TintOnly ingredients are removed. If nothing is left, only is passed
        // as null instead of an empty list.
        val stuff = items.filter { it.key != "\u8377\u53f6" && it.shape != InkRecipeIngredient.Shape.TintOnly }
        scatter(ctx, pool, 14, 1.05, 0.80, 3.2,
            only = if (stuff.isEmpty()) null else stuff)
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    // The steamer lid is always at cx - 36, whatever sideSign is, and always uses Stoneware
    // colours.
    lidDisc(ctx, InkPoint(cx - 36, 60.0), 17.0, 6.0, -1.15, InkRecipePlan.Glaze.Stoneware)
    steam(ctx, center.x, center.y - shift, 30.0, 3, 9.0)
}

// — 铜盆（斜壁 + 箍 + 清水）
fun InkRecipePainter.basinScene(ctx: InkCtx) {
    val rx = 33.0
    val depth = 24.0
    val center = InkPoint(cx, 49.0)
    sidePile(ctx, 82.0)
    groundShadow(ctx, center.x + 3, center.y + depth + 2, 38.94, null, 0.34)
    // 盆身
    val body = Path()
    // The walls slant in 3.2 over the 24 depth, and the bottom curve uses 12.276 below the base as
    // its middle point.
    body.mv(center.x - rx, center.y)
    body.ln(center.x - rx + 3.2, center.y + depth)
    body.qd(center.x + rx - 3.2, center.y + depth, center.x, center.y + depth + 12.276)
    body.ln(center.x + rx, center.y)
    body.close()
    ctx.fill(body, recipeLinearX(listOf(
        recipeStop(0.0, InkRGB("93703F").color),
        recipeStop(0.3, InkRGB("C09A62").color),
        recipeStop(0.45, InkRGB("D6B079").color),
        recipeStop(0.75, InkRGB("B58B53").color),
        recipeStop(1.0, InkRGB("86633A").color)
    ), center.x - rx, center.x + rx))
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(body)
        // 竖向拼板线
        for (i in 1 until 8) {
            // Seven seams at f = 1/8 to 7/8. Tops spread over the full rx and bottoms over 29.8,
            // which is rx - 3.2, so each seam follows the slanted wall. At f 0.5 a seam runs from
            // 9.207 to 31.161 below centre.
            val f = i.toDouble() / 8
            val x0 = center.x - rx + rx * 2 * f
            val x1 = center.x - 29.8 + 29.8 * 2 * f
            val seam = Path()
            seam.mv(x0, center.y + 10.23 * sin(f * PI) * 0.9)
            seam.ln(x1, center.y + depth + 7.161 * sin(f * PI))
            ctx.stk(seam, InkRGB("4A3524").c(0.28), 0.35)
        }
        // 两道箍
        for (hoopY in listOf(6.0, 17.0)) {
            // The inset follows the wall slope, 3.2 over the depth: 0.8 at y 6 and about 2.27 at y
            // 17. This keeps the hoop ends on the walls.
            val inset = hoopY / depth * 3.2
            val hoop = Path()
            hoop.mv(center.x - rx + inset, center.y + hoopY)
            hoop.qd(center.x + rx - inset, center.y + hoopY, center.x, center.y + hoopY + 12.276)
            ctx.stk(hoop, InkRGB("3A2C20").c(0.7), 1.5)
            ctx.stk(hoop, InkRGB("8A7A62").c(0.35), 0.5)
        }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    outline(ctx, body, 0.9, 0.78)
    // 盆口 + 内壁
    val rim = ell(center, rx, 10.23)
    ctx.fill(rim, InkRGB("C79F66").color)
    outline(ctx, rim, 0.9, 0.8)
    val inner = ell(InkPoint(center.x, center.y + 0.5), 31.02, 9.0024)
    ctx.fill(inner, InkRGB("8D6C41").color)
    ctx.stk(inner, ink.c(0.4), 0.4)
    // 水面
    val water = InkRGB("C6D6B2").mix(plan.liquid, 0.2)
    val pool = InkRecipePool(InkPoint(center.x, center.y + 1.8414), 29.535, 7.5702)
    val surface = ell(pool.c, pool.rx, pool.ry)
    ctx.fill(surface, recipeRadial(listOf(
        recipeStop(0.0, water.mix(white, 0.25).color),
        recipeStop(0.6, water.color),
        recipeStop(1.0, water.mix(ink, 0.18).color)
    ), InkPoint(pool.c.x - 5, pool.c.y - 1), pool.rx))
    val surfaceBlur = ctx.blurSigma
    val surfaceBlend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(surface)
        poolShadow(ctx, pool, 0.34, 0.15)
        // 涟漪
        for (i in 0 until 3) {
            // Three ripple centres fall within -0.6 to 0.6 of pool.rx and -0.3 to 0.4 of pool.ry.
            // Their radii are 2.5 to 5, flattened to 0.4.
            val ripple = InkPoint(pool.c.x + rng.r(-0.6, 0.6) * pool.rx,
                pool.c.y + rng.r(-0.3, 0.4) * pool.ry)
            val r = rng.r(2.5, 5.0)
            ctx.stk(ell(ripple, r, r * 0.4), white.c(0.5), 0.35)
        }
        scatter(ctx, pool, 13, 1.35, 0.82)
        ctx.fill(ell(InkPoint(pool.c.x - pool.rx * 0.45, pool.c.y - pool.ry * 0.3), pool.rx * 0.2, pool.ry * 0.11), white.c(0.34))
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = surfaceBlur
        ctx.blend = surfaceBlend
    }
    ctx.stk(surface, water.mix(ink, 0.45).c(0.4), 0.45)
    steam(ctx, center.x, center.y - 3, 26.0, 3, 9.0)
}

// — 米饭（碗 + 饭堆 + 碗前沿 + 筷子）
fun InkRecipePainter.riceScene(ctx: InkCtx) {
    // The pool that drawBody returns is not used. The rice mound covers that area instead, and
    // depth is 0.9 rx.
    val rx = rng.r(0.97, 1.04) * 25.5
    val center = InkPoint(cx, 52.0)
    sidePile(ctx)
    val glaze = plan.glaze
    val depth = 0.9 * rx
    drawBody(ctx, center, rx, depth, 0.4 * rx, glaze, false)
    // 饭堆
    val mound = Path()
    // The mound's base spans ±0.88 rx at 1.2 below the rim centre. Its top uses two points 17
    // above, ±0.78 rx apart, and its lower edge uses 0.34 rx below.
    val half = rx * 0.88
    mound.mv(center.x - half, center.y + 1.2)
    val crown = rx * 0.78
    mound.cv(center.x + half, center.y + 1.2, center.x - crown, center.y - 17, center.x + crown, center.y - 17)
    mound.qd(center.x - half, center.y + 1.2, center.x, center.y + 0.34 * rx)
    ctx.fill(mound, recipeRadial(listOf(
        recipeStop(0.0, InkRGB("FFFDF6").color),
        recipeStop(1.0, InkRGB("F1EBDA").color)
    ), InkPoint(center.x - 5, center.y - 9), rx * 1.1))
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(mound)
        // 米粒
        for (i in 0 until 70) {
            // Grain x spans ±depth (0.9 rx), wider than the mound, and y spans 14 above to 5
            // below. The mound clip trims anything outside.
            val gx = rng.r(center.x - depth, center.x + depth)
            val gy = rng.r(center.y - 14, center.y + 5)
            ctx.fill(ell(InkPoint(gx, gy), 1.1, 0.5, rng.r(0.0, 3.0)), InkRGB("D9CFB5").c(0.55))
        }
        // 配料逐样撒在饭顶
        val toppings = plan.ingredients.filter { it.shape != InkRecipeIngredient.Shape.TintOnly }
        val topPool = InkRecipePool(InkPoint(center.x, center.y - 5), crown, 9.0)
        for (ingredient in toppings) {
            scatter(ctx, topPool, 12, 0.9, 0.9, only = listOf(ingredient))
        }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    outline(ctx, mound, 0.8, 0.68)
    // 碗口前沿盖住饭堆下缘
    val rimRy = rx * 0.3
    val front = Path()
    val rimPts = ArrayList<InkPoint>()
    // Angles 0 to π in 24 steps give cos from 1 to -1 and sin ≥ 0, which traces the near (lower)
    // half of the rim from right to left.
    for (i in 0 until 25) {
        val a = i.toDouble() / 24 * PI
        rimPts.add(InkPoint(center.x + cos(a) * rx, center.y + sin(a) * rimRy))
    }
    front.mv(rimPts[0].x, rimPts[0].y)
    for (p in rimPts.drop(1)) front.ln(p.x, p.y)
    // The path returns along the inner edge using drawBody's pool factors (0.935, 0.88, 0.06
    // offset). The band exactly fills the strip between rim and pool and hides the mound's lower
    // edge.
    for (i in 24 downTo 0) {
        val a = i.toDouble() / 24 * PI
        front.ln(center.x + cos(a) * rx * 0.935, center.y + 0.06 * rimRy + sin(a) * rimRy * 0.88)
    }
    front.close()
    ctx.fill(front, glazeColors(plan.glaze).first.color)
    // Only the outer front arc is outlined, not the inner return.
    val edge = Path()
    edge.mv(rimPts[0].x, rimPts[0].y)
    for (p in rimPts.drop(1)) edge.ln(p.x, p.y)
    outline(ctx, edge, 0.85, 0.76)
    chopsticks(ctx, InkPoint(center.x - sideSign * rx * 0.2, center.y + depth + 3),
        InkPoint(center.x - sideSign * (rx + 6), center.y + depth + 9))
    steam(ctx, center.x, center.y - 13, 22.0, 2, 8.0)
}

// — 糕点底色：混入第一样可见配料的颜色
val InkRecipePainter.cakeColor: InkRGB
    get() {
        // The base tone depends on the vessel. It mixes 22% (CakeDisc) or 26% (otherwise) toward
        // the first non-TintOnly ingredient, and falls back to the base when there is none.
        val base = if (plan.vessel == InkRecipePlan.Vessel.CakeDisc) InkRGB("E6C98A") else InkRGB("F0E5CB")
        val first = plan.ingredients.firstOrNull { it.shape != InkRecipeIngredient.Shape.TintOnly }
        if (first != null) {
            return base.mix(first.color, if (plan.vessel == InkRecipePlan.Vessel.CakeDisc) 0.22 else 0.26)
        }
        return base
    }

// — 圆饼（侧面 + 顶面 + 焦斑）
fun InkRecipePainter.disc(ctx: InkCtx, c: InkPoint, rx: Double, ry: Double, thick: Double) {
    val cake = cakeColor
    groundShadow(ctx, c.x + 2, c.y + thick + ry * 0.6, 1.05 * rx, 0.55 * ry, 0.22)
    // The side band has vertical ends thick tall. Its bottom uses a middle point 1.15 ry below the
    // lower edge, matching the face's curve.
    val side = Path()
    side.mv(c.x - rx, c.y)
    side.ln(c.x - rx, c.y + thick)
    side.qd(c.x + rx, c.y + thick, c.x, c.y + thick + 1.15 * ry)
    side.ln(c.x + rx, c.y)
    side.close()
    // The horizontal gradient is darkest at the left edge and lightest at 0.4, giving a rounded
    // look.
    ctx.fill(side, recipeLinearX(listOf(
        recipeStop(0.0, cake.mix(ink, 0.3).color),
        recipeStop(0.4, cake.mix(ink, 0.1).color),
        recipeStop(1.0, cake.mix(ink, 0.26).color)
    ), c.x - rx, c.x + rx))
    outline(ctx, side, 0.7, 0.68)
    val face = ell(c, rx, ry)
    ctx.fill(face, recipeRadial(listOf(
        recipeStop(0.0, cake.mix(white, 0.28).color),
        recipeStop(0.7, cake.color),
        recipeStop(1.0, cake.mix(ink, 0.08).color)
    ), InkPoint(c.x - rx * 0.2, c.y - 0.2 * ry), rx))
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(face)
        // 焦斑
        for (i in 0 until 7) {
            ctx.fill(blob(InkPoint(c.x + rng.r(-0.7, 0.7) * rx, c.y + rng.r(-0.6, 0.6) * ry),
                rng.r(1.6, 3.4), rng.r(0.9, 1.7), 0.3, 7), InkRGB("B47C3A").c(0.3))
        }
        scatter(ctx, InkRecipePool(c, 0.8 * rx, 0.74 * ry), 7, 0.55, 0.9)
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    outline(ctx, face, 0.8, 0.76)
}

// — 一盘两块圆饼
fun InkRecipePainter.cakeDiscScene(ctx: InkCtx) {
    sidePile(ctx, 83.0)
    val pool = drawPlate(ctx, InkPoint(cx, 66.0), 35.0, 11.0)
    // The back cake (7 up, shifted right) is drawn first, so the front one (1.8 up, shifted left)
    // overlaps it.
    disc(ctx, InkPoint(cx + 7, pool.c.y - 7), 17.5, 5.6, 4.6)
    disc(ctx, InkPoint(cx - 7, pool.c.y - 1.8), 17.5, 5.6, 4.6)
    steam(ctx, cx, 54.0, 20.0, 2, 10.0)
}

// — 方糕块（顶面 + 正面 + 侧面）
fun InkRecipePainter.block(ctx: InkCtx, x: Double, y: Double, w: Double, h: Double) {
    // The top face is the front's upper edge plus a copy 5.2 right and 3.4 up. With x 10, y 60 and
    // w 14 its corners are (10,60), (24,60), (29.2,56.6) and (15.2,56.6). The side face joins the
    // right edges.
    val cake = cakeColor
    val topFace = Path()
    topFace.mv(x, y)
    val right = x + w
    topFace.ln(right, y)
    val backRight = right + 5.2
    val backY = y - 3.4
    topFace.ln(backRight, backY)
    topFace.ln(x + 5.2, backY)
    topFace.close()
    val front = recipeRoundRect(x, y, w, h, 0.6)
    val side = Path()
    side.mv(right, y)
    side.ln(backRight, backY)
    val bottom = y + h
    side.ln(backRight, bottom - 3.4)
    side.ln(right, bottom)
    side.close()
    // The faces are filled front, then side, then top, with increasing contrast to the base cake
    // colour.
    ctx.fill(front, cake.mix(ink, 0.07).color)
    ctx.fill(side, cake.mix(ink, 0.24).color)
    ctx.fill(topFace, cake.mix(white, 0.32).color)
    // visibleIngredients must have at least one entry. second falls back to first when there is
    // only one.
    val first = visibleIngredients[0]
    val second = if (visibleIngredients.size > 1) visibleIngredients[1] else first
    val blur = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(topFace)
        // 顶面碎料
        for (i in 0 until 5) {
            // Crumb x spans x + 1 to x + w + 4.2, covering the slanted top. y lies 0.5 to 2.9
            // above the front edge, within the 3.4 depth.
            val px = x + rng.r(1.0, w + 5.2 - 1)
            val py = y - rng.r(0.5, 2.9)
            ctx.fill(ell(InkPoint(px, py), 0.55, 0.4), first.color.mix(ink, 0.2).c(0.7))
        }
        // Only Dot, Flower and Chunk shapes get a larger piece; other shapes leave just the
        // crumbs.
        if (second.shape == InkRecipeIngredient.Shape.Dot || second.shape == InkRecipeIngredient.Shape.Flower ||
            second.shape == InkRecipeIngredient.Shape.Chunk) {
            piece(ctx, second, InkPoint(x + w * 0.5 + 2.6, y - 1.7), 2.8, 0.3)
        }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blur
        ctx.blend = blend
    }
    val frontBlur = ctx.blurSigma
    val frontBlend = ctx.blend
    ctx.canvas.save()
    try {
        ctx.clip(front)
        // 正面气孔
        for (i in 0 until 7) {
            // Seven pores are kept 1 inside the front face's edges.
            val px = x + rng.r(1.0, w - 1)
            val py = y + rng.r(1.0, h - 1)
            ctx.fill(ell(InkPoint(px, py), rng.r(0.3, 0.55), rng.r(0.25, 0.4)), cake.mix(ink, 0.38).c(0.35))
        }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = frontBlur
        ctx.blend = frontBlend
    }
    outline(ctx, topFace, 0.6, 0.7)
    outline(ctx, front, 0.6, 0.74)
    outline(ctx, side, 0.6, 0.7)
}

// — 一盘方糕，摆法由种子决定
fun InkRecipePainter.cakeBlockScene(ctx: InkCtx) {
    sidePile(ctx, 83.0)
    val plateY = drawPlate(ctx, InkPoint(cx, 66.0), 35.0, 11.0).c.y
    val base = plateY + 1
    // The layout comes from seed bits above 17. For example, a seed of 5 shl 17 gives 5 % 3 = 2,
    // the diagonal row, while 3 shl 17 gives layout 0.
    when (((plan.seed shr 17) % 3uL).toInt()) {
        0 -> {
            // Layout 0 draws a back row of two blocks 5 above base, then a front row of three 4
            // below base, with the middle one 0.4 lower.
            val rowY = base - 5
            block(ctx, cx - 18, rowY, 14.0, 7.6)
            block(ctx, cx + 1, rowY, 14.0, 7.6)
            val frontY = 4 + base
            block(ctx, cx - 27, frontY, 14.0, 7.6)
            block(ctx, cx - 8.5, 4.4 + base, 14.0, 7.6)
            block(ctx, 10 + cx, frontY, 14.0, 7.6)
        }
        1 -> {
            // Layout 1 draws two front blocks first, then one at base - 4.8 and one 8 higher. 8 is
            // the block height, so the last block sits on the third.
            block(ctx, cx - 22, 3 + base, 17.0, 8.0)
            block(ctx, cx - 1, 3.4 + base, 17.0, 8.0)
            block(ctx, cx - 13, base - 4.8, 17.0, 8.0)
            block(ctx, cx - 10, base - 12.8, 17.0, 8.0)
        }
        else -> {
            // Layout 2 steps each block 10.5 right and 2.6 down. x offsets are -26, -15.5, -5 and
            // 5.5; y runs from base - 4 to base + 3.8. Each later, lower block overlaps the
            // previous one.
            for (i in 0 until 4) {
                block(ctx, cx - 26 + 10.5 * i, base - 4 + i * 2.6, 14.0, 8.0)
            }
        }
    }
    steam(ctx, cx, 50.0, 18.0, 2, 10.0)
}

// — 单只饺子（局部坐标造型后变换到 c）
fun InkRecipePainter.dumpling(ctx: InkCtx, c: InkPoint, rot: Double, scale: Double) {
    // The outline is defined around the origin. Its base end points are at x ±7.6, y 1.5, and it
    // reaches y -8.6 and 5.2. recipeTransform then applies scale, rot and the offset to c.
    val shape = Path()
    shape.mv(-7.6, 1.5)
    shape.cv(7.6, 1.5, -8.6, -8.6, 8.6, -8.6)
    shape.cv(-7.6, 1.5, 6.0, 5.2, -6.0, 5.2)
    val body = recipeTransform(shape, scale, rot, c.x, c.y)
    val skin = InkRGB("F8F2E2")
    // The shadow sits 2.6 * scale below centre and is drawn before the body, so only its rim
    // shows.
    ctx.fill(ell(InkPoint(c.x + 1, c.y + 2.6 * scale), 8.4 * scale, 1.9 * scale, rot), ink.c(0.14))
    ctx.fill(body, recipeLinear(listOf(
        recipeStop(0.0, InkRGB("FFFDF5").color),
        recipeStop(1.0, skin.mix(ink, 0.06).color)
    ), InkPoint(c.x, c.y - 6 * scale), InkPoint(c.x, c.y + 4 * scale)))
    // 透出的馅色
    val filling = visibleIngredients.firstOrNull()
    if (filling != null) {
        val blur = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.clip(body)
            ctx.fill(ell(InkPoint(c.x, c.y - scale * 0.5), 4.4 * scale, 1.8 * scale, rot), filling.color.c(0.3))
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blur
            ctx.blend = blend
        }
    }
    // 褶子
    for (i in 0 until 5) {
        // t takes -0.8, -0.4, 0, 0.4 and 0.8. py = 1.5 - (1 - t * t) * 4.2 gives -2.7 at the
        // middle and about -0.01 at the ends, so the pleats follow the arch. Each is a short 1.5
        // drop transformed like the body.
        val t = ((i + 0.5) / 5 - 0.5) * 2
        val px = 6.3 * t
        val py = 1.5 - (1 - t * t) * 4.2
        val pleat = Path()
        pleat.mv(px, py)
        pleat.ln(px * 0.98, py + 1.5)
        ctx.stk(recipeTransform(pleat, scale, rot, c.x, c.y), ink.c(0.4), 0.35, StrokeCap.Round)
    }
    outline(ctx, body, 0.55, 0.66)
}

// — 一盘饺子 + 蘸料碟
fun InkRecipePainter.dumplingScene(ctx: InkCtx) {
    sidePile(ctx, 83.0)
    val pool = drawPlate(ctx, InkPoint(cx, 62.0), 35.0, 11.5)
    val placements = listOf(
        Triple(-17.0, 0.0, -0.25),
        Triple(-1.0, -3.6, 0.1),
        Triple(14.0, -0.2, 0.28),
        Triple(-9.0, 4.6, 0.12),
        Triple(7.0, 5.0, -0.18)
    )
    // 由后往前画
    for ((dx, dy, rot) in placements.sortedBy { it.second }) {
        dumpling(ctx, InkPoint(pool.c.x + dx, pool.c.y + dy + 1), rot, 0.96)
    }
    // 蘸料碟
    val dipX = cx - sideSign * 33
    val dip = InkPoint(dipX, 78.0)
    groundShadow(ctx, 1 + dip.x, 3 + dip.y, 9.0, null, 0.24)
    ctx.fill(ell(InkPoint(dip.x, dip.y + 1.2), 8.0, 3.0), glazeColors(InkRecipePlan.Glaze.White).third.color)
    ctx.fill(ell(dip, 8.0, 3.0), glazeColors(InkRecipePlan.Glaze.White).first.color)
    outline(ctx, ell(dip, 8.0, 3.0), 0.6, 0.7)
    ctx.fill(ell(dip, 5.6, 2.0), InkRGB("6A3F25").color)
    ctx.fill(ell(InkPoint(dip.x - 1.4, dip.y - 0.4), 2.0, 0.6), white.c(0.4))
    steam(ctx, cx, 50.0, 18.0, 2, 10.0)
}

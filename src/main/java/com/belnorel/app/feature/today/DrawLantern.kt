/*
 * Draws a lantern with Compose DrawScope calls, placed around a centre point and sized in dp.
 * Every vertical position is worked out from one anchor, capTop, so each offset depends on the
 * ones before it. Later shapes paint over earlier ones: the halos first, the pendant last.
 */
package com.belnorel.app.feature.today

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex

// A lantern around `center`: a glow halo while `lit` is above zero, top and bottom
// caps, a bulb whose colours shift from cool to warm as `lit` rises, two outline
// ovals, and a small pendant hanging below.
internal fun DrawScope.drawLantern(center: Offset, lit: Float, tint: Color, ink: Color) {
    val u = 1.dp.toPx() // design px -> device px
    if (lit > 0f) {
        val warm = hex("FFD98A")
        // core scales both halo radii: lit 1 gives 64u and 78u, and lit 0.5 gives core 0.8, so
        // 51.2u and 62.4u.
        val core = 0.6f + 0.4f * lit
        drawCircle(
            brush = Brush.radialGradient(
                listOf(warm.copy(alpha = 0.55f * lit), warm.copy(alpha = 0f)),
                center = center, radius = 64f * u * core,
            ),
            radius = 64f * u * core, center = center,
        )
        // The wider tinted halo is drawn second, over the warm one, and its alpha also fades with
        // lit.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(tint.copy(alpha = 0.75f * lit), tint.copy(alpha = 0f)),
                center = center, radius = 78f * u * core,
            ),
            radius = 78f * u * core, center = center,
        )
    }

    // top cap
    val capTop = center.y - 37f * u
    drawRoundRect(
        color = ink,
        topLeft = Offset(center.x - 10f * u, capTop),
        size = Size(20f * u, 4f * u),
        cornerRadius = CornerRadius(2f * u),
    )

    val cx = center.x
    // 4u below the cap plus 25u gives center.y - 8u, the same vertical centre as both outline
    // ovals.
    val bulbCy = capTop + 4f * u + 25f * u
    val warmStops = listOf(hex("FFF6DD"), hex("FFE2A6"), tint.copy(alpha = 0.9f))
    val coolStops = listOf(hex("EFE6D6"), hex("D9CDB8"), hex("B8AA92"))
    // Each stop blends from its cool colour at lit 0 to the warm colour at the same index at lit
    // 1.
    val stops = List(3) { i -> lerp(coolStops[i], warmStops[i], lit) }
    // squash the bulb vertically around its own centre
    withTransform({ scale(1f, 0.8064516f, pivot = Offset(cx, bulbCy)) }) {
        // After the squash, the 31u radius becomes a 62u by 50u ellipse, the same box as the outer
        // oval. The 34u gradient radius means the rim reaches only about 0.91 of the gradient.
        drawCircle(
            brush = Brush.radialGradient(stops, center = Offset(cx, bulbCy), radius = 34f * u),
            radius = 31f * u, center = Offset(cx, bulbCy),
        )
    }

    // The ovals start just below the top cap and end 50u lower, where the bottom cap is placed.
    val rimTop = capTop + 4f * u
    drawOval(
        color = ink.copy(alpha = 0.26f),
        topLeft = Offset(cx - 15f * u, rimTop),
        size = Size(30f * u, 50f * u),
        style = Stroke(width = 0.8f * u),
    )

    drawOval(
        color = ink.copy(alpha = 0.55f),
        topLeft = Offset(cx - 31f * u, rimTop),
        size = Size(62f * u, 50f * u),
        style = Stroke(width = 1.0f * u),
    )

    // bottom cap
    val stemCapTop = rimTop + 50f * u
    drawRoundRect(
        color = ink,
        topLeft = Offset(center.x - 10f * u, stemCapTop),
        size = Size(20f * u, 4f * u),
        cornerRadius = CornerRadius(2f * u),
    )

    val leather = hex("B8472F")
    // A thin strap runs 9u down from under the bottom cap to the pendant at stemCapTop + 13u.
    drawRect(
        color = leather.copy(alpha = 0.85f),
        topLeft = Offset(center.x - 0.6f * u, stemCapTop + 4f * u),
        size = Size(1.2f * u, 9f * u),
    )
    // The 2.5u corner radius is half the 5u width, so the pendant's ends are fully rounded.
    drawRoundRect(
        color = leather,
        topLeft = Offset(center.x - 2.5f * u, stemCapTop + 13f * u),
        size = Size(5f * u, 7f * u),
        cornerRadius = CornerRadius(2.5f * u),
    )
}

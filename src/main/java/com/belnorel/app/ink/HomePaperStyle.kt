/*
 * Draws a paper-like card surface. HomePaperTextureLayer fills its box with a repeating paper
 * tile, multiplied over whatever is already drawn beneath it. HomePaperCardSurface stacks a
 * shadow, the raised paper fill and a clip to the shape, then puts that texture at 0.18 alpha, an
 * outer border and a lighter inset hairline on top. Its radius and colors come from
 * HomeVisualStyle.
 */
package com.belnorel.app.ink

import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.white

@Composable
fun HomePaperTextureLayer(
    modifier: Modifier = Modifier,
    alpha: Float = 0.16f,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .drawBehind {
                // drawIntoCanvas exposes the Android canvas, so a BitmapShader and a PorterDuff
                // xfermode can be used. A new shader and paint are built on every draw pass.
                drawIntoCanvas { canvas ->
                    val shader = BitmapShader(
                        InkMiscPaper.tile,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT,
                    ).apply {
                        setLocalMatrix(
                            Matrix().apply {
                                // Scaling by density makes one tile pixel span one dp, so the
                                // grain keeps the same physical size on every screen; at density
                                // 3, a tile N pixels wide repeats every 3N pixels.
                                setScale(
                                    density,
                                    density,
                                )
                            },
                        )
                    }
                    val paint = Paint().apply {
                        this.shader = shader
                        isFilterBitmap = true
                        // The default alpha 0.16 gives 40.8, truncated to 40; the clamp keeps
                        // values below 0 or above 1 inside the 0..255 paint range.
                        this.alpha = (alpha * 255f).toInt().coerceIn(0, 255)
                        // MULTIPLY only darkens: white areas of the tile leave the paper
                        // underneath unchanged, and darker areas tint it.
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                    }
                    canvas.nativeCanvas.drawRect(
                        0f,
                        0f,
                        size.width,
                        size.height,
                        paint,
                    )
                }
            },
    )
}

@Composable
fun HomePaperCardSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = HomeVisualStyle.cardCornerRadius,
    alphaScale: Float = 1f,
) {
    val shape = ContinuousRoundedRectShape(cornerRadius)
    // The radius shrinks by the same 1.2 dp as the inner padding, so the inset line runs parallel
    // to the outer edge; it is floored at 0 for radii under 1.2 dp.
    val innerShape = ContinuousRoundedRectShape((cornerRadius.value - 1.2f).coerceAtLeast(0f).dp)

    // The shadow modifier comes before clip, so only the background and children drawn after it
    // are cut to the shape.
    Box(
        modifier = modifier
            .fillMaxSize()
            .iosShadow(
                HomeVisualStyle.paperShadow.copy(alpha = HomeVisualStyle.paperShadow.alpha * alphaScale),
                radius = 8.dp,
                x = 0.dp,
                y = 5.dp,
                shape = shape,
            )
            .background(HomeVisualStyle.paperRaised, shape)
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        HomePaperTextureLayer(alpha = 0.18f)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(0.85.dp, HomeVisualStyle.paperBorder, shape),
        )
        // Inset by 1.2 dp inside the outer border, this draws a thin white line at 0.58 alpha
        // along the inner edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(1.2.dp)
                .border(0.45.dp, white(0.58f), innerShape),
        )
    }
}

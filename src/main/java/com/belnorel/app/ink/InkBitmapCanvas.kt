/*
 * Renders the caller's drawing into an offscreen bitmap and paints that bitmap behind a box.
 * drawWithCache runs the drawing again when the size changes, and key(cacheKey) forces the same
 * when content inputs change. The bitmap is capped at a pixel budget, and its canvas is scaled so
 * the caller always works in dp. It is then stretched back to the box's full pixel size when
 * drawn.
 */
package com.belnorel.app.ink

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntSize
import kotlin.math.sqrt

/** 渲染覆盖层的像素预算上限（~1200 万像素，约 4800 万字节）。 */
private const val MAX_COVER_PIXELS = 12_000_000.0

/**
 * 缓存式 Bitmap 画布。
 *
 * 使用 [drawWithCache] 把 Bitmap/Canvas 绑定到 `CacheDrawScope`，
 * 在 size 变化时重建、size 稳定时复用。
 *
 * @param cacheKey  任一会影响渲染内容的值；变化时重建整个画布。
 * @param draw      在 dp 坐标空间调用一次的绘制 Lambda，参数为上下文、宽度与高度（dp）。
 */
@Composable
fun InkBitmapCanvas(
    cacheKey: Any,
    modifier: Modifier = Modifier,
    draw: (InkContext, Double, Double) -> Unit,
) {
    // When cacheKey changes, key drops and recreates the Box, so the cache block runs again even
    // if the size is unchanged.
    key(cacheKey) {
        Box(
            modifier = modifier
                // 墨色覆盖层纯粹为视觉层——无语义内容，对无障碍树隐藏。
                .clearAndSetSemantics { }
                .drawWithCache {
                    // Floored at 1 because Bitmap.createBitmap throws for a zero width or height,
                    // which happens before layout gives a real size.
                    val targetW = size.width.toInt().coerceAtLeast(1)
                    val targetH = size.height.toInt().coerceAtLeast(1)
                    // 像素数超过预算时按面积比例降采样。
                    val targetArea = targetW.toDouble() * targetH.toDouble()
                    val downscale = if (targetArea > MAX_COVER_PIXELS) {
                        // A 4000×4000 box has 16,000,000 pixels, so the scale is sqrt(0.75) ≈
                        // 0.866. That gives a 3464×3464 bitmap of about 12,000,000 pixels, with
                        // the aspect ratio kept.
                        sqrt(MAX_COVER_PIXELS / targetArea)
                    } else {
                        1.0
                    }
                    val width = (targetW.toDouble() * downscale).toInt().coerceAtLeast(1)
                    val height = (targetH.toDouble() * downscale).toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val nativeCanvas = Canvas(bitmap)
                    // 把 dp 坐标映射到（可能已降采样的）位图像素，调用方始终在 dp 空间绘制。
                    val invScale = (density * downscale).toFloat()
                    nativeCanvas.scale(invScale, invScale)
                    draw(
                        InkContext(nativeCanvas),
                        size.width.toDouble() / density.toDouble(),
                        size.height.toDouble() / density.toDouble(),
                    )
                    val afterDrawBitmap = bitmap.asImageBitmap()
                    // The bitmap may be smaller than the box, so it is drawn at targetW×targetH to
                    // fill the whole box.
                    onDrawBehind {
                        drawImage(
                            image = afterDrawBitmap,
                            dstSize = IntSize(targetW, targetH),
                        )
                    }
                },
        )
    }
}

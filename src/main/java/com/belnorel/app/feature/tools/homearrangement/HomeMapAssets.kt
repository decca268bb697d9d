/*
 * Turns a named drawable into an ink-line ImageBitmap and keeps it per name and house. image
 * checks the LRU cache first and calls make only on a miss; make resolves the drawable id, reads
 * its bytes, runs them through HomeSceneMapInk.tone, then optionally cuts out the normalized crop
 * rectangle.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.graphics.Bitmap
import android.content.Context
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.math.ceil
import kotlin.math.floor

/** 读取 drawable 位图,经 `HomeSceneMapInk` 取墨线,可选按 `crop` 裁切;
 *  结果按 (名, houseId) 缓存最近 8 张. */
internal object HomeMapAssets {
    private val cache = LruCache<String, ImageBitmap>(8)

    suspend fun image(context: Context, name: String, houseId: String, crop: HomeNormalizedRect?): ImageBitmap? {
        // The crop is not part of the key, so a later call for the same name and house gets the
        // first cached image whatever crop it passes.
        val token = name + "|" + houseId
        cache[token]?.let { return it }
        // A null result is not cached, so a failed load is tried again on the next call.
        val ink = make(context, name, crop) ?: return null
        cache.put(token, ink)
        return ink
    }

    private suspend fun make(context: Context, name: String, crop: HomeNormalizedRect?): ImageBitmap? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) return null
        // Any exception from opening or reading the resource becomes a null result.
        val bytes = runCatching { context.resources.openRawResource(id).use { it.readBytes() } }.getOrNull() ?: return null
        var ink = HomeSceneMapInk.tone(bytes) ?: return null
        if (crop != null) {
            // 裁切框过小或夹到图内后为空时保留整图.
            val bmp = ink.asAndroidBitmap()
            // Normalized values scale to pixels and the edges round outward; for a 200×100 image
            // with x 0.1 and width 0.5, left is 20 and right is ceil(20 + 100) = 120.
            val x = crop.x * bmp.width
            val y = crop.y * bmp.height
            val left = floor(x).toInt()
            val top = floor(y).toInt()
            val right = ceil(x + crop.width * bmp.width).toInt()
            val bottom = ceil(y + crop.height * bmp.height).toInt()
            if (right - left > 1 && bottom - top > 1) {
                // Edges outside the image are clamped, so a crop with x -0.1 starts at column 0
                // and one running past the right edge ends at bmp.width.
                val safeLeft = left.coerceAtLeast(0)
                val safeTop = top.coerceAtLeast(0)
                val cropWidth = right.coerceAtMost(bmp.width) - safeLeft
                if (cropWidth > 0) {
                    val cropHeight = bottom.coerceAtMost(bmp.height) - safeTop
                    if (cropHeight > 0) {
                        ink = Bitmap.createBitmap(bmp, safeLeft, safeTop, cropWidth, cropHeight).asImageBitmap()
                    }
                }
            }
        }
        return ink
    }
}

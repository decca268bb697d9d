package com.belnorel.app.feature.tools.homearrangement

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turns a floor-plan photo into ink on transparent paper: dark lines keep their darkness as ink
 * alpha, light paper drops out. Results are kept by content, so [peek] answers at once for a plan
 * already toned.
 */
object HomeSceneMapInk {
    private val cache = LruCache<Int, ImageBitmap>(8)
    private const val INK = 0x2B2620

    fun peek(bytes: ByteArray): ImageBitmap? = cache[bytes.contentHashCode()]

    suspend fun tone(bytes: ByteArray): ImageBitmap? {
        peek(bytes)?.let { return it }
        val toned = withContext(Dispatchers.Default) {
            val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext null
            val pixels = IntArray(source.width * source.height)
            source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
            for (i in pixels.indices) {
                val p = pixels[i]
                val luma = (((p shr 16) and 0xFF) * 299 + ((p shr 8) and 0xFF) * 587 + (p and 0xFF) * 114) / 1000
                val alpha = ((255 - luma) * ((p ushr 24) and 0xFF)) / 255
                pixels[i] = (alpha shl 24) or INK
            }
            Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888).asImageBitmap()
        } ?: return null
        cache.put(bytes.contentHashCode(), toned)
        return toned
    }
}

package com.belnorel.app.feature.tools.homearrangement

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/** Re-encodes a plan photo as JPEG, its long edge scaled down to at most [maxPixel]; null when it can't be decoded. */
object HomePlanImageNormalizer {
    fun normalizedPlanJPEG(bytes: ByteArray, maxPixel: Int, quality: Int): ByteArray? {
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val longest = maxOf(source.width, source.height)
        val scaled = if (longest > maxPixel) {
            val factor = maxPixel.toFloat() / longest
            Bitmap.createScaledBitmap(source, (source.width * factor).toInt().coerceAtLeast(1), (source.height * factor).toInt().coerceAtLeast(1), true)
        } else {
            source
        }
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
    }
}

/*
 * Reads the picked image's bytes through the content resolver and normalizes them with the fixed
 * arguments 3_600 and 90. A stream that cannot be opened, or any exception, yields null.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.content.Context
import android.net.Uri

/** 读取相册照片并归一为平面图 JPEG；失败返回 null（不抛出） */
suspend fun Context.normalizePlanPhoto(uri: Uri): ByteArray? = runCatching {
    contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?.let { HomePlanImageNormalizer.normalizedPlanJPEG(it, 3_600, 90) }
}.getOrNull()

/*
 * Chooses the bitmap for the house map by trying sources in priority order and returning the first
 * that yields an image.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** 地图图像按优先级解析：调色后的宅体图 > 原始平面图 > 本地案例图；都没有则 null */
suspend fun loadMapImage(
    savedTone: ByteArray?,
    currentPhoto: ByteArray?,
    selectedHouse: YangzhaiHouseResponse?,
    plannedAssetName: String?,
    context: Context,
    previewFloorPlanCrop: HomeNormalizedRect?,
): ImageBitmap? {
    // A null tone result falls through to the next source instead of ending the search.
    savedTone?.let { HomeSceneMapInk.tone(it)?.let { bitmap -> return bitmap } }
    currentPhoto?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.let { b -> return b.asImageBitmap() } }
    // The bundled asset is tried only when both a house and an asset name are given, and its
    // result is returned even if null.
    if (selectedHouse != null && plannedAssetName != null) {
        return HomeMapAssets.image(context, plannedAssetName, selectedHouse.id, previewFloorPlanCrop)
    }
    return null
}

/*
 * Forwards image bytes to HomeSceneMapInk.tone, returning its nullable ImageBitmap unchanged.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.graphics.ImageBitmap

private suspend fun homePlanTone(imageData: ByteArray): ImageBitmap? = HomeSceneMapInk.tone(imageData)

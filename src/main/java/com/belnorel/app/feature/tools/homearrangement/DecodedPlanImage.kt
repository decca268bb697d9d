/*
 * Pairs a done flag with a nullable decoded plan image bitmap.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.graphics.ImageBitmap

internal data class DecodedPlanImage(val done: Boolean, val image: ImageBitmap?)

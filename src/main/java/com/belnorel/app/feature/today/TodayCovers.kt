/*
 * Renders cover art for Today items by name. Each public composable first tries dedicated ink art
 * for the name. Only when that lookup fails does it fall back to a gradient box with a drawable
 * resource of the same name drawn over it. NamedDrawableFill is that shared fallback. Both callers
 * ignore its Boolean result, so a missing drawable just leaves the gradient showing.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.design.hex
import com.belnorel.app.ink.InkAudioArtView
import com.belnorel.app.ink.InkPoetryArtView
import com.belnorel.app.ink.InkPoetryKind
import com.belnorel.app.ink.hasInkAudioArt

/**
 * Aliases the thinnest standard weight, W100.
 */
internal val FontWeight.Companion.UltraLight: FontWeight
    get() = W100

/**
 * Draws the ink poetry art for [name] when it maps to a known kind; otherwise
 * fills a gradient box with the drawable of that name, if one exists.
 */
@Composable
internal fun InkPoetryCover(name: String, modifier: Modifier = Modifier) {
    // Keyed on name so the lookup reruns only when the name changes; null means no ink art exists.
    val kind = remember(name) { InkPoetryKind.fromAssetName(name) }
    if (kind != null) {
        InkPoetryArtView(kind = kind, modifier = modifier.fillMaxSize())
    } else {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(listOf(hex("F6F1E8"), hex("E4DFEA"))),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Passes a fresh Modifier because the caller's modifier is already applied to the Box.
            NamedDrawableFill(name, Modifier)
        }
    }
}

/** Loads a bundled audio thumbnail by name. */
@Composable
internal fun InkAudioImage(assetName: String, modifier: Modifier = Modifier) {
    // Checked on every recomposition, unlike the remembered lookup above.
    if (hasInkAudioArt(assetName)) {
        InkAudioArtView(name = assetName, modifier = modifier.fillMaxSize())
    } else {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(hex("EFE9DD"), hex("D9D2C4")))),
            contentAlignment = Alignment.TopStart,
        ) {
            NamedDrawableFill(assetName, Modifier)
        }
    }
}

/** Draws the drawable resource called [name]; returns false when no such resource exists. */
@Composable
private fun NamedDrawableFill(name: String, modifier: Modifier): Boolean {
    val context = LocalContext.current
    // getIdentifier returns 0 when no drawable has this name; remembering it avoids repeating the
    // lookup on every recomposition.
    val id = remember(name) { context.resources.getIdentifier(name, "drawable", context.packageName) }
    // Returning early means painterResource is never called with the invalid id 0.
    if (id == 0) return false
    Image(
        painter = painterResource(id),
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
    return true
}

@file:JvmName("InkCoversAudioKt")

package com.belnorel.app.ink

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Bundled ink art for the audio cover [name]: square, flow or prop, whichever the catalog holds. */
@Composable
fun InkAudioArtView(name: String, modifier: Modifier = Modifier) =
    InkBitmapCanvas(name, modifier) { context, width, height ->
        val square = InkAudioCatalog.squares[name]
        val flow = InkAudioCatalog.flows[name]
        val prop = InkAudioCatalog.props[name]
        // A name found in several catalogs uses square first, then flow, then prop. An unknown
        // name draws nothing.
        when {
            square != null -> square(InkPad(context, width, height, fit = true))
            // Flows are drawn without fitting and take a design height looked up per name.
            flow != null -> flow(
                InkPad(
                    context, width, height, fit = false,
                    designHeight = InkAudioCatalog.flowDesignHeight(name),
                ),
            )

            prop != null -> prop(InkPad(context, width, height, fit = true, scalePropY = true))
        }
    }

/** Whether a bundled ink library-art override exists for [name]. */
fun hasInkAudioArt(name: String): Boolean = InkAudioCatalog.has(name)

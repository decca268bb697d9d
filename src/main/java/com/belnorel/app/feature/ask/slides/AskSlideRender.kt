package com.belnorel.app.feature.ask.slides

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.EaseOut
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskCoverLoader
import com.belnorel.app.feature.ask.AskSlideSpec

/** The template kind named by this spec's raw template. */
val AskSlideSpec.templateKind: AskSlideTemplate get() = AskSlideTemplate.fromRaw(template)

@JvmName("templateKindOf")
fun getTemplateKind(spec: AskSlideSpec): AskSlideTemplate = spec.templateKind

/** Renders the card's slide at [width]. When the template has art, the art is
 *  taken from [AskCoverLoader]'s cache or loaded and then faded in; the fade is
 *  handed to the view through [LocalAskArtAlpha]. Cards without a slide render
 *  nothing. */
@Composable fun AskSlideRender(card: AskCard, kind: AskSlideKind, width: Dp, modifier: Modifier = Modifier, cover: Float? = null, pages: List<AskSlidePage> = emptyList(), openers: List<String> = emptyList(), onOpener: ((String) -> Unit)? = null, onAsk: (() -> Unit)? = null) {
    val spec = card.slide ?: return
    // A given cover height overrides the spec's design height.
    val canvasH = cover?.toDouble() ?: spec.designHeight.toDouble()
    var art by remember(spec.art) { mutableStateOf<ImageBitmap?>(null) }
    // Starts opaque so cached art shows at once; a freshly loaded image snaps it
    // to 0 before fading in. Reset together with `art` when the slide's art changes.
    val artFade = remember(spec.art) { Animatable(1f) }
    LaunchedEffect(spec.art) {
        val p = spec.artPath
        if (!spec.templateKind.hasArt || p == null) return@LaunchedEffect
        // A cached bitmap is shown directly, without the fade.
        AskCoverLoader.cached(p)?.let { art = it; return@LaunchedEffect }
        val loaded = AskCoverLoader.load(p)
        // A failed load leaves no art, and the slide renders without it.
        if (loaded == null) { art = null; return@LaunchedEffect }
        // Hide, swap in the loaded bitmap, then fade it in.
        artFade.snapTo(0f); art = loaded; artFade.animateTo(1f, tween(200, easing = EaseOut))
    }
    // Rebuilt when the slide, the card's sign or owner, or the pages or openers change.
    val content = remember(spec, card.sign, card.owner, pages, openers) {
        AskSlideContent(spec.text, spec.em, spec.subtitle, card.sign, card.owner, pages, openers)
    }
    // Hands out a lambda rather than the current value, so readers of the fade read it when they
    // use it and this function does not recompose on every animation frame. Keyed on artFade, so
    // new art gets a new lambda.
    val alpha = remember(artFade) { { artFade.value } }
    CompositionLocalProvider(LocalAskArtAlpha provides alpha) {
        // Only Cover uses canvasH for the canvas height; every other kind gets a fixed 480, while
        // the view still receives canvasH.
        AskSlideCanvas(width, modifier, if (kind == AskSlideKind.Cover) canvasH else 480.0) {
            AskSlideView(content, spec.templateKind, spec.palette, kind, Modifier, art, canvasH, onOpener, onAsk)
        }
    }
}

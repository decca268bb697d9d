/*
 * Small building blocks for the Ask slides: an opacity helper in two call forms, a plain text and
 * a solid-block composable, the cover slide and the ask slide's column. The cover stacks optional
 * art under a padded column of sign chip, optional quote mark, title with highlighted emphasis,
 * subtitle and brand foot. The ask slide's column only forwards its arguments to
 * AskSlideCtaComposable and invokes it.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text

/** [c] at opacity [a]. */
@JvmName("opOf")
internal fun op(c: Color, a: Float): Color = c.copy(alpha = a)

/**
 * Same result as op(c, a), written as an extension on the colour.
 */
internal fun Color.op(a: Float): Color = copy(alpha = a)

/** Slide text: the style as given, in [color]. */
@Composable
fun SlideText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // By default there is no line limit, and overflow clips.
    Text(text, modifier = modifier, color = color, style = style, maxLines = maxLines, overflow = overflow)
}

/** A solid block of [color]. */
@Composable
fun Slab(color: Color, modifier: Modifier = Modifier) {
    // The block has no content, so its size comes only from the modifier.
    Box(modifier.background(color))
}

/** The cover slide: the art when there is some, the sign, the title with its emphasis, the subtitle and the brand. */
@Composable
fun AskSlideCover(
    content: AskSlideContent,
    template: AskSlideTemplate,
    pal: AskSlidePalette,
    image: ImageBitmap?,
    coverHeight: Double,
) {
    // The cover scope carries the content, palette, image and height that the quote mark uses.
    val scope = AskSlideCoverScope(content, pal, image, coverHeight)
    Box(Modifier.fillMaxSize().background(pal.bg)) {
        // Art is drawn only when the template has art and an image has loaded; otherwise only the
        // palette background shows.
        if (template.hasArt && image != null) {
            Image(image, null, Modifier.fillMaxSize().artFade(), contentScale = ContentScale.Crop)
        }
        SwiftColumn(Modifier.fillMaxSize().padding(28.dp), spacing = 14.dp) {
            AskSlideSignChip(content.sign, pal)
            // quoteMark() returns a composable, which the second call then draws.
            if (template == AskSlideTemplate.Quote) scope.quoteMark()()
            // The emphasis is the first occurrence of em in the title. For title "ABCD" and em
            // "BC", start is 1 and the range is 1 until 3. An empty em or one not found gives no
            // highlight.
            val start = content.title.indexOf(content.em).takeIf { content.em.isNotEmpty() && it >= 0 }
            AskEmText(
                content.title,
                start?.let { it until it + content.em.length },
                AskSlideFonts.serif(30.0, true).spaced(8.0),
                pal.fg,
                highlightColor = pal.hl,
            )
            if (content.subtitle.isNotEmpty()) SlideText(content.subtitle, AskSlideFonts.sans(14.0), pal.sub)
            Flex(0.dp)
            AskSlideBrandFoot(pal)
        }
    }
}

/** The ask slide's column: the heading, the openers and the ask button. */
@Composable
internal fun AskSlideCTAContent(
    serif: Boolean,
    isBlock: Boolean,
    fg: Color,
    isPhoto: Boolean,
    pal: AskSlidePalette,
    onAsk: (() -> Unit)?,
    content: AskSlideContent,
    template: AskSlideTemplate,
    onOpener: ((String) -> Unit)?,
) {
    // Builds the ask slide composable from these arguments and draws it at once.
    AskSlideCtaComposable(serif, isBlock, fg, isPhoto, pal, onAsk, content, template, onOpener).invoke()
}

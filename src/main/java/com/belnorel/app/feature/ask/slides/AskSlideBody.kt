/*
 * Renders two kinds of slide in Compose: a body slide that shows one page of an AskSlideContent,
 * and a closing call-to-action slide. An AskSlideTemplate styles each slide and an AskSlidePalette
 * colors it. AskSlideBody fills the slide with a base color and has Skin draw the template's
 * decoration first. It then stacks a page counter with the sign, an emphasized headline, the body
 * text from TextBlock and the brand footer on top. The Photo template replaces the palette
 * background and ink with a fixed dark background and white text on both slide kinds.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.ContinuousRoundedRectShape
import java.util.Locale

// Unthemed constants.
private val PhotoBodyBackground = askSlideColor(0x16181A)
/**
 * Internal rather than private, so other files in the module can read it.
 */
internal val OpenerInk = askSlideColor(0x1E1B18)

/** Two-digit numeral, formatted with [Locale.ROOT] so it does not depend on the device locale. */
private fun twoDigits(n: Int): String = String.format(Locale.ROOT, "%02d", n)

// Continuous (squircle) corner shape.
internal fun cont(r: Double) = ContinuousRoundedRectShape(r.dp)

// ── 01 · BODY — base skin per template + the content column ──────────────

/** Monogram stamp: the first grapheme of [owner] on a rounded square. */
@Composable
fun AskSlideStamp(
    owner: String,
    background: Color,
    modifier: Modifier = Modifier,
    fg: Color = Color.White,
    /** Stamp edge in dp; glyph at 0.55·size, radius 0.2·size. */
    size: Double = 26.0,
) {
    // The frame is a square of size dp with a corner radius of 0.2·size, so the default 26 gives
    // 5.2dp corners and a 14.3 glyph.
    CenterFrame(
        size.dp, size.dp,
        modifier.background(background, cont(size * 0.2)),
    ) {
        // Takes the first grapheme rather than the first char, so a character made of several code
        // units stays whole; an empty owner gives an empty string and a blank stamp.
        val g = AskSlideText.graphemes(owner).firstOrNull().orEmpty()
        SlideText(g, AskSlideFonts.serif(size * 0.55, true), fg)
    }
}

/** Pill chip: filled with the accent when inverted, otherwise an accent wash. */
@Composable
fun AskSlideSignChip(
    text: String, pal: AskSlidePalette, modifier: Modifier = Modifier, inverted: Boolean = false,
) {
    val style = AskSlideFonts.sans(12.0, askWeightHeavy)
    // When not inverted, the chip is accent at 14% opacity behind accent-colored text; when
    // inverted, the text switches to onAccent so it reads on the solid accent.
    val bg = if (inverted) pal.accent else op(pal.accent, 0.14f)
    val ink = if (inverted) pal.onAccent else pal.accent
    SlideText(
        text, style, ink,
        modifier
            .background(bg, CircleShape)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** Brand footer: stamp plus brand name. */
@Composable
fun AskSlideBrandFoot(
    pal: AskSlidePalette, modifier: Modifier = Modifier, color: Color? = null,
) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The stamp at size 22 has 4.4dp corners and a 12.1 glyph; the monogram and name strings
        // are fixed, and only their colors follow the palette.
        AskSlideStamp("云", pal.accent, fg = pal.onAccent, size = 22.0)
        // A non-null color overrides pal.sub; AskSlideBody passes its own sub, so the Photo
        // template gets translucent white here.
        SlideText("云舟", AskSlideFonts.sans(12.0, FontWeight.SemiBold), color ?: pal.sub)
    }
}

/** Per-template horizontal inset of the body content. */
private fun bodyInset(t: AskSlideTemplate): Dp = when (t) {
    // Added to the column's 28dp side padding, this places Sticker text 42dp from the edge, inside
    // the card that Skin insets by 16dp. Vertical text lands at 40dp, past both frames at 14dp and
    // 19dp.
    AskSlideTemplate.Sticker -> 14.dp
    AskSlideTemplate.Vertical -> 12.dp
    else -> 0.dp
}

/**
 * Builds one body slide for page index, with the counter, headline, body text and footer laid out
 * in a column over the template's skin.
 */
@Composable
fun AskSlideBody(
    content: AskSlideContent,
    template: AskSlideTemplate,
    pal: AskSlidePalette,
    index: Int,
    /** Art drawn behind the Photo template; optional. */
    bitmap: ImageBitmap? = null,
) {
    // The index is clamped only from above, so an index past the end shows the last page; with 3
    // pages, index 5 shows page 2.
    val page = content.pages[index.coerceAtMost(content.pages.lastIndex)]
    val total = content.pages.size

    // Ruled, Vertical and Quote set their type in serif.
    val serif = template == AskSlideTemplate.Ruled || template == AskSlideTemplate.Vertical ||
        template == AskSlideTemplate.Quote
    // Photo overrides bg, fg and sub, but accent always comes from the palette.
    val photo = template == AskSlideTemplate.Photo
    val bg = if (photo) PhotoBodyBackground else pal.bg
    val fg = if (photo) Color.White else pal.fg
    val sub = if (photo) op(Color.White, 0.7f) else pal.sub
    val accent = pal.accent

    // Box children draw in order, so Skin paints underneath the content column.
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopStart) {
        Skin(template, pal, bitmap)

        val ruled = template == AskSlideTemplate.Ruled
        val inset = bodyInset(template)
        // Ruled widens the start padding to 62dp so the text sits 16dp right of the margin rule
        // that Skin draws at 46dp.
        SwiftColumn(
            Modifier.fillMaxSize()
                .padding(start = if (ruled) 62.dp else 28.dp, top = 34.dp,
                    end = if (ruled) 26.dp else 28.dp, bottom = 24.dp),
        ) {
            // page counter and sign
            val block = template == AskSlideTemplate.Block
            // The extra 10dp top padding for Sticker and Vertical keeps the counter inside the
            // card or frames.
            Row(
                Modifier.fillMaxWidth()
                    .padding(horizontal = inset)
                    .padding(top = if (template == AskSlideTemplate.Sticker ||
                        template == AskSlideTemplate.Vertical) 10.dp else 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // For index 0 with 7 pages this reads "01" then "/ 07". alignByBaseline puts the
                // 30 and 13 sizes on one baseline. Block uses white because this row sits on the
                // accent slab drawn by Skin.
                SlideText(twoDigits(index + 1), AskSlideFonts.sans(30.0, askWeightHeavy),
                    if (block) Color.White else accent, Modifier.alignByBaseline())
                SlideText("/ ${twoDigits(total)}",
                    AskSlideFonts.sans(13.0, FontWeight.SemiBold),
                    if (block) op(Color.White, 0.85f) else sub, Modifier.alignByBaseline())
                // The weighted spacer takes all leftover width, which pushes the sign to the end
                // edge.
                Spacer(Modifier.weight(1f))
                SlideText(content.sign, AskSlideFonts.sans(12.0, askWeightHeavy),
                    if (block) Color.White else sub, Modifier.alignByBaseline())
            }

            // headline with per-template emphasis colors
            val headStyle = if (serif) AskSlideFonts.serif(26.0, true)
                else AskSlideFonts.sans(25.0, askWeightHeavy)
            // emRange receives the headline as both arguments; its result marks the span that
            // AskEmText emphasizes.
            val em = AskSlideText.emRange(page.h, page.h)
            // Three optional colors pass per template: pal.hl for Poster and Photo, accent for
            // Ruled and Quote, and onAccent for Photo; every other template passes null. Block
            // adds 38dp of top padding, for 60dp in total.
            AskEmText(
                page.h, em, headStyle, fg,
                Modifier.padding(top = 22.dp)
                    .padding(horizontal = inset)
                    .padding(top = if (block) 38.dp else 0.dp),
                if (template == AskSlideTemplate.Poster ||
                    template == AskSlideTemplate.Photo) pal.hl else null,
                if (ruled || template == AskSlideTemplate.Quote) accent else null,
                if (photo) pal.onAccent else null,
            )

            // body text
            TextBlock(page.b, serif, pal, fg, accent,
                Modifier.padding(top = 20.dp).padding(horizontal = inset))

            Flex(0.dp)

            // brand foot
            AskSlideBrandFoot(pal, Modifier.padding(horizontal = inset).padding(
                bottom = when (template) {
                    // These bottom paddings mirror the counter's top padding and keep the footer
                    // inside the Sticker card and the Vertical frames.
                    AskSlideTemplate.Sticker -> 10.dp
                    AskSlideTemplate.Vertical -> 8.dp
                    else -> 0.dp
                },
            ), sub)
        }
    }
}

/** Body text: a numbered list when [AskSlideText.isList] says so, else paragraphs. */
@Composable
private fun TextBlock(
    text: String, serif: Boolean, palette: AskSlidePalette, color: Color,
    accent: Color, modifier: Modifier,
) {
    // Keyed on text, so splitting and list detection rerun only when the text changes. Empty lines
    // are dropped, so "a\n\nb" yields two lines and a single 12dp gap.
    val lines = remember(text) { text.split("\n").filter { it.isNotEmpty() } }
    val list = remember(text) { AskSlideText.isList(text) }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start) {
        if (list) {
            for (raw in lines) {
                // strip splits a line into an optional number and the remaining text; the number
                // badge is drawn only when the number is non-null, and the remaining text is
                // always drawn.
                val (num, rest) = AskSlideText.strip(raw)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top) {
                    // A 22dp accent circle, nudged down 1dp to line up with the first line of item
                    // text.
                    if (num != null) CenterFrame(
                        22.dp, 22.dp,
                        Modifier.padding(top = 1.dp).background(accent, CircleShape),
                    ) {
                        SlideText(num, AskSlideFonts.sans(13.0, askWeightHeavy), palette.onAccent)
                    }
                    // weight with fill = false lets a long item wrap within the remaining width
                    // without stretching short items. Serif items use 17 with spacing 6; sans
                    // items use 16.5.
                    SlideText(rest, (
                        if (serif) AskSlideFonts.serif(17.0, false) else AskSlideFonts.sans(16.5)
                    ).spaced(6.0), color, Modifier.weight(1f, fill = false))
                }
            }
        } else for (line in lines) {
            // Paragraphs use wider spacing in serif (9) than in sans (7), and all are drawn at 92%
            // of the text color's opacity.
            SlideText(line, (
                if (serif) AskSlideFonts.serif(17.5, false) else AskSlideFonts.sans(16.5)
            ).spaced(if (serif) 9.0 else 7.0), op(color, 0.92f), Modifier.fillMaxWidth())
        }
    }
}

/** Per-template background decorations. */
@Composable
private fun Skin(template: AskSlideTemplate, palette: AskSlidePalette, bitmap: ImageBitmap?) {
    // Templates without a branch here draw no decoration, leaving only the base color.
    when (template) {
        // The card is drawn as two stacked boxes with the same 24dp continuous shape, a white fill
        // under an fg outline, both inset 16dp.
        AskSlideTemplate.Sticker ->
            Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
                // white card with an fg outline
                Box(Modifier.fillMaxSize().background(Color.White, cont(24.0)))
                Box(Modifier.fillMaxSize().border(3.dp, palette.fg, cont(24.0)))
            }

        // Two frames at 14dp and 19dp insets, 5dp apart; the outer one is thicker and more opaque.
        AskSlideTemplate.Vertical -> // double inner frame
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                Box(Modifier.fillMaxSize().padding(14.dp).border(1.2.dp,
                    op(palette.fg, 0.5f), RoundedCornerShape(3.dp)))
                Box(Modifier.fillMaxSize().padding(19.dp).border(0.6.dp,
                    op(palette.fg, 0.22f), RoundedCornerShape(2.dp)))
            }

        AskSlideTemplate.Ruled -> // ruled lines + margin rule
            Canvas(Modifier.fillMaxSize()) {
                val spacing = 34f                // distance between ruled lines, in dp
                var y = 70f
                // The loop counts in dp and converts to pixels only when drawing, so spacing stays
                // the same across densities. Lines start at 70dp and repeat every 34dp while more
                // than 20dp above the bottom; a 480dp slide gets 12 lines, from 70 to 444.
                while (y < size.height / 1.dp.toPx() - 20) {
                    drawLine(op(palette.sub, 0.18f), Offset(0f, y * 1.dp.toPx()),
                        Offset(size.width, y * 1.dp.toPx()), 1.dp.toPx())
                    y += spacing
                }
                // The margin rule is a full-height half-opacity accent line at x = 46dp.
                drawLine(op(palette.accent, 0.5f), Offset(46.dp.toPx(), 0f),
                    Offset(46.dp.toPx(), size.height), 1.4.dp.toPx())
            }

        AskSlideTemplate.Poster ->  // thin accent bar across the top
            Slab(palette.accent, Modifier.size(360.dp, 10.dp))

        // The 104dp slab is drawn first, then a 5dp fg frame around the whole slide lies over it.
        AskSlideTemplate.Block -> { // tall accent slab plus an fg frame
            Slab(palette.accent, Modifier.size(360.dp, 104.dp))
            Box(Modifier.fillMaxSize().border(5.dp, palette.fg))
        }

        // The offset moves the glyph 220dp right and 20dp up; the unbounded wrapContentSize lets
        // the 200-size glyph measure past its parent's constraints instead of being squeezed.
        AskSlideTemplate.Quote -> // oversized faint opening quote mark
            Box(Modifier.offset(220.dp, (-20).dp).wrapContentSize(Alignment.TopStart, unbounded = true),
                contentAlignment = Alignment.TopStart) {
                SlideText("“", AskSlideFonts.serif(200.0, true),
                    op(palette.accent, 0.14f))
            }

        // The circle's radius is half the 220dp box, which is 110dp, the same as the gradient
        // radius. The accent therefore holds 22% alpha out to the second stop and fades to zero
        // exactly at the circle's edge.
        AskSlideTemplate.Night -> // radial accent glow
            Box(Modifier.offset(220.dp, (-90).dp).size(220.dp).drawBehind {
                drawCircle(
                    Brush.radialGradient(
                        0f to op(palette.accent, 0.22f),
                        0.036363635f to op(palette.accent, 0.22f),
                        1f to op(palette.accent, 0f),
                        center = center,
                        radius = 110.dp.toPx(),
                    ),
                    size.minDimension / 2f,
                )
            })

        AskSlideTemplate.Photo ->
            // Blurred, faded art behind a darkening vertical gradient.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Without a bitmap, only the darkening gradient is drawn.
                if (bitmap != null) {
                    // The art is cropped into a fixed 360×480dp box, blurred 28dp with unbounded
                    // edges, drawn at 32% alpha, then passed through artFade and clipped to its
                    // bounds.
                    Image(bitmap, null, contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(360.dp, 480.dp)
                            .blur(28.dp, BlurredEdgeTreatment.Unbounded)
                            .alpha(0.32f)
                            .artFade()
                            .clipToBounds())
                }
                // Drawn after the image, the gradient runs from transparent at the top to 55%
                // black at the bottom.
                Box(Modifier.fillMaxSize().drawBehind {
                    drawRect(Brush.verticalGradient(
                        listOf(op(Color.Black, 0f), op(Color.Black, 0.55f))))
                })
            }

        else -> Unit
    }
}

// ── 02 · CTA ─────────────────────────

@Composable
fun AskSlideCTA(
    content: AskSlideContent,
    template: AskSlideTemplate,
    pal: AskSlidePalette,
    onPick: ((String) -> Unit)? = null,
    onTap: (() -> Unit)? = null,
) {
    // Called before anything else composes on this slide.
    AskSlideSymbols.ensure()
    val photo = template == AskSlideTemplate.Photo
    val block = template == AskSlideTemplate.Block
    val fg = if (photo) Color.White else pal.fg
    val bg = if (photo) PhotoBodyBackground else pal.bg
    // True for the same three templates that set body type in serif; it is passed on to
    // AskSlideCTAContent.
    val ruled = template == AskSlideTemplate.Ruled ||
        template == AskSlideTemplate.Vertical || template == AskSlideTemplate.Quote
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopStart) {
        // Block: accent slab across the top
        if (block) Slab(pal.accent, Modifier.fillMaxWidth().height(168.dp))
        // The column's top padding is 40dp here, against 34dp on the body slide.
        SwiftColumn(
            Modifier.fillMaxSize()
                .padding(start = 28.dp, top = 40.dp, end = 28.dp, bottom = 24.dp),
        ) {
            // All CTA content is delegated to AskSlideCTAContent, including the onPick and onTap
            // callbacks, which are null by default.
            AskSlideCTAContent(ruled, block, fg, photo, pal, onTap, content, template, onPick)
        }
    }
}

/*
 * Provides the Compose pieces for the almanac reader: a paper sheet container, headings, fading
 * and hairline rules, serif prose, tappable term words with dotted underlines, seal-style buttons,
 * link rows and a gloss card. Term words and the gloss card work as a pair. Tapping a word hands a
 * BiographyGloss to the caller through onShow, and the caller decides where to show
 * AlmanacGlossCard and what its onClose does. AlmanacDoItemsRow lays term words through
 * ViewThatFitsHorizontal, which measures the plain row and swaps in a scrolling, edge-faded copy
 * only when the row would overflow. The only state kept here is the scroll position of that
 * fallback.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.SeasonSymbolWeight
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

/**
 * Cream label colour used on filled vermilion surfaces: the selected seal button's label and the
 * badge character on the gloss card.
 */
val SealCream = hex("FFF3E6")

/**
 * Line spacing grows with the font size. At the default 13f the extra spacing is 13 × 0.34 ≈ 4.42.
 * The full-width Box aligns the text block inside the whole row, while TextAlign aligns the lines
 * within the text, so centring needs both.
 */
@Composable
fun AlmanacProse(
    text: String,
    modifier: Modifier = Modifier,
    size: Float = 13f,
    color: Color = BiographyStyle.ink2,
    bold: Boolean = false,
    center: Boolean = false,
) =
    Box(modifier.fillMaxWidth(), contentAlignment = if (center) Alignment.TopCenter else Alignment.TopStart) {
        BiographyGentle {
            Text(
                text,
                style = TodayType.serif(size, bold).withLineSpacing(size * 0.34f),
                color = color,
                textAlign = if (center) TextAlign.Center else TextAlign.Start,
            )
        }
    }

/**
 * Runs content at once, in the same composition; nothing is postponed or cached.
 */
@Composable
fun AlmanacDeferred(content: @Composable () -> Unit) {
    content()
}

/**
 * The shadow, fill and border all use the same continuous rounded shape at pageRadius, so their
 * outlines match. Padding comes last in the chain, so it insets the children without shrinking the
 * painted card. Children are spaced 16dp apart.
 */
@Composable
fun AlmanacSheet(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    Column(
        modifier
            .fillMaxWidth()
            .iosShadow(
                hex("2B2A52", 0.07f),
                14.dp,
                0.dp,
                6.dp,
                ContinuousRoundedRectShape(BiographyStyle.pageRadius),
            )
            .background(
                BiographyStyle.paper,
                ContinuousRoundedRectShape(BiographyStyle.pageRadius),
            )
            .border(
                0.8.dp,
                Color.White.copy(0.7f),
                ContinuousRoundedRectShape(BiographyStyle.pageRadius),
            )
            .padding(horizontal = 14.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = { content() },
    )

/**
 * Forwards to BiographyKicker with the number first, a fixed 5 second, the title third and false
 * last.
 */
@Composable
fun AlmanacKicker(title: String, number: Int) =
    BiographyKicker(number, 5, title, false)

/**
 * The background is applied after height, so only the 0.7dp strip is painted. The 2dp vertical
 * padding sits outside it, for a total height of about 4.7dp. The gradient runs from transparent
 * at both ends to 16% ink in the middle.
 */
@Composable
fun AlmanacFadeRule(modifier: Modifier = Modifier) =
    Box(
        modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .height(0.7.dp)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        Color.Transparent,
                        BiographyStyle.ink.copy(0.16f),
                        Color.Transparent,
                    )
                )
            )
    )

/**
 * Takes height as a plain Float that is read as dp, and paints a solid hair-coloured strip across
 * the full width.
 */
@Composable
fun AlmanacHairRule(height: Float, modifier: Modifier = Modifier) =
    Box(
        modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(BiographyStyle.hair)
    )

/**
 * Offscreen compositing gives the content its own layer. Without it, the DstIn mask would also
 * erase whatever lies behind the composable. The gradient stops are fractions of the drawn width.
 * With start = 0.9, the content stays fully opaque over the first 90% and fades to transparent
 * over the last 10%.
 */
fun Modifier.fadeRightEdge(start: Float): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content is drawn first, so the mask rectangle drawn next applies to it.
            drawContent()
            // DstIn keeps the pixels already drawn and scales them by the mask's alpha, so black
            // areas keep the content and transparent areas remove it.
            drawRect(
                Brush.horizontalGradient(
                    0f to Color.Black,
                    start to Color.Black,
                    1f to Color.Transparent,
                ),
                blendMode = BlendMode.DstIn,
            )
        }

/**
 * Chooses between two layouts by width. The first is measured at its unconstrained intrinsic
 * width, and the second is composed only if the first is too wide for a bounded parent. Under
 * unbounded width the first is always used.
 */
@Composable
fun ViewThatFitsHorizontal(
    modifier: Modifier = Modifier,
    first: @Composable () -> Unit,
    second: @Composable () -> Unit,
) {
    SubcomposeLayout(modifier) { constraints ->
        val maxWidth = constraints.maxWidth
        val boundedWidth = constraints.hasBoundedWidth
        // The first content is always subcomposed, because its intrinsic width decides the choice.
        val firstMeasurables = subcompose("first", first)
        // The max intrinsic width is the width the content takes with no wrapping. With several
        // root nodes the widest one counts. With no nodes it is 0, which always fits.
        val firstWidth =
            firstMeasurables.maxOfOrNull { it.maxIntrinsicWidth(Constraints.Infinity) } ?: 0
        // For example, with maxWidth 300 and firstWidth 360, the second content is subcomposed and
        // measured with maxWidth 300 and minWidth 0. With firstWidth 280, the first is kept.
        val selected =
            if (boundedWidth && firstWidth > maxWidth) {
                subcompose("second", second).map { it.measure(Constraints(maxWidth = maxWidth)) }
            } else {
                firstMeasurables.map { placeable ->
                    placeable.measure(
                        if (boundedWidth) {
                            // When the first content fits, it is stretched to exactly the
                            // available width, so it fills the row just as the parent allows.
                            Constraints(minWidth = maxWidth, maxWidth = maxWidth)
                        } else {
                            Constraints()
                        }
                    )
                }
            }
        // Under a bounded parent the reported width is always maxWidth, whichever content was
        // chosen. Unbounded, it is the widest child, or 0 when there is none.
        val width = if (boundedWidth) maxWidth else selected.maxOfOrNull { it.width } ?: 0
        val height = selected.maxOfOrNull { it.height } ?: 0
        // Every child is placed at the origin, so several root nodes would overlap. placeRelative
        // mirrors the placement in right-to-left layouts.
        layout(width, height) { selected.forEach { it.placeRelative(0, 0) } }
    }
}

/**
 * Draws a dotted underline through the vertical middle of a 1dp-tall canvas. The dash pattern is a
 * 0.1dp dash and a 3dp gap, converted to pixels by multiplying by density. Round caps extend each
 * tiny dash by half the 1dp stroke at both ends, so each dash renders as a round dot about 1dp
 * wide, with dots roughly 3dp apart.
 */
@Composable
private fun AlmanacDotLine(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxWidth().height(1.dp)) {
        val density = this.density
        val path = Path().apply {
            moveTo(0f, size.height / 2f)
            lineTo(size.width, size.height / 2f)
        }
        drawPath(
            path,
            color = color,
            style = Stroke(
                width = density * 1f,
                cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(0.1f * density, density * 3f)
                ),
            ),
        )
    }
}

/**
 * A tap logs the click, then passes the supplied gloss to onShow, or looks one up from
 * AlmanacLexicon by the word when gloss is null. Merged semantics make screen readers announce the
 * word and a fixed hint as a single button.
 */
@Composable
fun AlmanacTermWord(
    item: String,
    emphasized: Boolean,
    onShow: (BiographyGloss) -> Unit,
    modifier: Modifier = Modifier,
    shrink: Boolean = false,
    size: Float = 15f,
    gloss: BiographyGloss? = null,
) {
    Box(
        modifier
            .plainClickable {
                Analytics.click("term_word_show")
                onShow(gloss ?: AlmanacLexicon.gloss(item))
            }
            .semantics(mergeDescendants = true) {
                contentDescription = ChineseScript.display("${item}，查看这个词的注")
                role = Role.Button
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The emphasized flag changes two things: ink2 for the text with a 0.26-alpha dot line, or
        // ink with a 0.34-alpha dot line.
        val ink = if (emphasized) BiographyStyle.ink2 else BiographyStyle.ink
        // With shrink set, ShrinkText is used with 0.70f as its last argument. Otherwise the word
        // stays on one unwrapped line.
        if (shrink) {
            ShrinkText(
                item,
                TodayType.serif(size),
                ink,
                Modifier.padding(vertical = 3.dp),
                0.70f,
            )
        } else {
            Text(
                item,
                Modifier.padding(vertical = 3.dp),
                style = TodayType.serif(size),
                color = ink,
                softWrap = false,
                maxLines = 1,
            )
        }
        // The dot line is aligned to the Box bottom, inside the word's 3dp bottom padding. It is
        // declared after the text, so it draws on top of it.
        AlmanacDotLine(
            BiographyStyle.ink.copy(alpha = if (emphasized) 0.26f else 0.34f),
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * The soft flag is passed to every word as emphasized. The same row lambda feeds both branches,
 * and each branch composes it separately in its own subcomposition slot.
 */
@Composable
fun AlmanacDoItemsRow(
    items: List<String>,
    onShow: (BiographyGloss) -> Unit,
    modifier: Modifier = Modifier,
    soft: Boolean = false,
) {
    val row = @Composable {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            items.forEach { item -> AlmanacTermWord(item, soft, onShow) }
        }
    }
    // Falls back to a horizontally scrolling, edge-faded row when the items don't fit.
    ViewThatFitsHorizontal(
        modifier.fillMaxWidth(),
        first = row,
        second = {
            Box(
                Modifier
                    .horizontalScroll(rememberScrollState())
                    .fadeRightEdge(0.9f)
            ) {
                // The end padding adds 18dp of blank space after the last word inside the
                // scrolling content.
                Box(Modifier.padding(end = 18.dp)) { row() }
            }
        },
    )
}

/**
 * Shows a one-line vermilion title in the fixed-size serif. After it comes a hairline whose weight
 * makes it take the remaining width, centred vertically against the title.
 */
@Composable
fun AlmanacSubhead(title: String, modifier: Modifier = Modifier) =
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            style = TodayType.serifFixed(11f, true),
            color = BiographyStyle.vermilion.copy(0.85f),
            maxLines = 1,
        )
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair)
        )
    }

/**
 * A selected button gets a 94% vermilion fill, cream label, tinted shadow and a white highlight
 * border. An unselected one gets vermilionSoft, a vermilion label, and a shadow and border whose
 * alpha is 0. pressable comes after height, so the press area covers the whole 44dp button.
 */
@Composable
fun AlmanacSealButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    symbol: String? = null,
    selected: Boolean = true,
) =
    Box(
        modifier
            .iosShadow(
                BiographyStyle.vermilion.copy(if (selected) 0.16f else 0f),
                5.dp,
                0.dp,
                2.dp,
                ContinuousRoundedRectShape(13.dp),
            )
            .background(
                if (selected) {
                    BiographyStyle.vermilion.copy(0.94f)
                } else {
                    BiographyStyle.vermilionSoft
                },
                ContinuousRoundedRectShape(13.dp),
            )
            .border(
                0.8.dp,
                Brush.verticalGradient(
                    0f to Color.White.copy(if (selected) 0.22f else 0f),
                    0.5f to Color.White.copy(0f),
                    1f to Color.White.copy(0f),
                ),
                ContinuousRoundedRectShape(13.dp),
            )
            .height(44.dp)
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        val labelColor = if (selected) SealCream else BiographyStyle.vermilion
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no symbol, only the title is shown, centred in the button.
            symbol?.let {
                SeasonSymbol(it, labelColor, 12.dp, SeasonSymbolWeight.Semibold)
            }
            ShrinkText(
                title,
                TodayType.serif(15f, true).copy(letterSpacing = 1.5.sp),
                labelColor,
            )
        }
    }

/**
 * listOfNotNull drops a null subtitle or value, so the spoken description joins only the parts
 * present, with the full-width comma. Padding is applied after pressable, so the 6dp margins are
 * part of the tap target.
 */
@Composable
fun AlmanacLinkRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: String = "arrow.right",
    value: String? = null,
) =
    Row(
        modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .padding(vertical = 6.dp)
            .semantics(mergeDescendants = true) {
                contentDescription =
                    ChineseScript.display(listOfNotNull(title, subtitle, value).joinToString("，"))
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon name is looked up by SeasonSymbol inside a 28dp circular backdrop; the default
        // is "arrow.right".
        Box(
            Modifier
                .size(28.dp)
                .background(BiographyStyle.paperDeep, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SeasonSymbol(icon, BiographyStyle.ink2, 14.dp, SeasonSymbolWeight.Regular)
        }
        // The weighted column takes the remaining width, pushing the optional value and the
        // forward glyph to the trailing edge. A null or empty subtitle or value is not drawn.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(title, style = TodayType.serif(15f, true), color = BiographyStyle.ink, maxLines = 2)
            if (!subtitle.isNullOrEmpty()) {
                Text(subtitle, style = TodayType.serif(12.5f), color = BiographyStyle.ink3, maxLines = 2)
            }
        }
        if (!value.isNullOrEmpty()) {
            Text(value, style = TodayType.serifFixed(11.5f), color = BiographyStyle.ink3, maxLines = 1)
        }
        InkGlyph(
            InkGlyphKind.Forward,
            Modifier,
            11.dp,
            color = BiographyStyle.ink3,
        )
    }

/**
 * The outer horizontal padding comes before fillMaxWidth and the shadow, so the card and its
 * shadow are inset 16dp from the edges. The final padding insets the contents. The card never
 * hides itself: closing only logs the click and calls onClose.
 */
@Composable
fun AlmanacGlossCard(
    gloss: BiographyGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) =
    Column(
        modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(
                hex("2B2A52", 0.18f),
                18.dp,
                0.dp,
                8.dp,
                ContinuousRoundedRectShape(16.dp),
            )
            .background(
                BiographyStyle.paper,
                ContinuousRoundedRectShape(16.dp),
            )
            .border(
                0.6.dp,
                BiographyStyle.hair,
                ContinuousRoundedRectShape(16.dp),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(16.dp)
                    .background(BiographyStyle.vermilion, ContinuousRoundedRectShape(2.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("注", style = TodayType.serifFixed(10f, true), color = SealCream)
            }
            Text(gloss.term, style = TodayType.serif(16f, true), color = BiographyStyle.ink)
            // This empty weighted Box fills the gap, pushing the 28dp close target to the trailing
            // end of the header.
            Box(Modifier.weight(1f))
            Box(
                Modifier
                    .size(28.dp)
                    .plainClickable {
                        Analytics.click("biography_gloss_card_close")
                        onClose()
                    }
                    .semantics {
                        contentDescription = ChineseScript.display("关闭")
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(
                    InkGlyphKind.Close,
                    Modifier,
                    10.dp,
                    InkGlyphWeight.Bold,
                    color = BiographyStyle.ink3,
                )
            }
        }
        Box(Modifier.fillMaxWidth()) {
            BiographyGentle {
                Text(
                    gloss.plain,
                    style = TodayType.serif(14f).withLineSpacing(4f),
                    color = BiographyStyle.ink,
                )
            }
        }
        // The line labelled "在画里" appears only when the gloss carries non-null inPicture text.
        gloss.inPicture?.let { inPicture ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("在画里", style = TodayType.serif(11f), color = BiographyStyle.vermilion)
                Text(
                    inPicture,
                    style = TodayType.serif(12f).withLineSpacing(3f),
                    color = BiographyStyle.ink2,
                )
            }
        }
    }

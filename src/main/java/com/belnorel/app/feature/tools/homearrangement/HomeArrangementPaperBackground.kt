/*
 * Builds the paper-styled surfaces of the home arrangement editor in Compose. A labelled text
 * field draws a rounded, paper-tinted box and shows a placeholder under the editable text while
 * the value is empty. The raised background stacks a shadowed, clipped rounded shape with a
 * texture layer, a diagonal glow, an outer border and an inset highlight, each child sized to the
 * parent. A canvas painter turns a texture description, whose positions are fractions of the
 * canvas size, into blended circles, two sets of evenly spaced fibre lines and round-capped vein
 * polylines, all coloured by one alternating dark/light rule.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.HomePaperTextureLayer
import kotlin.comparisons.maxOf

const val HomeEditorRootTag = "HomeEditorRoot"
const val HomeEditorLaunchMarkerTag = "HomeEditorLaunchMarker"

const val HomeEditorBackTag = "HomeEditorBack"

const val HomeCanvasTag = "HomeCanvas"

const val HomePaletteTag = "HomePalette"

const val HomeItemPrefix = "HomeItem_"

const val HomeExportPrefix = "HomeExport_"

const val HomeFieldPrefix = "HomeField_"

private data class HomeArrangementPaperTexture(val patches: List<HomeArrangementPaperPatch>, val veins: List<HomeArrangementPaperVein>)

/**
 * Position is a fraction of the canvas (0..1 on each axis) that the painter scales by the drawing
 * size, radius is in dp, and alpha replaces the ink colour's own alpha.
 */
private data class HomeArrangementPaperPatch(val position: Offset, val radius: Float, val alpha: Float)

/**
 * Points are canvas fractions joined in order into one open polyline; a vein with no points draws
 * nothing.
 */
private data class HomeArrangementPaperVein(val points: List<Offset>, val strokeWidth: Dp, val alpha: Float)

@Composable
private fun HomeUnsectionedHost(categoryTagName: String, config: HomeArrangementConfig, activeEndpoints: EndpointsConfig, reduceMotion: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    /**
     * Needs at least one non-section item, and the first one must be a Category; otherwise first
     * throws NoSuchElementException or the cast throws ClassCastException.
     */
    val item = (config.items.first { !it.isSection } as HomeArrangementItem.Category)
    HomeCategoryHost(categoryTagName = categoryTagName, category = item, config = config, activeEndpoints = activeEndpoints, reduceMotion = reduceMotion, selected = false, entranceIndex = 0, onToggle = onToggle, modifier = modifier)
}

@Composable
fun HomeArrangementTextField(
    title: String,
    placeholder: String,
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    multiline: Boolean = false,
) {
    val shape = ContinuousRoundedRectShape(12.dp)
    // Numeric fields use the form value typography; everything else the serif body face.
    val style = (
        if (keyboardType != KeyboardType.Number && keyboardType != KeyboardType.Decimal) {
            TodayType.serif(16f)
        } else {
            HomeArrangementTypography.formValue
        }
        ).copy(color = BiographyStyle.ink)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        MtText(text = title, font = TodayType.serif(12.5f), color = BiographyStyle.ink3)
        // Multiline mode grows between 2 and 4 lines and adds 10dp vertical padding; single-line
        // mode is pinned to exactly one line with no extra padding.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .fillMaxWidth()
                .background(BiographyStyle.paperDeep.opacity(0.55), shape)
                .border(0.8.dp, BiographyStyle.hair, shape)
                .padding(vertical = if (multiline) 10.dp else 0.dp),
            textStyle = style,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = !multiline,
            maxLines = if (multiline) 4 else 1,
            minLines = if (multiline) 2 else 1,
            cursorBrush = SolidColor(AppTheme.interactionAccent),
            decorationBox = { innerTextField ->
                HomeArrangementTextFieldDecoration(multiline, text, placeholder, style, innerTextField)
            },
        )
    }
}

@Composable
private fun HomeArrangementTextFieldDecoration(multiline: Boolean, value: String, placeholder: String, style: TextStyle, field: @Composable () -> Unit) {
    Box {
        // The placeholder is placed before the field in the same Box, so the editable text and
        // cursor draw on top of it; it disappears as soon as the value has any character.
        if (value.isEmpty()) MtText(text = placeholder, font = style, color = BiographyStyle.ink4, lineHeight = if (multiline) 22.sp else 0.sp)
        field()
    }
}

@Composable
fun HomeArrangementPaperBackground(cornerSize: Dp, glowColor: Color, modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(cornerSize)
    // Raised paper: shadow, material texture, a faint glow, a border and an inner etched highlight.
    Box(
        modifier = modifier
            .iosShadow(AppTheme.editorialPaperShadow.opacity(0.58), elevation = 8.dp, offsetY = 5.dp, shape = shape)
            .background(AppTheme.editorialPaperRaised, shape)
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        HomePaperTextureLayer(modifier = Modifier.matchParentSize(), strength = 0.14f)
        // Offset.Infinite as the end makes the gradient run from the top-left corner to the
        // bottom-right of the box, fading from 3.2% to 1.2% glow and then to clear.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            glowColor.opacity(0.032),
                            glowColor.opacity(0.012),
                            Color.Transparent,
                        ),
                        start = Offset.Zero,
                        end = Offset.Infinite,
                    ),
                ),
        )
        Box(modifier = Modifier.matchParentSize().border(0.85.dp, AppTheme.editorialPaperBorder, shape))
        // The highlight is inset 1.2dp and its corner radius shrinks by the same amount so it
        // follows the outer curve; maxOf keeps it from going negative, e.g. a 1dp corner gives 0dp
        // rather than -0.2dp.
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(1.2.dp)
                .border(
                    0.45.dp,
                    Color.White.opacity(0.56),
                    ContinuousRoundedRectShape(maxOf(0.dp, cornerSize - 1.2.dp)),
                ),
        )
    }
}

@Composable
private fun BoxScope.HomePaperTexture(texture: HomeArrangementPaperTexture, ink: Color) {
    Canvas(modifier = Modifier.matchParentSize()) {
        // Every third patch (indices 0, 3, 6 …) uses Multiply to darken the paper; the rest use
        // Plus to lighten it, which mixes dark and light blotches.
        texture.patches.forEachIndexed { i, patch ->
            drawCircle(color = ink.copy(alpha = patch.alpha), radius = patch.radius.dp.toPx(), center = androidx.compose.ui.geometry.Offset(patch.position.x * size.width, patch.position.y * size.height), blendMode = if (i % 3 == 0) BlendMode.Multiply else BlendMode.Plus)
        }
        val verticalStroke = 0.58.dp.toPx()
        val horizontalStroke = 0.5.dp.toPx()
        val etchedHighlight = Color.White.copy(alpha = 0.08f)
        // Even indices give black fibres; odd ones give the white highlight, whose alpha is
        // replaced by alpha × 0.58, e.g. 0.026 becomes about 0.015, so light fibres stay fainter
        // than dark ones.
        fun fibreColor(index: Int, alpha: Float) = if (index % 2 == 0) {
            Color.Black.copy(alpha = alpha)
        } else {
            etchedHighlight.copy(alpha = alpha * 0.58f)
        }
        // Each slanted fibre moves only 0.3 × height to the right, so the sweep starts one full
        // height left of the canvas so that lines near the left edge are not missing; e.g. with
        // height 300px and 84px spacing, x runs -300, -216, -132, -48, 36 … and the line from -48
        // ends at 42.
        var x = -size.height
        var index = 0
        while (x < size.width) {
            drawLine(color = fibreColor(index, 0.026f), start = Offset(x, 0f), end = Offset(x + size.height * 0.30f, size.height), strokeWidth = verticalStroke, blendMode = BlendMode.Plus)
            x += 42.dp.toPx()
            index++
        }
        var y = 0f
        index = 0
        // The horizontal lines drop by 3.5% of the width across the canvas, and using index + 1
        // makes the first of them a light fibre while the first slanted line is dark.
        while (y < size.height) {
            drawLine(color = fibreColor(index + 1, 0.020f), start = Offset(0f, y), end = Offset(size.width, y + size.width * 0.035f), strokeWidth = horizontalStroke, blendMode = BlendMode.Plus)
            y += 54.dp.toPx()
            index++
        }
        // Veins use veinIndex + 2, so vein 0 is dark like the first slanted fibre, and each vein's
        // own alpha goes through the same colour rule.
        texture.veins.forEachIndexed { veinIndex, vein ->
            val path = Path()
            vein.points.forEachIndexed { i, point ->
                val current = Offset(point.x * size.width, point.y * size.height)
                if (i == 0) path.moveTo(current.x, current.y) else path.lineTo(current.x, current.y)
            }
            drawPath(path = path, color = fibreColor(veinIndex + 2, vein.alpha), style = Stroke(width = vein.strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

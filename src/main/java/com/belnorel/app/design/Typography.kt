package com.belnorel.app.design

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

const val SERIF_FOLLOWS_IOS_FALLBACK = true

// Guardas responsivas: a escala acompanha a largura da janela em relação à
// largura de referência (393pt), limitada entre MIN_UI_SCALE e MAX_UI_SCALE.
// Janelas mais largas que TABLET_WIDTH_DP não são escaladas.
const val DESIGN_WIDTH_PT = 393f
/**
 * Examples: 360 dp gives 0.916, 320 dp is raised to 0.88, and 480 dp is capped at 1.10. Widths of
 * 481 dp and above use 1.
 */
private const val MIN_UI_SCALE = 0.88f
private const val MAX_UI_SCALE = 1.10f
private const val TABLET_WIDTH_DP = 480f

/** Escala global prudente das medidas px baseada na largura real da janela. */
fun Density.forAppWindow(widthDp: Float): Density {
    // Apenas janelas parecidas com celular são escaladas.
    val scale = if (widthDp > TABLET_WIDTH_DP) {
        1f
    } else {
        (widthDp / DESIGN_WIDTH_PT).coerceIn(MIN_UI_SCALE, MAX_UI_SCALE)
    }
    // fontScale is forced to 1, so text ignores the system font size. Text still follows the
    // scaled density, which keeps text and layout in proportion.
    return Density(density = this.density * scale, fontScale = 1f)
}

/** Mantém a densidade do dispositivo sem acompanhar a escolha do usuário no
 *  tamanho de fonte do Android (fontScale forçado = 1f). */
fun Density.forApp(): Density = Density(density = this.density, fontScale = 1f)

/** Tipografia na sans do APP, com altura de linha natural
 *  (size × [NATURAL_LINE_FACTOR]) e sem padding de fonte. */
fun sansStyle(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
    TextStyle(
        fontFamily = AppFont.sans,
        fontSize = size.sp,
        fontWeight = weight,
        lineHeight = (size * NATURAL_LINE_FACTOR).sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = TextLineHeightStyle,
    )

/** Absorve o `serif:` antigo dos models: ignora [bold] e usa a sans
 *  regular do APP. */
fun serifStyle(size: Float, bold: Boolean = false): TextStyle =
    sansStyle(size, FontWeight.Normal)

/** Fator natural da altura de linha da sans do sistema (SF/Inter). */
const val NATURAL_LINE_FACTOR = 1.19f

/** Compose distribui o leading do lineHeight acima E abaixo da caixa de
 *  glifos, preservando o centro vertical; Trim remove o espaço extra no
 *  topo da primeira linha e na base da última. */
val TextLineHeightStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.Both,
)
@JvmField val textLineHeightStyle = TextLineHeightStyle

/** Interlinha EXTRA em pt (o iOS `lineSpacing`) acima da altura natural —
 *  a API do lineHeight é altura total, não adicional, por isso somamos. */
fun TextStyle.withLineSpacing(
    extra: Float = 0f,
    natural: Float = fontSize.value * NATURAL_LINE_FACTOR,
    extraPt: Float? = null,
    lineGap: Float? = null,
): TextStyle = copy(lineHeight = (natural + (extraPt ?: lineGap ?: extra)).sp)

/** pt (layout iOS) → sp. */
val Float.pt get() = sp

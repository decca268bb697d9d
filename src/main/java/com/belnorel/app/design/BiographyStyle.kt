/*
 * Fixed colours and spacing for one page: the vermilion and paper tones come from hex strings,
 * while ink and hair reuse AppTheme values.
 */
package com.belnorel.app.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// Editorial paper palette and geometry for the Biography page.
object BiographyStyle {
    val vermilion = hex("B8402F")
    val vermilionSoft = hex("B8402F", 0.14f)
    val paper = hex("F7F3EB")
    val paperDeep = hex("EFE9DD")
    val ink = AppTheme.textPrimary
    val ink2 = hex("555257")
    val ink3 = hex("6B676C")
    val hair = AppTheme.editorialPaperHairline
    val gold = hex("D9B36C")

    val parchment = hex("F3ECDD")
    val paperTint = hex("F2EADB")
    val line = hex("2B2723", 0.16f)
    val jadeDeep = hex("3E6B5A")
    val jadeFill = hex("3E6B5A", 0.12f)
    val up = jadeDeep
    val accent = vermilion
    val accentSoft = vermilionSoft
    val inkSecondary = ink2
    // Capitalised names read by some pages for the same tones.
    @get:JvmName("getInkAlias") val Ink = ink
    @get:JvmName("getHairAlias") val Hair = hair
    @get:JvmName("getVermilionAlias") val Vermilion = vermilion
    @get:JvmName("getPaperDeepAlias") val PaperDeep = paperDeep

    // Editorial page geometry
    val pageRadius = 18.dp
    val margin = 22.dp
    val pageGutter = margin
    val cardRadius = 16.dp
    val topBarHeight = 52.dp
    val compactTopBarHeight = 44.dp

    // Type: the display and body faces are the serif (weight is matched to the nearest declared one).
    fun display(weight: Int): FontFamily = AppFont.serif
    fun zhBody(weight: Int): FontFamily = AppFont.serif
    fun sans(size: TextUnit, weight: FontWeight = FontWeight.Normal): TextStyle =
        TextStyle(fontFamily = AppFont.sans, fontSize = size, fontWeight = weight)
    fun serif(size: TextUnit, style: FontStyle = FontStyle.Normal): TextStyle =
        TextStyle(fontFamily = AppFont.serif, fontSize = size, fontStyle = style)
}

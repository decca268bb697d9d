/*
 * Fixed colours and spacing for one page: the vermilion and paper tones come from hex strings,
 * while ink and hair reuse AppTheme values.
 */
package com.belnorel.app.design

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

    // Editorial page geometry
    val pageRadius = 18.dp
    val margin = 22.dp
}

/*
 * Maps an element string to a tint and a darker text color; the fixedAppElement branch uses the
 * theme's soil colors, and any unmatched string falls back to the theme's interaction accent
 * colors.
 */
package com.belnorel.app.design

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object AppProfileEnvironment {
    val backdropHeight = 260.dp
    /**
     * Must match a when branch below to get the soil colors.
     */
    const val fixedAppElement = "土"

    fun tint(element: String): Color =
        when (element) {
            "木" -> hex("6B8E6B")
            "火" -> hex("B16F66")
            "土" -> AppTheme.environmentSoil
            "金" -> hex("87848E")
            "水" -> hex("5C869F")
            else -> AppTheme.interactionAccent
        }

    fun textColor(element: String): Color =
        when (element) {
            "木" -> hex("395D3A")
            "火" -> hex("794039")
            "土" -> AppTheme.environmentSoilInk
            "金" -> hex("54505C")
            "水" -> hex("2F586F")
            else -> AppTheme.interactionAccentText
        }
}

/*
 * Picks colours for a solar-term name by checking which of three six-name season sets holds it;
 * tint gives a strong colour and softTint a pale one, and any unmatched name, even an unknown
 * string, gets the fourth colour.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

object SeasonLifestylePalette {
    private val spring = setOf("立春", "雨水", "惊蛰", "春分", "清明", "谷雨")
    private val summer = setOf("立夏", "小满", "芒种", "夏至", "小暑", "大暑")
    private val autumn = setOf("立秋", "处暑", "白露", "秋分", "寒露", "霜降")

    // Terms outside spring, summer and autumn (the winter terms) get the last colour.
    fun tint(termName: String): Color {
        return when (termName) {
            in spring -> hex("5D9270")
            in summer -> hex("AD5A52")
            in autumn -> hex("95713D")
            else -> hex("667B9B")
        }
    }

    /**
     * Checks the sets in the same order as tint, so a name's two colours always come from the same
     * season.
     */
    fun softTint(termName: String): Color {
        return when (termName) {
            in spring -> hex("DDEBDD")
            in summer -> hex("F2DEDA")
            in autumn -> hex("EEE5D1")
            else -> hex("DEE5EF")
        }
    }
}

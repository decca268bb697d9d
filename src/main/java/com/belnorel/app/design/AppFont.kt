/*
 * Groups the bundled font resources into two Compose families, each file tagged with a weight so a
 * text style's weight selects the matching file.
 */
package com.belnorel.app.design

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.R

object AppFont {
    val sans =
        FontFamily(
            Font(R.font.sans_regular, FontWeight.Normal),
            Font(R.font.sans_medium, FontWeight.Medium),
            Font(R.font.sans_semibold, FontWeight.SemiBold),
            Font(R.font.sans_bold, FontWeight.Bold),
        )

    /**
     * Only Normal and Bold files are provided for this family.
     */
    val serif =
        FontFamily(
            Font(R.font.songti_regular, FontWeight.Normal),
            Font(R.font.songti_bold, FontWeight.Bold),
        )
}

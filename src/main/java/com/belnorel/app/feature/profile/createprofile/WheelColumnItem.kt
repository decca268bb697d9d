/*
 * Draws one row of a wheel-picker column as a single centered line that is clipped rather than
 * wrapped. Styling flags are fixed when the object is built. Each call takes a row index and looks
 * up its text through title.
 */
package com.belnorel.app.feature.profile.createprofile

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex

internal class WheelColumnItem(
    private val fadeUnselected: Boolean,
    private val textSize: Float,
    private val bold: Boolean,
    private val verbatim: Boolean,
    private val title: (Int) -> String,
) {

    @Composable
    operator fun invoke(i: Int, isSelected: Boolean) {
        // When fadeUnselected is false, every row gets the same solid colour whatever isSelected
        // is. Otherwise unselected rows get a translucent colour with alpha 0.42.
        val color = when {
            !fadeUnselected -> hex("1F1726")
            isSelected -> Color(0.14117648f, 0.10980392f, 0.15686275f, 1.0f)
            else -> Color(0.43137255f, 0.40392157f, 0.44313726f, 0.42f)
        }
        // bold selects Medium weight, not Bold.
        val style = TodayType.sans(textSize, if (bold) FontWeight.Medium else FontWeight.Normal)
        val text = title(i)
        // verbatim only decides between VerbatimText and Text. Both receive identical styling
        // arguments.
        if (verbatim) {
            VerbatimText(
                text = text,
                color = color,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
                style = style,
            )
        } else {
            Text(
                text = text,
                color = color,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
                style = style,
            )
        }
    }
}

package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
fun DreamIdleComposeButton(title: String, modifier: Modifier = Modifier, action: () -> Unit) {
    val shape = ContinuousRoundedRectShape(13.dp)
    val stroke = BiographyStyle.ink3.dreamOpacity(0.45f)
    // The accessibility label is the title plus a fixed prompt, passed through
    // ChineseScript.display.
    Box(
        modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(BiographyStyle.paperDeep.dreamOpacity(0.60f), shape)
            .drawBehind {
                // Stroke width in pixels. The outline is shrunk by this amount, e.g. at density 2
                // it is 1.6px, so a 300px-wide box gets a 298.4px outline.
                val width = 0.8.dp.toPx()
                val outline = ContinuousRoundedRectShape(13.dp)
                    .createOutline(Size(size.width - width, size.height - width), layoutDirection, this)
                // Shifting by half the stroke width centers the smaller outline, so the stroke's
                // outer edge lands on the box bounds instead of being clipped.
                translate(width / 2f, width / 2f) {
                    // Dashes are 4dp on and 3dp off. Because this modifier follows the background,
                    // the dashed border paints over the fill.
                    drawOutline(
                        outline = outline,
                        color = stroke,
                        style = Stroke(
                            width = width,
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(4.dp.toPx(), 3.dp.toPx()),
                            ),
                        ),
                    )
                }
            }
            .pressable { action() }
            .semantics { contentDescription = ChineseScript.display("$title，点一下开始写") },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DreamCrescent(BiographyStyle.ink3, Modifier.size(13.dp))
            ShrinkText(
                title,
                TodayType.serif(15f, true).copy(letterSpacing = 1.5.sp),
                BiographyStyle.ink3,
                minScale = 0.80f,
            )
        }
    }
}

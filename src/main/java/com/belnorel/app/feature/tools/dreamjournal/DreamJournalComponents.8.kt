package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

@Composable
/** 示例行：印章 + 標題 + 摘要。 */
private fun SampleRow(ordinal: Int, title: String, body: String) {
    // Top alignment keeps the seal level with the title rather than centred on a multi-line
    // summary.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        DreamOrdinalSeal(ordinal = ordinal, size = 20.dp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, style = TodayType.serif(13f, true), color = BiographyStyle.ink)
            DreamGentleText(body, fontSizeSp = 12.5f, color = BiographyStyle.ink2, lineHeightSp = 3.0f, italic = true)
        }
    }
}

@Composable
/** 「層疊書頁」：背後兩張微傾的底頁，上面一張帶陰影的紙。 */
private fun StackedPaper(modifier: Modifier) {
    // One shared shape keeps the corners of all three sheets and the shadow matching.
    val shape = ContinuousRoundedRectShape(14.dp)
    // Children draw in order, so the two tilted sheets sit under the top one. All three use
    // matchParentSize, which adds no size, so the modifier passed in must set it.
    Box(modifier) {
        // 背後兩張微傾的底紙
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = 2.4f; translationX = 5.dp.toPx(); translationY = 6.dp.toPx(); alpha = 0.75f }
            .background(hex("EDE6D6"), shape).border(0.6.dp, BiographyStyle.hair, shape))
        // graphicsLayer comes before background and border, so the tilt and offset move the fill
        // and outline together.
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = -1.8f; translationX = (-3).dp.toPx(); translationY = 3.dp.toPx() }
            .background(hex("F2ECDF"), shape).border(0.6.dp, BiographyStyle.hair, shape))
        // 最上一張
        Box(Modifier.matchParentSize()
            .iosShadow(hex("6B5B3E", 0.10f), 8.dp, 0.dp, 4.dp, shape)
            .background(Brush.verticalGradient(listOf(Color.White.copy(0.9f), hex("FBF8F1"))), shape)
            .border(0.7.dp, BiographyStyle.hair, shape))
    }
}

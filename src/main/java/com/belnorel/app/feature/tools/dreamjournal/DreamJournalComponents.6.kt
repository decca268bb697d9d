package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph

/** 梦日记示例页：一段示例梦境和几行解读，showNote 时再加一行补充说明。 */
@Composable
private fun SampleLeafBody(showNote: Boolean) {
    Box(Modifier.fillMaxWidth()) {
        // matchParentSize sizes the paper to whatever the Column measures without affecting the
        // Box's own size. As the first child, it draws beneath everything else.
        StackedPaper(Modifier.matchParentSize())
        // 右下角一枚极淡、微斜的瓢虫印章，透过纸面隐约可见
        InkMotifGlyph(
            "ladybug", 92.dp,
            Modifier.align(Alignment.BottomEnd).offset(x = 6.dp, y = 10.dp).alpha(0.12f).rotate(-8f)
        )
        // Declared after the stamp, so the text draws on top of it. The stamp's offset pushes it
        // 6dp right and 10dp down past the bottom-right corner without changing layout.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ShrinkText(
                text = "写下：梦见在花田上空飞，风很轻，还有蝴蝶",
                style = TodayType.serif(12f),
                color = BiographyStyle.ink3,
                minScale = 0.8f
            )
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                ShrinkText(
                    text = "身子一轻，飞起来了",
                    style = TodayType.serif(22f, true),
                    color = BiographyStyle.ink,
                    minScale = 0.85f
                )
                Text("像风筝终于离了手。", color = BiographyStyle.ink3, style = TodayType.serif(13f))
            }
            // 细分隔
            Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
                SampleMotifRow()
                SampleRow(1, "批", "古书里怎么说，只作参照")
                SampleRow(2, "心理学怎么看", "常见的看法，加两条小建议")
                SampleRow(3, "醒来之后", "出门走一段路，看看天")
            }
            // When showNote is false, no gap is left, because spacedBy only spaces children that
            // are actually present.
            if (showNote) {
                Text("还有一条「和你的盘对着看」。", color = BiographyStyle.ink3, style = TodayType.serif(11.5f))
            }
        }
    }
}

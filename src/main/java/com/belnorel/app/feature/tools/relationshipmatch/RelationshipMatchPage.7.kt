package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.ShrinkText

/* ---------- 空态 ---------- */

@Composable
private fun EmptyBody(
    profile: HomeProfile,
    copy: TodayCopy,
    horizontalPadding: Float,
    exampleBook: RelationshipPairBook?,
    store: RelationshipPairStore,
    onPreviewLoaded: (RelationshipPairBook) -> Unit,
    onCreateSelf: () -> Unit,
    onAddTarget: () -> Unit
) {
    // 优先用缓存的示例档，没有时再拉取一次
    LaunchedEffect(Unit) {
        // A cached demo book is used as-is and skips the fetch. The effect is keyed on Unit, so
        // this runs once each time the body enters composition.
        val cached = store.cachedDemo()
        if (cached != null) {
            onPreviewLoaded(cached)
            return@LaunchedEffect
        }
        // 拉取失败时静默处理，只是不显示示例卡。
        val fetched = runCatching { store.ensureDemo() }.getOrNull()
        // A failed or null fetch leaves exampleBook untouched, so no demo card appears.
        if (fetched != null) onPreviewLoaded(fetched)
    }

    // 三个要点：标题与说明
    val points = listOf(
        Pair("站得多近", "远近一眼可见"),
        Pair("桥还是沟", "合、冲、害怎么摆"),
        Pair("谁给谁递东西", "五行互补互耗")
    )
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        // 文案与按钮区左右各缩 24，示例卡另用 12 的边距
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        ShrinkText(
            text = if (profile.isPreview()) {
                "先建自己的档案，再加一人，同入山水。"
            } else {
                "加一个人，元气把你们画进同一片山水。"
            },
            style = TodayType.serif(16f),
            color = BiographyStyle.ink,
            modifier = Modifier.padding(top = 20.dp),
            min = 0.80f
        )
        // 预览态引导先建档，否则直接加人；两种都走 onCreateSelf
        BiographySealButton(
            text = if (profile.isPreview()) "建一份自己的档案" else "加一个人",
            modifier = Modifier.padding(top = 22.dp),
            leadingIcon = "plus",
            onClick = {
                Analytics.click("empty_body_create_profile")
                onCreateSelf()
            }
        )
        // 三个要点并排，中间以细竖线分隔
        val hair = BiographyStyle.hair
        Row(
            modifier = Modifier
                .padding(top = 28.dp)
                .negativeLeading(10.dp)
                .fillMaxWidth()
                .drawBehind {
                    // Divider math assumes three equal columns with two dividers of width w
                    // between them. For a 300px row and w = 1.5px, gap = (300 - 3) / 3 = 99, so
                    // the dividers start at x = 99 and x = 199.5.
                    val w = 0.6.dp.toPx()
                    val gap = (size.width - 2 * w) / 3
                    for (i in 1 until 3) {
                        // Each divider is inset 2dp from the top and bottom of the row.
                        drawRect(
                            color = hair,
                            topLeft = Offset(i * gap + (i - 1) * w, 2.dp.toPx()),
                            size = Size(w, size.height - 4.dp.toPx())
                        )
                    }
                },
            verticalAlignment = Alignment.Top
        ) {
            points.forEachIndexed { i, (title, sub) ->
                EmptyPoint(title, sub, Modifier.weight(1f))
                // The spacer is as wide as a divider, so each line lands in the slot between two
                // weighted columns. Changing one width without the other shifts the lines off the
                // gaps.
                if (i != points.lastIndex) Spacer(Modifier.width(0.6.dp))
            }
        }
        ShrinkText(
            text = "亲子、夫妻、恋人、朋友、同事，谁和谁都可以。",
            style = TodayType.serif(13f),
            color = BiographyStyle.ink3,
            modifier = Modifier.padding(top = 18.dp),
            min = 0.80f
        )
        }
        // 有示例档时显示示例卡
        if (exampleBook != null) {
            Box(
                modifier = Modifier.padding(horizontal = 12.dp).padding(top = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                DemoPreviewCard(
                    exampleBook,
                    copy,
                    horizontalPadding - 48,
                    onAddTarget
                )
            }
        }
    }
}

package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.shared.SFSymbolIcon

import java.time.LocalDate
import java.time.temporal.ChronoField

@Composable
fun BiographySceneDeck(title: String, items: List<String>, modifier: Modifier = Modifier) {
    val haptics = LocalHapticFeedback.current
    // Start on a scene picked by the day of the year.
    val index = remember(items) {
        // Keyed on items, so a new list restarts from the day-based scene. Day of year runs
        // 1..366, so with 7 items day 200 gives 200 % 7 = 4, and day 1 gives 1, not 0.
        mutableIntStateOf(if (items.isEmpty()) 0 else LocalDate.now().get(ChronoField.DAY_OF_YEAR) % items.size)
    }
    val step = remember { mutableIntStateOf(1) }
    val shape = ContinuousRoundedRectShape(18.dp)
    val current = index.intValue

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BiographySubhead(title)
        // Bottom padding only when there is a deck to show, leaving room for the back cards to
        // peek out below.
        val peekPad = if (items.size > 1) 12.dp else 0.dp
        // Two inset cards drawn behind the main card so it reads as a stacked deck.
        Box(Modifier.fillMaxWidth().drawBehind {
            if (items.size <= 1) return@drawBehind
            // The back cards are as tall as the main card (box height minus peekPad), but shifted
            // down by dy. With dy 12 and peekPad 12, the farthest card ends flush with the box
            // bottom.
            val h = size.height - peekPad.toPx()
            val r = CornerRadius(18.dp.toPx())
            // The farther, fainter card is listed first so the nearer one paints over it.
            for ((dx, dy, col) in listOf(
                Triple(24f, 12f, BiographyStyle.paperDeep.copy(alpha = 0.6f)),
                Triple(12f, 6f, BiographyStyle.paperDeep.copy(alpha = 0.85f)),
            )) {
                val ox = dx.dp.toPx(); val oy = dy.dp.toPx()
                // Insetting by dx on both sides narrows each back card by 2·dx, e.g. 48dp for the
                // farthest.
                drawRoundRect(col, topLeft = Offset(ox, oy), size = Size(size.width - ox * 2, h), cornerRadius = r)
                drawRoundRect(BiographyStyle.hair, topLeft = Offset(ox, oy), size = Size(size.width - ox * 2, h), cornerRadius = r,
                    style = Stroke(0.6.dp.toPx()))
            }
        }.padding(bottom = peekPad)) {
            Column(
                Modifier.fillMaxWidth()
                    .iosShadow(hex("2B2A52", 0.10f), 12.dp, 0.dp, 5.dp, shape)
                    .clip(shape).background(BiographyStyle.paper)
                    .border(0.7.dp, BiographyStyle.hair, shape)
                    .plainClickable { Analytics.click("biography_scene_deck_step_2"); sceneDeckStep(items, haptics, step, index, 1) }
                    .pointerInput(items.size) { sceneDeckDrag(items, haptics, step, index) }
                    .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Column(Modifier.fillMaxWidth().heightIn(min = 96.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Box(Modifier.height(22.dp)) {
                        Text("\u300c", color = BiographyStyle.vermilion.copy(alpha = 0.32f), softWrap = false, maxLines = 1,
                            style = TodayType.serif(40f, true))
                    }
                    AnimatedContent(
                        targetState = current,
                        transitionSpec = {
                            (fadeIn(tween(280)) + slideInHorizontally(tween(280)) { 16 }) togetherWith fadeOut(tween(280))
                        },
                        label = "sceneDeck",
                    ) { i ->
                        val scene = items.getOrNull(minOf(i, items.size - 1)) ?: return@AnimatedContent
                        val pair = biographySplitScene(biographyNormalizeQuotes(scene))
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The first line is optional; the second is always drawn from the
                            // whole pair.
                            pair.first?.let { BiographyBalanced { SceneFirstLine(it) } }
                            BiographyBalanced { SceneSecondLine(pair) }
                        }
                    }
                }
                if (items.size > 1) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                            // At most 12 dots are drawn, so an index of 12 or more highlights
                            // none.
                            for (i in 0 until minOf(items.size, 12)) {
                                val active = i == current
                                Box(Modifier.size(width = if (active) 14.dp else 5.dp, height = 5.dp)
                                    .background(if (active) BiographyStyle.vermilion else BiographyStyle.ink3.copy(alpha = 0.28f), CircleShape))
                            }
                        }
                        // Spacer pushes the button to the trailing edge.
                        Box(Modifier.weight(1f))
                        Row(
                            Modifier.heightIn(min = 34.dp).background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape)
                                .plainClickable { Analytics.click("biography_scene_deck_step"); sceneDeckStep(items, haptics, step, index, 1) }
                                .padding(horizontal = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("再看一个", color = BiographyStyle.vermilion, style = TodayType.serif(13f, true))
                            SFSymbolIcon("arrow.right", 11.dp, BiographyStyle.vermilion, weight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Draws a topic card as a column of a fixed width: a cover whose height comes from
 * AskCardMetrics.coverHeight, then the title. The cover uses the card's slide if there is one,
 * else its cover image, else a hook cover built from the palette, icon and hook text. The image
 * branch also passes the hook cover as its fallback, at the same size. The title allows two lines
 * on slide cards and three on the others.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.slides.AskSlideKind
import com.belnorel.app.feature.ask.slides.AskSlideRender
import com.belnorel.app.feature.ask.slides.Flex
import com.belnorel.app.feature.ask.slides.SwiftColumn
import com.belnorel.app.ink.InkIconTile

// 一张话题小卡：顶上是封面，下面标题。`width` 由调用方给出。
@Composable
fun AskCardView(card: AskCard, width: Dp, modifier: Modifier = Modifier) {
    // The metric works on the raw dp number of the width, and its result is turned back into Dp.
    val coverHeight = AskCardMetrics.coverHeight(card, width.value).dp
    val shape = ContinuousRoundedRectShape(8.dp)
    // 卡片无障碍语义：把标题 + 钩子（把换行换成“，”）+ 署名合并成一句话，
    // 封面等子元素不另外暴露语义。
    val desc = "${card.title}。${card.hook.replace("\n", "，")}。${card.owner}"
    // Modifiers apply in order, so the clip comes before the background and the paper color stays
    // inside the rounded shape.
    Column(
        modifier = modifier
            .width(width)
            .clip(shape)
            .background(AppTheme.editorialPaperRaised)
            .clearAndSetSemantics { contentDescription = desc },
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Cover(card = card, width = width, coverHeight = coverHeight)
        TitleText(card = card, width = width)
    }
}

@Composable
private fun Cover(card: AskCard, width: Dp, coverHeight: Dp) {
    val slide = card.slide
    val cover = card.cover
    // The branches are checked in order, so a card with both a slide and a cover image shows the
    // slide.
    when {
        slide != null -> Box(
            Modifier.size(width, coverHeight).clipToBounds(), contentAlignment = Alignment.Center,
        ) {
            // 幻灯的封面页缩略入卡，超出封面区域的部分裁掉。
            Box(Modifier.wrapContentSize(align = Alignment.Center, unbounded = true), contentAlignment = Alignment.TopStart) {
                AskSlideRender(card = card, kind = AskSlideKind.Cover, width = width, cover = slide.designHeight)
            }
        }
        cover != null -> Box(
            Modifier.size(width, coverHeight).clipToBounds(), contentAlignment = Alignment.Center,
        ) {
            // The image gets the full card width but no height limit, so a taller image is
            // centered and its top and bottom are cut off.
            Box(
                Modifier.wrapContentSize(align = Alignment.Center, unbounded = true).width(width),
                contentAlignment = Alignment.TopStart,
            ) {
                AskCoverImage(source = cover, aspectRatio = card.coverRatio, fallback = { HookCover(card, width, coverHeight) })
            }
            // The badge is declared after the image so it draws on top. The translucent black pill
            // keeps the white text readable on any picture.
            Text(
                text = card.sign,
                modifier = Modifier.align(Alignment.TopStart).padding(9.dp)
                    .background(Color.Black.copy(alpha = 0.32f), CircleShape).padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color.White, style = TodayType.serifFixed(10.5f, true),
            )
        }
        else -> HookCover(card, width, coverHeight)
    }
}

@Composable
private fun HookCover(card: AskCard, width: Dp, height: Dp) {
    // The palette is chosen by the card's stored palette value, and it gives both the gradient and
    // the ink color.
    val palette = AskCoverPalette.at(card.palette)
    val ink = palette.inkColor
    Box(
        Modifier.size(width, height).clipToBounds()
            .background(Brush.verticalGradient(listOf(palette.topColor, palette.bottomColor))),
        contentAlignment = Alignment.TopStart,
    ) {
        // The icon tile starts at half the width across and half a width above the bottom. Its
        // size is 0.62 of the width, so it runs past the edges. For a width of 160, the tile is
        // 99.2 dp and reaches 179.2 dp across, and clipToBounds trims the overflow.
        Box(Modifier.offset(width * 0.5f, height - width * 0.5f).alpha(0.16f), contentAlignment = Alignment.TopStart) {
            InkIconTile(kind = card.icon, tileSize = width * 0.62f)
        }
        // The text column is declared after the icon, so it draws over the faint icon.
        SwiftColumn(modifier = Modifier.fillMaxSize().padding(14.dp), spacing = 12.dp) {
            Text(
                text = card.sign,
                modifier = Modifier.background(Color.White.copy(alpha = 0.55f), CircleShape).padding(horizontal = 8.dp, vertical = 3.dp),
                color = ink.copy(alpha = 0.7f), style = TodayType.serifFixed(11f, true),
            )
            Flex(0.dp)
            Box(Modifier.size(20.dp, 2.5.dp).background(BiographyStyle.vermilion.copy(alpha = 0.85f), RoundedCornerShape(1.dp)))
            // The hook font size comes from the card and the width, with extra line spacing for
            // multi-line hooks.
            TodayType.serifFixed(AskCardMetrics.hookFontSize(card, width.value), true).withLineSpacing(5f).let {
                Text(text = card.hook, color = ink, style = it, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
            }
            Flex(0.dp)
        }
    }
}

@Composable
private fun TitleText(card: AskCard, width: Dp) {
    Text(
        text = card.title,
        color = BiographyStyle.ink,
        style = TodayType.serif(14f, false).withLineSpacing(2f),
        maxLines = if (card.slide != null) 2 else 3, overflow = TextOverflow.Ellipsis,
        modifier = Modifier.width(width).padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 10.dp),
        textAlign = TextAlign.Start,
    )
}

/*
 * Builds the listening shelf of the Today screen: a snapping horizontal row of poem cards above a
 * glass card that lists recommended audio episodes. TodayListenShelf only picks which sections
 * appear, and each section draws its title through the caller's heading slot. Taps go out through
 * callbacks, so navigation, playback and refresh are handled by the caller. Both sections use
 * listenBleed to let content reach past their bounds without changing their layout size. metaLine
 * supplies the same subtitle to each visible row and to that row's accessibility description.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.white
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleText
import com.belnorel.app.feature.today.support.TodaySymbol
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shared.CachedRemoteImage
import kotlin.math.abs

@Composable
fun TodayListenShelf(poems: List<PoetryTodayPick>, feed: List<WenDaoEpisode>, tone: TodayTone, heading: @Composable (String) -> Unit, onPlay: (WenDaoEpisode) -> Unit, onOpenPoetry: (PoetryTodayPick) -> Unit, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    // The 27 dp gap applies only between sections that are present; with both lists empty the
    // column has no content and takes no height.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(27.dp), horizontalAlignment = Alignment.Start) {
        if (poems.isNotEmpty()) PoetrySection(poems, heading, onOpenPoetry)
        if (feed.isNotEmpty()) FeedSection(feed, tone, heading, onPlay, onRefresh)
    }
}

@Composable
private fun PoetrySection(poems: List<PoetryTodayPick>, heading: @Composable (String) -> Unit, onOpenPoetry: (PoetryTodayPick) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        heading("诗词鉴赏")
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Card width leaves room for the next card to peek in, capped at the maximum card width.
            val cardWidth = (maxWidth + 24.dp - 12.dp - 12.dp - PoemNextCardPeek).coerceAtMost(PoemCardMaxWidth)
            val state = rememberLazyListState()
            // The bleed widens the row by 12 dp on each side so cards can scroll to the edges. The
            // matching content padding puts the first card back in line with the heading. The 7 dp
            // vertical bleed and padding leave room for card shadows without adding to the
            // section's height.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .listenBleed(horizontal = 12.dp, vertical = 7.dp),
                state = state,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                flingBehavior = rememberSnapFlingBehavior(state)
            ) {
                // Lazy list keys must be unique, so two picks with the same id in one list make
                // the row fail at composition.
                items(poems, key = { it.id }) { poem ->
                    Box(Modifier.width(cardWidth).plainClickable { onOpenPoetry(poem) }) {
                        TodayPoemCard(poem)
                    }
                }
            }
        }
    }
}

private val PoemCardMaxWidth = 328.dp
private val PoemNextCardPeek = 41.dp

// Measures the content wider than the available space and shifts it back, so it can extend into the surrounding padding.
private fun Modifier.listenBleed(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = layout { measurable, constraints ->
    val dx = horizontal.roundToPx()
    val dy = vertical.roundToPx()
    // An unbounded width stays unbounded, because adding the bleed to Constraints.Infinity would
    // give an invalid width.
    val boundedWidth = if (constraints.maxWidth == Constraints.Infinity) Constraints.Infinity else constraints.maxWidth + dx * 2
    // The height is left unbounded, so the parent's height limit does not clip content that grows
    // by the vertical bleed.
    val placeable = measurable.measure(Constraints(minWidth = 0, maxWidth = boundedWidth, minHeight = 0, maxHeight = Constraints.Infinity))
    // With a 1000 px limit and a 30 px bleed, the child may measure up to 1060 px wide but reports
    // 1000 px and is shifted 30 px left. The coerce keeps the size at zero when the content is
    // smaller than twice the bleed.
    layout((placeable.width - dx * 2).coerceAtLeast(0), (placeable.height - dy * 2).coerceAtLeast(0)) { placeable.place(-dx, -dy) }
}

@Composable
private fun FeedSection(episodes: List<WenDaoEpisode>, tone: TodayTone, heading: @Composable (String) -> Unit, onPlay: (WenDaoEpisode) -> Unit, onRefresh: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { heading("为你推荐") }
            // Padding after listenBleed adds a 14 dp touch area above and below the refresh label,
            // and the bleed removes that height again from the layout. The tap area therefore
            // grows without making the heading row taller. The click is logged before onRefresh
            // runs.
            Row(modifier = Modifier.listenBleed(vertical = 14.dp).plainClickable { Analytics.click("feed_section_refresh"); onRefresh() }.padding(vertical = 14.dp).semantics(mergeDescendants = true) { contentDescription = ChineseScript.display("换一换，换一组推荐") }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TodaySymbol("arrow.clockwise", 10.5.dp, tone.ink3)
                Text("换一换", style = TodayType.sans(11f).copy(color = tone.ink3, letterSpacing = 1.sp))
            }
        }
        Column(modifier = Modifier.fillMaxWidth().todayGlassCardBackground(18.dp).padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Rows are drawn eagerly with forEach, not lazily, so every episode in the list is
            // composed at once.
            episodes.forEach { episode ->
                Box(modifier = Modifier.pressable(pressedScale = 0.98f, pressedAlpha = 0.7f) { Analytics.click("feed_section_play"); onPlay(episode) }.semantics(mergeDescendants = true) { contentDescription = ChineseScript.display("${episode.title}，${metaLine(episode)}，播放") }) {
                    Row(episode)
                }
                // The divider is skipped only for the episode whose id matches the last episode's
                // id. Its 70 dp start inset equals the 56 dp cover plus the 14 dp row spacing, so
                // it lines up with the text column. Its alpha is 0.22 × 0.8 = 0.176.
                if (episode.id != episodes.lastOrNull()?.id) Box(modifier = Modifier.padding(start = 70.dp).fillMaxWidth().height(0.5.dp).background(ListenHair.copy(alpha = ListenHair.alpha * 0.8f)))
            }
        }
    }
}

@Composable
private fun Row(episode: WenDaoEpisode) {
    // Calls Compose's Row, not this function, because the call passes a modifier and a content
    // lambda instead of an episode.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        TodayCover(episode, size = 56.dp, radius = 13.dp)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(episode.title, style = TodayType.serif(15f).withLineSpacing(3f).copy(color = ListenInk), maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(metaLine(episode), style = TodayType.sans(10.5f).copy(color = ListenInk3, letterSpacing = 0.8.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        TodayPlayDisc(30.dp)
    }
}

/**
 * Takes the first non-empty of series, bookName and host. For an empty series, a book name "A" and
 * a duration "12:30" the result is "A · 12:30". When all three are empty, only the duration is
 * returned.
 */
fun metaLine(episode: WenDaoEpisode): String = listOf(episode.series, episode.bookName, episode.host).firstOrNull { it.isNotEmpty() }.orEmpty().let { prefix -> if (prefix.isEmpty()) episode.duration else "$prefix · ${episode.duration}" }
/**
 * The result always falls in 01 to 06. For id 13: 13 % 6 = 1, plus 1 gives "today_poem_bg_02", and
 * id -7 maps to the same name.
 */
fun poemBackgroundName(poem: PoetryTodayPick): String = "today_poem_bg_%02d".format((abs(poem.id) % 6) + 1)

@Composable
internal fun TodayPoemCard(pick: PoetryTodayPick) {
    val shape = ContinuousRoundedRectShape(18.dp)
    // The shadow comes before the clip so it is drawn outside the rounded shape instead of being
    // cut off.
    Box(modifier = Modifier.fillMaxWidth().height(112.dp).iosShadow(hex("2B2723", 0.09f), 14.dp, y = 6.dp, shape = shape).clip(shape)) {
        InkPoetryCover(poemBackgroundName(pick))
        // A white wash runs from 55 % opacity on the left to transparent on the right, lightening
        // the image behind the poem lines.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight().background(Brush.horizontalGradient(listOf(hex("FFFEFC", 0.55f), hex("FFFEFC", 0f)))))
        Row(modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(start = 20.dp, end = 16.dp), verticalAlignment = Alignment.Top) {
            // Each line may shrink to 80 % of 16 sp to fit. With fill = false the column takes no
            // more width than its text needs.
            Column(modifier = Modifier.weight(1f, fill = false).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(11.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.Start) {
                MinScaleText(pick.firstLine, TodayType.serif(16f).copy(color = ListenInk), minScale = 0.8f)
                MinScaleText(pick.secondLine, TodayType.serif(16f).copy(color = ListenInk), minScale = 0.8f)
            }
            // The spacer takes the leftover width, at least 16 dp, and pushes the author column to
            // the right edge.
            Spacer(Modifier.weight(1f).widthIn(min = 16.dp))
            Column(modifier = Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                // Each element of author gets its own Text, so the author is stacked vertically.
                pick.author.forEach { Text(it.toString(), style = TodayType.serif(12f).copy(color = ListenInk.copy(alpha = 0.6f))) }
            }
        }
        // The gradient border is the last child, so it is drawn over the image, wash and text.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight().border(BorderStroke(0.9.dp, Brush.verticalGradient(listOf(white(0.95f), hex("8E8984", 0.2f)))), shape))
    }
}

@Composable
private fun TodayCover(episode: WenDaoEpisode, size: Dp, radius: Dp) {
    val shape = ContinuousRoundedRectShape(radius)
    Box(modifier = Modifier.size(size).iosShadow(hex("2B2723", 0.07f), 4.dp, y = 2.dp, shape = shape).clip(shape).background(hex("ECE6DB"))) {
        val cover = episode.coverURL
        // With a URL, the image shows a flat placeholder while loading and the bundled asset if
        // loading fails. Without a URL, the asset is drawn directly.
        if (cover != null) CachedRemoteImage(cover, modifier = Modifier.size(size), scale = ContentScale.Crop, placeholder = { Box(Modifier.size(size).background(hex("ECE6DB"))) }, fallback = { InkAudioImage(episode.coverAssetName) }) else InkAudioImage(episode.coverAssetName)
        // A faint 8 % wash and then a hairline border are drawn over whichever image was shown.
        Box(modifier = Modifier.size(size).background(hex("F8F4EE", 0.08f)))
        Box(modifier = Modifier.size(size).border(0.6.dp, black(0.06f), shape))
    }
}

@Composable
private fun TodayPlayDisc(size: Dp) {
    Box(modifier = Modifier.size(size).iosShadow(hex("2B2723", 0.16f), 4.dp, y = 2.dp, shape = CircleShape).clip(CircleShape).background(Brush.verticalGradient(listOf(hex("FBF8F1"), hex("EBE4D6")))).border(0.8.dp, Brush.verticalGradient(listOf(white(1f), hex("B9AE9C", 0.7f))), CircleShape), contentAlignment = Alignment.Center) {
        // At 30 dp the glyph is 9.6 dp and is moved 0.9 dp to the right of the disc's center.
        TodaySymbol("play.fill", size * 0.32f, ListenSeal.copy(alpha = 0.92f), modifier = Modifier.offset(x = size * 0.03f))
    }
}

private val ListenSeal = TodayPalette.seal
private val ListenInk = hex("262226")
/**
 * Same color as ListenInk at 42 % alpha, used for the lighter subtitle line.
 */
private val ListenInk3 = hex("262226", 0.42f)
private val ListenHair = hex("8E8984", 0.22f)

/*
 * Composables for the seasonal-lifestyle page: a top bar, the pentad scene and heading, sections
 * for looking, dishes, customs, daylight, the one thing to do and the term strip, and a closing
 * note. LifestylePageContent wraps the page's values and change callbacks as MutableStates and
 * hands them on to SeasonLifestyleBoxContent. Each section reads a LifestyleData snapshot and
 * sends every tap to LifestyleActions or the view model, so the sections hold no page state of
 * their own. Lookups keyed by term or 候 go to SeasonLoreBook, SeasonDaylight and SeasonAlmanac,
 * and the strip only keeps its own scroll position.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.scene.SeasonPentadScene
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.TopPullStretchState
import com.belnorel.app.shared.pullStretchScene
import java.util.HashMap

/** A [MutableState] whose value lives with the page: reads see the latest value, writes call back. */
private class ForwardingState<T>(private val read: State<T>, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Get and set do not store anything. Each read returns the current value of the wrapped State,
     * and each assignment is passed straight to the callback, so the value only changes once the
     * owner applies it and recomposes.
     */
    override var value: T
        get() = read.value
        set(v) = write(v)
    /**
     * Destructuring gives the current value and the write callback itself, so `val (v, set) =
     * state` behaves like a normal MutableState.
     */
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = write
}

/** The page body under BoxWithConstraints: adapts the page's values and callbacks to the box content's states. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun BoxWithConstraintsScope.LifestylePageContent(
    data: LifestyleData,
    actions: LifestyleActions,
    reduceMotion: Boolean,
    scroll: ScrollState,
    anchors: HashMap<String, LayoutCoordinates>,
    stretch: Float,
    feedback: AppLightFeedback?,
    gloss: SeasonGloss?,
    toast: String?,
    pull: TopPullStretchState,
    viewModel: SeasonViewModel,
    onBack: () -> Unit,
    onStretch: (Float) -> Unit,
    onGlossChange: (SeasonGloss?) -> Unit,
    onFeedbackChange: (AppLightFeedback?) -> Unit,
) {
    // Starts at 0f and is kept across recompositions. Unlike the three states below, the box
    // content owns this value directly and nothing outside reads it.
    val scrimStep = remember { mutableStateOf(0f) }
    // A new wrapper is built on every recomposition, which is harmless because
    // rememberUpdatedState always holds the latest gloss. Assigning to it calls onGlossChange, and
    // the new value appears after the page recomposes.
    val glossState = ForwardingState(rememberUpdatedState(gloss), onGlossChange)
    // Writes are dropped here, so the toast the box content sees only changes through this
    // function's toast parameter.
    val toastState = ForwardingState(rememberUpdatedState(toast)) {}
    val feedbackState = ForwardingState(rememberUpdatedState(feedback), onFeedbackChange)
    // Arguments are positional, so their order must match SeasonLifestyleBoxContent's parameter
    // list exactly.
    SeasonLifestyleBoxContent(
        scroll, pull, data, onBack, viewModel, anchors, actions, reduceMotion,
        scrimStep, glossState, toastState, feedbackState,
    )
}

/** Back button, the page title fading in with the scrim, and 回到今天 while another day is shown. */
@Composable
internal fun TopBar(
    d: LifestyleData,
    alpha: Float,
    onDismiss: () -> Unit,
    viewModel: SeasonViewModel,
    modifier: Modifier = Modifier,
) {
    // A fixed 44dp row. Because the title has weight 1, it takes whatever width is left between
    // the back button and the optional capsule.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp).height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        InkTopBarBackButton(onClick = onDismiss, contentDescription = "返回")
        // The fade is applied through graphicsLayer, so a change in alpha never changes the row's
        // layout. maxLines keeps long term names on one line.
        Text(
            "节气生活 · ${d.archive.termName}",
            modifier = Modifier.weight(1f).graphicsLayer { this.alpha = alpha },
            style = TodayType.serif(16f, true),
            color = BiographyStyle.ink,
            maxLines = 1,
        )
        // The capsule exists only while a day other than today is shown. Its tap logs to clickSink
        // before calling backToToday.
        if (!d.isToday) {
            InkTopBarCapsuleButton(
                text = "回到今天",
                onClick = { SeasonRuntime.clickSink("season_lifestyle_back_to_today"); viewModel.backToToday() },
                startSlot = undoArrowIcon,
            )
        }
    }
}

/** The pentad's scene; a horizontal swipe shifts one 候. */
@Composable
internal fun SceneBlock(
    data: LifestyleData,
    width: Dp,
    sceneH: Dp,
    pullPx: () -> Float,
    shift: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // pointerInput is keyed on Unit, so its gesture coroutine never restarts. Reading shift
    // through this State lets a swipe call the newest lambda instead of the one from the first
    // composition.
    val latestShift = rememberUpdatedState(shift)
    Box(
        modifier.fillMaxWidth().height(sceneH)
            .pullStretchScene(sceneH, pullPx)
            .pointerInput(Unit) { awaitEachGesture { detectSwipe(latestShift) } },
    ) {
        // The day phase comes from SeasonRuntime.now() when this composes, so it only updates when
        // the block recomposes.
        SeasonPentadScene(
            spec = data.pentad.scene,
            termIndex = data.pentad.termIndex,
            dayIndex = data.pentad.houIndex,
            w = width,
            h = sceneH,
            dayPhase = SeasonLifestyleText.phase(SeasonRuntime.now()),
        )
    }
}

/** Term, 候 and the pentad's headline. */
@Composable
internal fun Heading(data: LifestyleData, width: Dp, actions: LifestyleActions, modifier: Modifier = Modifier) {
    val p = data.pentad
    Column(modifier.width(width), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "${data.archive.termName} · ${p.houLabel} · ${SeasonLifestyleText.monthDay(data.archive.date)}",
            style = TodayType.serifFixed(12f),
            color = BiographyStyle.ink3,
        )
        Text(p.name, style = TodayType.serif(24f, true), color = BiographyStyle.ink)
        Text(p.headline, style = TodayType.serif(15f).withLineSpacing(4f), color = BiographyStyle.ink2)
        // Tapping the classical line opens a gloss built from the pentad's name and note.
        Text(
            p.classic,
            modifier = Modifier.plainClickable { actions.showGloss(SeasonGloss(p.name, p.note)) },
            style = TodayType.serif(13f).withLineSpacing(3f),
            color = BiographyStyle.ink3,
        )
    }
}

/** What to look for in these five days; a tap marks a sighting. */
@Composable
internal fun LookSection(data: LifestyleData, actions: LifestyleActions, reduceMotion: Boolean, modifier: Modifier = Modifier) {
    // The looks depend only on the current 候. Their list index is the identity used for sightings
    // below.
    val looks = SeasonLoreBook.looks(data.currentHou)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The subtitle reads seen/total. For example, two sightings among three looks gives "2/3".
        SeasonSectionHeader("看", "这五天看什么", subtitle = "${data.sightings.seenCount(data.pentad.id, data.year)}/${looks.size}")
        // A sighting is keyed by look index, pentad id and year. The same index in another pentad
        // or another year is counted separately.
        looks.forEachIndexed { i, look ->
            val seen = data.sightings.isSeen(i, data.pentad.id, data.year)
            Row(
                Modifier.fillMaxWidth().plainClickable { actions.toggleLook(i, look) },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A 16dp circle outlined in vermilion is filled once the look is seen. The 3dp top
                // padding lines it up with the first text line.
                Box(
                    Modifier.padding(top = 3.dp).size(16.dp)
                        .background(if (seen) BiographyStyle.vermilion else BiographyStyle.paper, CircleShape)
                        .border(0.8.dp, BiographyStyle.vermilion.op(0.6f), CircleShape),
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("${look.sense} · ${look.what}", style = TodayType.serif(15f, true), color = BiographyStyle.ink)
                    Text(look.how, style = TodayType.serif(13f).withLineSpacing(3f), color = BiographyStyle.ink2)
                }
                if (seen) Text("见过", style = TodayType.serifFixed(11f), color = BiographyStyle.vermilion)
            }
        }
    }
}

/** The term's dishes, each with its shopping list to copy. */
@Composable
internal fun DishSection(data: LifestyleData, width: Dp, actions: LifestyleActions, modifier: Modifier = Modifier) {
    // The padding takes 24dp from each side, so every card below is given the width minus 48dp,
    // for example 342dp on a 390dp page.
    Column(modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SeasonSectionHeader("食", "应季的菜")
        // Dishes are looked up by the term's raw value, and the index i is passed to each card
        // along with the dish.
        SeasonLoreBook.dishes(data.context.term.rawValue).forEachIndexed { i, dish ->
            SeasonDishCard(dish, i, width - 48.dp, phaseTag = data.archive.termName, onCopy = { actions.copyShopping(dish) })
        }
    }
}

/** The term's poem, proverb, custom and chores. */
@Composable
internal fun CustomSection(data: LifestyleData) {
    val lore = SeasonLoreBook.lore(data.context.term.rawValue)
    Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SeasonSectionHeader("俗", "老规矩")
        // Only the first character of the term name is passed to the poem scroll.
        SeasonPoemScroll(lore, data.archive.termName.take(1))
        Text(lore.proverb, style = TodayType.serif(15f, true), color = BiographyStyle.ink)
        Text(lore.custom, style = TodayType.serif(13.5f).withLineSpacing(4f), color = BiographyStyle.ink2)
        lore.chores.forEach { chore ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(chore.title, style = TodayType.serif(14f, true), color = BiographyStyle.ink)
                Text(chore.why, style = TodayType.serif(12.5f), color = BiographyStyle.ink3)
            }
        }
    }
}

/** Day length over the year, with the viewed day marked. */
@Composable
internal fun DaylightSection(data: LifestyleData, modifier: Modifier = Modifier) {
    // The day of the year is computed once, so the header, the chart marker and the trend sentence
    // all describe the same day.
    val t = SeasonDaylight.dayOfYear(data.archive.date)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The header subtitle is the label for that day's number of daylight hours.
        SeasonSectionHeader("光", "昼夜", subtitle = SeasonDaylight.label(SeasonDaylight.hours(t)))
        SeasonDaylightChart(
            t = t,
            termDays = seasonTermDays,
            tint = SeasonLifestylePalette.tint(data.archive.termName),
            modifier = Modifier.fillMaxWidth().height(150.dp),
            currentTermName = data.archive.termName,
        )
        Text(SeasonDaylight.trendSentence(t), style = TodayType.serif(13f), color = BiographyStyle.ink2)
    }
}

/** The one thing for these five days, its check-in, and the way to home care. */
@Composable
internal fun DoSection(data: LifestyleData, actions: LifestyleActions, modifier: Modifier = Modifier) {
    val p = data.pentad
    Column(modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SeasonSectionHeader("行", "这五天一件事")
        Text(p.doText, style = TodayType.serif(18f, true).withLineSpacing(5f), color = BiographyStyle.ink)
        Text(p.why, style = TodayType.serif(13.5f).withLineSpacing(4f), color = BiographyStyle.ink2)
        // The check-in only appears when today is shown. Its fill and text colours swap when the
        // action is done, and the same tap toggles it back.
        if (data.isToday) {
            Box(
                Modifier
                    .background(
                        if (data.isActionDone) BiographyStyle.paper else BiographyStyle.vermilion,
                        ContinuousRoundedRectShape(18.dp),
                    )
                    .border(0.8.dp, BiographyStyle.vermilion, ContinuousRoundedRectShape(18.dp))
                    .plainClickable { actions.toggleActionDone() }
                    .padding(horizontal = 18.dp, vertical = 8.dp),
            ) {
                Text(
                    if (data.isActionDone) "已做到 · 撤回" else "做到了",
                    style = TodayType.serif(14f, true),
                    color = if (data.isActionDone) BiographyStyle.vermilion else BiographyStyle.paper,
                )
            }
        }
        // The home-care link is shown whichever day is viewed.
        SeasonCinnabarLink("安居雅事", "顺着节气打理家里", SeasonLifestyleSymbol.HouseCircle, "安居雅事", actions.openHomeCare)
    }
}

/** The 24 terms in a row, each with its three 候 to jump to. */
@Composable
internal fun StripSection(data: LifestyleData, width: Dp, actions: LifestyleActions, modifier: Modifier = Modifier) {
    val state = rememberLazyListState()
    val termIndex = data.context.term.rawValue
    // Keyed on the term, so this reruns when the term changes. It waits in awaitStripViewport
    // before scrollToItem moves the current term's item to the front of the row.
    LaunchedEffect(termIndex) {
        awaitStripViewport(state)
        state.scrollToItem(termIndex)
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SeasonSectionHeader("节", "一年二十四节", Modifier.padding(horizontal = 24.dp))
        LazyRow(
            Modifier.width(width),
            state = state,
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // There is one item per solar term, indexes 0 to 23, keyed by seasonLifestyleItemKey.
            items(24, key = seasonLifestyleItemKey) { StripTermItem(it, data, actions) }
        }
    }
}

/** One term on the strip: its name and three dots, the shown 候 filled. */
@Composable
internal fun LazyItemScope.TermGroup(data: LifestyleData, index: Int, actions: LifestyleActions) {
    // The index selects the term from SeasonAlmanac.termNames, and the name then picks both the
    // dot tint and the soft background tint.
    val name = SeasonAlmanac.termNames[index]
    val tint = SeasonLifestylePalette.tint(name)
    Column(
        Modifier.width(64.dp).background(SeasonLifestylePalette.softTint(name), ContinuousRoundedRectShape(12.dp)).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the current term's name is set in bold.
        Text(name, style = TodayType.serif(15f, index == data.context.term.rawValue), color = BiographyStyle.ink)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (hou in 0..2) {
                // A 候 is numbered across the year as term × 3 + position. For example, term 5 with
                // position 2 gives 17, and only the dot matching currentHou is filled. For terms 0
                // to 23 the numbers run from 0 to 71.
                val shown = index * 3 + hou == data.currentHou
                // Every dot can be tapped, whether it is filled or not, and passes its term and
                // position to jump.
                Box(
                    Modifier.size(12.dp)
                        .background(if (shown) tint else BiographyStyle.paper, CircleShape)
                        .border(0.8.dp, tint, CircleShape)
                        .plainClickable { actions.jump(index, hou) },
                )
            }
        }
    }
}

/** The closing note. */
@Composable
internal fun Tail(modifier: Modifier = Modifier) {
    // A 1dp spacer sits above the note inside the 32dp top padding.
    Column(modifier.padding(top = 32.dp)) {
        Spacer(Modifier.height(1.dp))
        Text(
            "物候据《月令七十二候集解》，菜式与习俗供过日子参考。",
            style = TodayType.serif(11.5f).withLineSpacing(3f),
            color = BiographyStyle.ink3,
        )
    }
}

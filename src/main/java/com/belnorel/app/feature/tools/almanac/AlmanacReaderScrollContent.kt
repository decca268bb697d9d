/*
 * Builds the scrollable almanac reader: a scene header that follows the pull gesture, then a paper
 * panel with the term strip, its caption, an optional entry strip, an animated per-day page and a
 * tail with a bookmark toggle. The AlmanacPull connection takes the scroll deltas, and its shown()
 * offset moves the header and panel down together. State holders passed in by the caller are
 * shared with the child views. Taps on the strip and caption set gloss, and the bookmark toggle
 * writes to lightStore and lightFeedback.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonCalendarDay
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.tools.almanac.scene.BiographySceneModel
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shell.HomeShellMetrics

import java.time.Instant

/**
 * The caller owns every MutableState passed in. This function writes only gloss and lightFeedback
 * itself, and passes pageEdge, selectedHour and showsStars on to the page content and the glosses.
 */
@Composable
internal fun AlmanacReaderScrollContent(
    scroll: ScrollState,
    pull: AlmanacPull,
    screenWidth: Float,
    sceneH: Float,
    density: Density,
    sceneModel: BiographySceneModel,
    isBright: Boolean,
    weather: AlmanacLexicon.StemWeather?,
    lunarDay: Int?,
    selectedDate: Instant,
    now: Instant,
    record: SeasonHuangliDayRecord?,
    selectedDay: SeasonCalendarDay?,
    isToday: Boolean,
    isPast: Boolean,
    reduceMotion: Boolean,
    isTabRoot: Boolean,
    onOpenSeasonLifestyle: () -> Unit,
    onOpenScheduleMemoList: () -> Unit,
    onOpenFamilyArchive: () -> Unit,
    errandModel: AlmanacErrandModel,
    viewModel: SeasonViewModel,
    dayKey: String,
    jianChu: AlmanacLexicon.JianChu?,
    zhiShen: AlmanacLexicon.ZhiShen?,
    profile: HomeProfile,
    isBookmarked: Boolean,
    lightStore: AppLightInteractionStore,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    pageEdge: MutableIntState,
    gloss: MutableState<BiographyGloss?>,
    selectedHour: MutableIntState,
    showsStars: MutableState<Boolean>,
    lightFeedback: MutableState<AppLightFeedback?>,
    onOpenCompass: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    // nestedScroll comes before verticalScroll, so the pull connection is the parent of the scroll
    // node and receives its pre- and post-scroll deltas.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(pull.connection)
            .verticalScroll(scroll),
    ) {
        // translationY is read inside the graphicsLayer block, so a changing pull offset only
        // redraws this layer and does not re-measure the content.
        Column(modifier = Modifier.graphicsLayer { translationY = pull.shown() }) {
            // pullDp turns the pixel offset into dp; for example, 90 px at density 3 gives 30 dp.
            // It is passed as a lambda so the scene reads the offset only when needed.
            AlmanacSceneBlock(
                screenWidth = screenWidth,
                sceneH = sceneH,
                pullDp = { pull.shown() / density.density },
                sceneModel = sceneModel,
                isBright = isBright,
                weather = weather,
                lunarDay = lunarDay,
            ) {
                // The date slot needs both the day record and its weather; while either is null
                // the slot stays empty. almanacDateSlot returns a composable that is called
                // straight away.
                if (record != null && weather != null) {
                    almanacDateSlot(selectedDate, now, record, selectedDay, weather)()
                }
            }
            // 水墨纸面
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BiographyStyle.paperDeep)
                    // 纸面底部留白，主页签根页需避开底栏
                    .padding(bottom = if (isTabRoot) HomeShellMetrics.contentBottomSpacing(true) + 36.dp else 56.dp),
            ) {
                // 六十甲子径
                AlmanacTermStrip(
                    date = selectedDate, now = now, isPast = isPast,
                    record = record, errandModel = errandModel,
                    viewModel = viewModel, reduceMotion = reduceMotion,
                    onSelect = { gloss.value = almanacTermGloss(selectedDate, viewModel, pageEdge) },
                    modifier = Modifier.padding(top = 6.dp),
                )
                // 节气旁注，点开显示说明
                AlmanacTermCaption(
                    selectedDate = selectedDate,
                    isToday = isToday,
                    onSelect = { gloss.value = almanacTermCaptionGloss(selectedDate, viewModel, pageEdge) },
                    modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp),
                )
                // isTabRoot also decides the panel's bottom padding above, so both change
                // together.
                if (isTabRoot) {
                    // 仅在主页签根页显示入口条
                    AlmanacBookmarkStrip(
                        onOpenLifestyle = onOpenSeasonLifestyle,
                        onOpenRecords = onOpenScheduleMemoList,
                        onOpenDrafts = onOpenFamilyArchive,
                        modifier = Modifier.padding(start = 24.dp, top = 10.dp, end = 24.dp),
                    )
                }
                // The page renderer is built once per composition, outside AnimatedContent. The
                // outgoing and incoming pages each call it with their own snapshot and the shared
                // scope.
                val pageContent = AlmanacPageContent(
                    screenWidth, profile, errandModel, viewModel, selectedDate, onOpenScheduleMemo, onOpenCompass,
                    onCreateProfile, reduceMotion, selectedHour, showsStars, gloss, pageEdge,
                )
                // Only a change in the content key, dayKey plus kind, starts a transition. Other
                // snapshot fields that change under the same key recompose the current page in
                // place.
                AnimatedContent(
                    targetState = AlmanacPageSnapshot(
                        dayKey = dayKey,
                        record = record,
                        isLoading = viewModel.isLoadingSelectedHuangliDay,
                        isPast = isPast,
                        isToday = isToday,
                        selectedDate = selectedDate,
                        jianChu = jianChu,
                        zhiShen = zhiShen,
                        isBright = isBright,
                        inkTermIndex = sceneModel.inkTermIndex,
                    ),
                    transitionSpec = {
                        val fade = tween<Float>(240, easing = EaseOut)
                        val snapSize = SizeTransform(clip = false) { _, _ -> snap() }
                        if (reduceMotion) {
                            // With reduced motion, pages swap with no enter or exit animation. In
                            // every branch the container size snaps to the new page instead of
                            // animating, and clip = false lets content draw past the old bounds.
                            EnterTransition.None togetherWith ExitTransition.None using snapSize
                        } else if (initialState.dayKey != targetState.dayKey) {
                            // pageEdge scales the slide offset. With dir 1 and a 400 px wide page,
                            // the new page starts 400 px to the right; with -1 it starts at -400;
                            // with 0 only the fade remains. The same day with a new kind just
                            // cross-fades.
                            val dir = pageEdge.intValue
                            (slideInHorizontally(tween(240, easing = EaseOut)) { full -> full * dir } + fadeIn(fade)) togetherWith
                                fadeOut(fade) using snapSize
                        } else {
                            fadeIn(fade) togetherWith fadeOut(fade) using snapSize
                        }
                    },
                    label = "almanacPage",
                    contentKey = { "${it.dayKey}|${it.kind}" },
                ) { snapshot -> pageContent(this, snapshot) }

                // isBookmarked is read when this lambda is created, so each tap adds or removes
                // based on the state the screen last showed.
                AlmanacTail(
                    record = record,
                    isToday = isToday,
                    date = selectedDate,
                    now = now,
                    profile = profile,
                    isBookmarked = isBookmarked,
                    onToggleBookmark = {
                        if (isBookmarked) {
                            // Removal uses the same kind, owner and subject triple that record
                            // writes below, so it targets this profile's bookmark for this day.
                            lightStore.remove(AppLightInteractionKind.AlmanacBookmark, profile.id, dayKey)
                        } else {
                            // The formatted date is computed once and used both as the stored
                            // detail and in the feedback message.
                            val dateLabel = almanacFullDate(selectedDate)
                            // The bookmark is stored under the profile id with dayKey as both
                            // subject and value.
                            lightStore.record(
                                kind = AppLightInteractionKind.AlmanacBookmark,
                                ownerID = profile.id,
                                subjectID = dayKey,
                                title = "记住了这一天",
                                detail = dateLabel,
                                value = dayKey,
                            )
                            // Only adding a bookmark shows feedback; removing one sets nothing
                            // here. The message says no reminder is set automatically.
                            lightFeedback.value = AppLightFeedback(label = "已记住", title = "这一天单独留下了", message = "$dateLabel · 不会自动设提醒", systemImage = "bookmark.fill")
                        }
                    },
                    onOpenScheduleMemo = onOpenScheduleMemo,
                    modifier = Modifier.padding(horizontal = 24.dp),
                )
            }
        }
    }
}

/*
 * Renders one almanac page inside an animated page transition, choosing between the filled paper,
 * a loading body and an unavailable body from the page snapshot. The class is itself the
 * composable content lambda, so the screen-level values and shared state holders given to its
 * constructor serve every page it draws. Hour, star-visibility and gloss changes go back into
 * those shared holders through small remembered callbacks. Date turns and retries go through
 * turnTo with the constructor's date, view model, page edge and gloss.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import java.time.Instant

internal class AlmanacPageContent(
    private val screenWidth: Float,
    private val profile: HomeProfile,
    private val errandModel: AlmanacErrandModel,
    private val viewModel: SeasonViewModel,
    private val selectedDate: Instant,
    private val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    private val onOpenCompass: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val reduceMotion: Boolean,
    private val selectedHour: MutableIntState,
    private val showsStars: MutableState<Boolean>,
    private val gloss: MutableState<BiographyGloss?>,
    private val pageEdge: MutableIntState,
) : @Composable (
    AnimatedContentScope,
    AlmanacPageSnapshot,
) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, page: AlmanacPageSnapshot) {
        // A present record takes priority over the loading flag, so the loading and unavailable
        // bodies appear only when the record is null.
        val record = page.record
        if (record != null) {
            val width = screenWidth
            val isPast = page.isPast
            val isToday = page.isToday
            val pageDate = page.selectedDate
            val jianChu = page.jianChu
            val zhiShen = page.zhiShen
            val isBright = page.isBright
            val inkTermIndex = page.inkTermIndex
            val currentHour = readSelectedHour(selectedHour)
            // Remembered without keys so the callback keeps one identity across recompositions; it
            // writes to the shared holder instead of capturing the current hour.
            val onSelectHour: (Int) -> Unit = remember {
                { hour ->
                    writeSelectedHour(selectedHour, hour)
                }
            }
            val starsShown = readShowsStars(showsStars)
            val onToggleShowsStars: () -> Unit = remember {
                {
                    // Negates whatever readShowsStars returns at click time rather than the
                    // starsShown value read during this composition.
                    writeShowsStars(showsStars, !readShowsStars(showsStars))
                }
            }
            val onOpenGloss: (BiographyGloss?) -> Unit = remember {
                { picked ->
                    picked?.let { value ->
                        writeGloss(gloss, value)
                    }
                }
            }
            // Keyed on selectedDate and viewModel, so a new date or view model builds a fresh
            // TurnToDateRef; pageEdge and gloss are not keys.
            val onTurnToDate = remember(selectedDate, viewModel) {
                TurnToDateRef(
                    selectedDate = selectedDate,
                    viewModel = viewModel,
                    pageEdge = pageEdge,
                    gloss = gloss,
                )
            }
            // The paper shows the snapshot's own date (pageDate), while the turning callbacks use
            // the constructor's selectedDate.
            AlmanacPaper(
                record = record,
                screenWidth = width,
                isPast = isPast,
                isToday = isToday,
                selectedDate = pageDate,
                profile = profile,
                errandModel = errandModel,
                viewModel = viewModel,
                jianChu = jianChu,
                zhiShen = zhiShen,
                isBright = isBright,
                inkTermIndex = inkTermIndex,
                selectedHour = currentHour,
                onSelectHour = onSelectHour,
                showsStars = starsShown,
                onToggleShowsStars = onToggleShowsStars,
                onOpenGloss = onOpenGloss,
                onTurnToDate = onTurnToDate,
                onOpenScheduleMemo = onOpenScheduleMemo,
                onOpenCompass = onOpenCompass,
                onCreateProfile = onCreateProfile,
            )
        } else {
            if (page.isLoading) {
                AlmanacLoadingBody(reduceMotion = reduceMotion)
            } else {
                val onRetry: () -> Unit = remember(selectedDate, viewModel) {
                    {
                        // Retry passes SeasonRuntime.now() as the target, so it turns toward the
                        // current moment rather than to pageDate.
                        turnTo(selectedDate, viewModel, pageEdge, gloss, SeasonRuntime.now())
                    }
                }
                AlmanacUnavailableBody(viewModel = viewModel, onRetry = onRetry)
            }
        }
    }
}

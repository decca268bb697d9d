/*
 * Lays out the scrolling body of the season tab: a scene block on top, then a deep-paper column
 * holding a heading, four carded sheets and a tail. The class takes sizes, insets, the
 * pull-stretch state and callbacks at construction, and its ColumnScope invoke operator places the
 * content into the caller's column. Tapping the last sheet logs a click and then asks the caller
 * to open the schedule memo in choose-date mode for today.
 */
package com.belnorel.app.feature.season

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.plainClickable
import com.belnorel.app.shared.TopPullStretchState

import java.time.Instant

internal class SeasonTabPageScrollContent(
  private val context: SeasonPageContext,
  private val width: Dp,
  private val sceneH: Dp,
  private val insets: SafeInsets,
  private val pullStretch: TopPullStretchState,
  private val isProfilePickerPresented: Boolean,
  private val onCreateProfile: () -> Unit,
  private val onToggleProfilePicker: () -> Unit,
  private val profileChip: @Composable (Boolean, () -> Unit, () -> Unit) -> Unit,
  private val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
  private val today: Instant,
) {
  @Composable
  operator fun ColumnScope.invoke() {
    // The lambda reads pullPx each time it is called, so the scene sees the current pull distance
    // rather than a snapshot. Keying remember on pullStretch keeps one lambda until the state
    // object changes.
    val pullPxProvider = remember(pullStretch) { { pullStretch.pullPx } }
    SeasonSceneBlock(
      context = context,
      width = width,
      sceneH = sceneH,
      safeTop = insets.top,
      pullPxProvider = pullPxProvider,
      isProfilePickerPresented = isProfilePickerPresented,
      onCreateProfile = onCreateProfile,
      onToggleProfilePicker = onToggleProfilePicker,
      profileChip = profileChip,
    )

    Column(
      modifier =
        Modifier
          .fillMaxWidth()
          .background(BiographyStyle.paperDeep)
          .padding(bottom = SeasonSceneLayout.CONTENT_BOTTOM),
    ) {
      // The width subtracts 48.dp to match the 24.dp horizontal padding on each side.
      SeasonHeading(
        context = context,
        width = width - 48.dp,
        modifier = Modifier.padding(horizontal = 24.dp).padding(top = 5.dp),
      )
      Column(
        modifier = Modifier.padding(horizontal = 14.dp).padding(top = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
      ) {
        SeasonSheet {
          DaysSheet(context)
        }
        SeasonSheet {
          PentadSheet(context)
        }
        SeasonSheet {
          AheadSheet(context, onCreateProfile)
        }
        // The click handler is remembered on the callback and today, so the same lambda is kept
        // unless one of them changes.
        SeasonSheet(
          modifier =
            Modifier.plainClickable(
              onClick =
                remember(onOpenScheduleMemo, today) {
                  { openScheduleMemo(onOpenScheduleMemo, today) }
                },
            ),
        ) {
          PickSheet(context)
        }
      }
      SeasonTail(modifier = Modifier.padding(horizontal = 24.dp))
    }
  }

  /**
   * The click is logged before the caller's callback runs.
   */
  private fun openScheduleMemo(onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit, day: Instant) {
    SeasonRuntime.clickSink("season_tab_open_schedule_memo_choose_date")
    onOpenScheduleMemo(ScheduleMemoEntryContext.chooseDate(day))
  }
}

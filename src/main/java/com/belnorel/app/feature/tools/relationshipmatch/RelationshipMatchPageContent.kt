/*
 * Renders the relationship match page as one vertically scrolling column: a scene block and a
 * paper section that both shift down with the pull gesture, then a closing tail. All data arrives
 * as Compose state holders supplied by the caller, and the composable reads them again on each
 * recomposition. Actions in the scene and paper either write back into those holders or call the
 * view model and the reload helper. Those calls change the book, phase and mode, which decide
 * which paper body appears on the next pass.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.tools.almanac.AlmanacPull
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Keeps no state of its own and only reads and writes the holders it is given, so the caller owns
 * them and sees every change the callbacks make. Because it is a composable () -> Unit, an
 * instance can be passed wherever composable content is expected.
 */
internal class RelationshipMatchPageContent(
  private val pull: AlmanacPull,
  private val scrollState: ScrollState,
  private val pageWidth: Float,
  private val sceneHeight: Float,
  private val density: Density,
  private val profile: HomeProfile,
  private val copy: TodayCopy,
  private val onOpenBiography: (HomeProfile) -> Unit,
  private val onCreateProfile: () -> Unit,
  private val scope: CoroutineScope,
  private val viewModel: RelationshipPairViewModel,
  private val session: AppSession,
  private val bookState: State<RelationshipPairBook?>,
  private val phaseState: State<RelationshipPairViewModel.Phase>,
  private val modeState: State<RelationshipPairViewModel.Mode>,
  private val partnerState: State<HomeProfile?>,
  private val focusState: MutableState<RelationshipPairFocus?>,
  private val candidatesState: State<List<HomeProfile>>,
  private val showsSwapSheetState: MutableState<Boolean>,
  private val forceDemoState: MutableState<Boolean>,
  private val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
  private val onOpenTodayReference: () -> Unit,
  private val lightStore: AppLightInteractionStore,
  private val store: RelationshipPairStore,
  private val lightRecordsState: State<List<AppLightInteractionRecord>>,
  private val showsWhyState: MutableState<Boolean>,
  private val openNotesState: MutableState<Set<String>>,
  private val glossState: MutableState<BiographyGloss?>,
  private val focusJobState: MutableState<Job?>,
  private val scrollTopTokenState: MutableIntState,
  private val lightFeedbackState: MutableState<AppLightFeedback?>,
  private val previewDemoState: MutableState<RelationshipPairBook?>,
) : @Composable () -> Unit {
  // nestedScroll is placed before verticalScroll, so the pull connection sits as a parent of the
  // scrollable column and receives its nested scroll events. The graphicsLayer lambda reads
  // pull.shown() at layer time, so the offset can follow the pull without rebuilding the scene and
  // paper. Reordering these modifiers would change which node sees the scroll deltas first.
  @Composable
  override fun invoke() {
    // 整页纵向滚动，并接入下拉的嵌套滚动
    Column(
      modifier = Modifier
        .fillMaxSize()
        .nestedScroll(pull.connection)
        .verticalScroll(scrollState),
    ) {
      // 场景与纸面随下拉一起下移
      Column(
        modifier = Modifier.graphicsLayer { translationY = pull.shown() },
      ) {
        // pullDp is a lambda, so SceneBlock reads the current pull offset in dp when it needs it;
        // 90px at density 3 gives 30dp. Both capability flags fall back to false while the book is
        // null. Retry always forces a reload and keeps the demo preference from forceDemoState.
        SceneBlock(
          pageWidth = pageWidth,
          sceneHeight = sceneHeight,
          pullDp = { pull.shown() / density.density },
          book = bookState.value,
          phase = phaseState.value,
          mode = modeState.value,
          profile = profile,
          partner = partnerState.value,
          copy = copy,
          focus = focusState.value,
          canSwitchPartner = bookState.value?.let { canSwitchPartner(modeState.value, candidatesState.value, it) } ?: false,
          canOpenBios = bookState.value?.let { canOpenBiographies(modeState.value, partnerState.value, it) } ?: false,
          onOpenBiography = onOpenBiography,
          onCreateProfile = onCreateProfile,
          onSwitchPartner = { showsSwapSheetState.value = true },
          onRetry = { reload(scope, viewModel, profile, session, force = true, preferDemo = forceDemoState.value) },
        )
        // 纸面本体
        Column(
          modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep)
            .padding(bottom = 56.dp),
        ) {
          // The book is read once per composition, so the paper and the tail top padding below
          // judge the same value.
          val book = bookState.value
          // With a book, the full paper is drawn. Without one, an empty mode in the loaded phase
          // shows EmptyBody, and the loading or idle phase shows a faint placeholder line. Any
          // other mode and phase pair draws nothing here and leaves only the tail below.
          if (book != null) {
            lightRecordsState.value // 快照读：记录变化时重组纸面
            // canSwitchPartner is recomputed here from the non-null book. The notes toggle flips
            // membership in a set: key "a" in {"a","b"} gives {"b"}, and an absent key is added.
            // actionDone is looked up by the RelationshipAction kind, the profile id and the
            // subject derived from the current partner and book. The handler objects are built
            // anew on each recomposition.
            PairPaper(
              env = PairPaperEnv(
                profile = profile, book = book, copy = copy,
                candidates = candidatesState.value,
                partner = partnerState.value,
                canSwitchPartner = canSwitchPartner(modeState.value, candidatesState.value, book),
                showsWhy = showsWhyState.value,
                openNotes = openNotesState.value,
                actionDone = lightStore.contains(
                  AppLightInteractionKind.RelationshipAction,
                  profile.id,
                  actionSubject(partnerState.value, book),
                ),
                onToggleWhy = { showsWhyState.value = !showsWhyState.value },
                onToggleNotes = { key ->
                  openNotesState.value =
                    if (openNotesState.value.contains(key)) openNotesState.value - key
                    else openNotesState.value + key
                },
                onShowGloss = { glossState.value = it },
                onShowInPicture = ShowInPictureHandler(scope, focusJobState, scrollTopTokenState, focusState),
                onOpenSwap = { showsSwapSheetState.value = true },
                onCreateProfile = onCreateProfile,
                onOpenScheduleMemo = onOpenScheduleMemo,
                onOpenTodayReference = onOpenTodayReference,
                onToggleActionDone = {
                  book.action?.let {
                    // This runs only when the book has an action. The book is the one captured in
                    // this composition, while the partner is read from partnerState at click time.
                    // That partner is the one used for the feedback.
                    toggleActionDone(lightStore, profile, copy, partnerState.value, lightFeedbackState, it, book)
                  }
                },
                onChoosePartner = ChoosePartnerHandler(viewModel, profile, candidatesState, forceDemoState, scope, session),
                onLeaveDemo = {
                  viewModel.leaveDemo()
                  forceDemoState.value = false
                  reload(scope, viewModel, profile, session, force = true)
                },
              ),
              width = pageWidth,
            )
          } else {
            // The preview lives in previewDemoState, so it survives recomposition within this
            // page, and the tail padding below reads the same holder. EmptyBody receives the
            // stored preview and reports a newly loaded one through onPreviewLoaded. Adding a
            // target switches the view model to the demo before reloading.
            if (modeState.value == RelationshipPairViewModel.Mode.Empty &&
              phaseState.value == RelationshipPairViewModel.Phase.Loaded
            ) {
              // 示例预览只存在本地状态里
              val preview = previewDemoState.value
              // onAddTarget reloads without force, while retry and leaving the demo force a reload.
              EmptyBody(
                profile, copy, pageWidth, preview, store,
                onPreviewLoaded = { previewDemoState.value = it },
                onCreateSelf = onCreateProfile,
                onAddTarget = {
                  viewModel.showDemo()
                  reload(scope, viewModel, profile, session)
                },
              )
            } else if (phaseState.value == RelationshipPairViewModel.Phase.Loading ||
              phaseState.value == RelationshipPairViewModel.Phase.Idle
            ) {
              // 静置/载入期：放一行淡字占位
              Text(
                "元气在铺这幅画",
                modifier = Modifier.padding(horizontal = 24.dp).padding(top = 18.dp),
                color = BiographyStyle.ink2,
                style = TodayType.serif(15f),
              )
            }
          }
          // 尾巴：空态且有示例预览时收紧底距
          Box(modifier = Modifier.padding(horizontal = 24.dp), contentAlignment = Alignment.TopStart) {
            // The top padding is 36dp, or 24dp when the empty state shows a demo preview.
            PairTail(
              copy = copy,
              topPadding = if (
                book == null &&
                modeState.value == RelationshipPairViewModel.Mode.Empty &&
                previewDemoState.value != null
              ) 36.dp - 12.dp else 36.dp,
            )
          }
        }
      }
    }
  }
}

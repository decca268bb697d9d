/*
 * Builds the scrolling column for the home arrangement page as a lambda on ColumnScope. It draws a
 * scene block sized by width and sceneH, then one paper chosen from the view model and page state,
 * then a one-line footnote. The paper is picked in a fixed order: the intake form first, then the
 * house view, then the not-connected or empty paper, and the loading skeleton otherwise. The pull
 * offset goes to the scene as a remembered lambda, so pullStretch.pullPx is read each time the
 * scene calls it rather than once here.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopPullStretchState
import kotlinx.coroutines.CoroutineScope

/**
 * 页面滚动列的内容：场景块 → 按状态选出的纸面（录入 / 房屋 / 未连接 / 空 / 加载中）→ 尾注。
 */
@Suppress("FunctionName")
internal fun HomeArrangementSceneContent(
    pullStretch: TopPullStretchState,
    viewModel: HomeArrangementViewModel,
    house: YangzhaiHouseResponse?,
    isPlanBusy: Boolean,
    state: HomePageState,
    width: Dp,
    sceneH: Dp,
    awaitingDeletion: State<Boolean>,
    pickIntakePhoto: () -> Unit,
    reading: HomeSceneLexicon.Reading?,
    lightStore: AppLightInteractionStore,
    pickReplacePhoto: () -> Unit,
    session: AppSession,
    scope: CoroutineScope,
    userSession: State<UserSession?>,
): @Composable ColumnScope.() -> Unit = {
    HomeSceneBlock(
        pull = remember(pullStretch) { { pullStretch.pullPx } },
        model = viewModel,
        selectedHouse = house,
        isBusyRecognition = isPlanBusy,
        isConnecting = state.isRetryingSession,
        isShowingAnonymousRecovery = awaitingDeletion.value,
        width = width,
        height = sceneH,
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep)
            .padding(bottom = 56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Intake comes before every other branch, so it shows even when a house is loaded or a
        // load is still running.
        if (viewModel.isPlanIntakePresented) {
            HomeIntakePaper(
                viewModel = viewModel,
                isPlanBusy = isPlanBusy,
                onPickIntakePhoto = pickIntakePhoto,
            )
        } else if (house != null && reading != null && !viewModel.isResolvingHouse) {
            // The house paper needs both house and reading to be non-null. It is held back while a
            // house is still resolving, and the skeleton shows in that case.
            HomeHousePaper(
                house = house,
                reading = reading,
                width = width,
                viewModel = viewModel,
                state = state,
                lightStore = lightStore,
                pickReplacePhoto = pickReplacePhoto,
            )
        } else if (!viewModel.isResolvingHouse && !viewModel.isLoading && !state.isRetryingSession &&
            (viewModel.hasStartedLoading || userSession.value == null)
        ) {
            // This branch is reached only when nothing is resolving, loading or retrying, and
            // either loading has started or there is no user session. Inside it, a non-null error
            // message picks the not-connected paper over the empty one.
            if (viewModel.loadErrorMessage != null) {
                // isDeleted is true only when deletion is awaited and the user session is already
                // null.
                HomeNotConnectedPaper(
                    message = viewModel.loadErrorMessage.orEmpty(),
                    isConnecting = state.isRetryingSession,
                    isDeleted = awaitingDeletion.value && userSession.value == null,
                    onRetry = remember(session, scope, viewModel) {
                        // Kept across recompositions and rebuilt only when session, scope or
                        // viewModel changes; state is not one of the keys.
                        RetryConnectionAction(state, session, scope, viewModel)
                    },
                )
            } else {
                // Reached when loading has finished with no error and no house, for example when
                // loadErrorMessage is null and house is null.
                HomeEmptyPaper(viewModel = viewModel)
            }
        } else {
            // This fallback also covers the case where a session exists but loading has not
            // started yet.
            HomeLoadingSkeleton(
                caption = when {
                    // The checks run in order, so retrying wins. If both isRetryingSession and
                    // isResolvingHouse are true, the connection caption is shown.
                    state.isRetryingSession -> "正在连上本机资料"
                    viewModel.isResolvingHouse -> "元气在铺九宫"
                    else -> "元气在找你的房子"
                },
            )
        }

        // 尾注压成一行，放不下时最多缩到 70%。
        MtText(
            text = "住宅环境只是把阳宅方位讲成人话，供照看家里时参考；安全、承重与水电优先于布置。",
            style = TodayType.serif(size = 11f),
            color = BiographyStyle.ink3.opacity(0.8),
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 36.dp),
            maxLines = 1,
            minScale = 0.7f,
        )
    }
}

/*
 * Builds the home-arrangement screen: one composable ties a HomeArrangementViewModel and the app
 * session to a remembered page state, scroll and pull stretch, then hands them all to
 * HomeArrangementPageContent for drawing. On first entry, effects install the plan image cache,
 * pass the session to the view model, and then either load or reconnect. Later effects reload when
 * the session changes, reset per-house UI state when the house changes, clear messages on a timer
 * and scroll to the top when the page stage changes. Two photo pickers share one pipeline: the
 * system picker, then normalizedPhoto on IO, then either the intake draft or a plan upload. The
 * remaining composables draw the scene block, its caption and the top bar from view model flags.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.content.Context
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.InkTopBarButtonStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopBarProfileSwitcherStyle
import com.belnorel.app.shared.pullStretchScene
import com.belnorel.app.shared.rememberAppKeyboardDismiss
import com.belnorel.app.shared.rememberTopPullStretch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 住宅环境页面

@Composable
fun HomeArrangementPage(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeArrangementViewModel = remember { HomeArrangementViewModel(HomeArrangementSection.overview) },
    store: AppLightInteractionStore = AppLightInteractionStore.shared,
) {
    val session = LocalAppSession.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Holds UI flags that outlive recompositions: the house-switch effect resets them, and
    // reconnectSession uses isRetryingSession as its guard.
    val state = remember { HomePageState() }
    val scroll = rememberScrollState()
    val pull = rememberTopPullStretch(scroll)
    val insets = LocalAppSafeInsets.current

    // 订阅会话状态
    val userSession by session.userSession.collectAsState()
    val awaiting by session.isAwaitingContinuationAfterAccountDeletion.collectAsState()
    val profiles by session.profiles.collectAsState()

    // 离开页面时释放 ViewModel 持有的加载任务
    DisposableEffect(viewModel) {
        // Leaving the page cancels the view model's scope, so no loads continue after the page is
        // gone.
        HomeArrangementDisposer(viewModel)
    }

    val selectedHouse = viewModel.selectedHouse
    // Counts as busy during both the upload and the polling of a recognition task; the scene phase
    // and the stage key both read it.
    val isBusyRecognition = viewModel.isUploadingPlan || viewModel.isPollingRecognition
    val reference = viewModel.reference
    val currentPlan = viewModel.currentPlan
    // Recomputed only when the house, reference or plan changes; it stays null while no house is
    // selected.
    val reading = remember(selectedHouse, reference, currentPlan) {
        if (selectedHouse != null) {
            HomeSceneLexicon.reading(selectedHouse, viewModel.reference, viewModel.currentPlan)
        } else {
            null
        }
    }

    // MARK: - Lifecycle

    LaunchedEffect(Unit) {
        // The cache is installed before any load, so plan images fetched by the first load can use
        // it.
        YangzhaiPlanImageCache.install(context)
        // The session is handed over before load or reconnect, so the first request uses whatever
        // session already exists.
        viewModel.updateSession(session.userSession.value)
        // With no session and no pending account-deletion continuation, the page reconnects
        // quietly; reconnectSession then loads by itself, so load is not called here too.
        if (session.userSession.value == null && !session.isAwaitingContinuationAfterAccountDeletion.value) {
            // 首次进入时未连上会话则自行重连
            reconnectSession(state, session, viewModel, anonymous = true)
        } else {
            viewModel.load()
        }
    }

    // Seeded with the current session, so this effect's first run sees no change and does not
    // repeat the initial load that the Unit effect starts.
    var lastUserSession by remember { mutableStateOf(userSession) }
    LaunchedEffect(userSession) {
        if (userSession != lastUserSession) {
            lastUserSession = userSession
            viewModel.updateSession(userSession)
            // The forced load runs only after updateSession, so the reload uses the new session.
            viewModel.load(true)
        }
    }

    // Seeded with the current id, so the first composition does not reset state; only a later
    // house switch does.
    var lastHouseId by remember { mutableStateOf(viewModel.selectedHouseId) }
    LaunchedEffect(viewModel.selectedHouseId) {
        if (viewModel.selectedHouseId != lastHouseId) {
            lastHouseId = viewModel.selectedHouseId
            // Palace selection, expanded finding, the room list and the switcher sheet all belong
            // to the previous house, so they are cleared together.
            state.selectedPalace = null
            state.expandedFindingID = null
            state.showsAllRooms = false
            state.isHouseSwitcherPresented = false
        }
    }

    // MARK: - 自动消失系统消息

    val message = viewModel.message
    // Keyed on the message, so a newer message cancels the pending wait and starts its own 2.3 s
    // timer.
    LaunchedEffect(message) {
        if (message == null) return@LaunchedEffect
        delay(2300)
        // Clears only if the same message is still shown, so a message that replaced it during the
        // delay survives.
        if (viewModel.message == message) viewModel.clearMessage()
    }

    // MARK: - 阶段变化时回到顶部

    // 录入、识别、所选房子、解析或户型版本任一变化即视为换了阶段
    val pageStageKey = "${viewModel.isPlanIntakePresented}|$isBusyRecognition|${selectedHouse?.id ?: ""}|${viewModel.isResolvingHouse}|${viewModel.currentPlan?.planVersion ?: 0}"
    var lastStageKey by remember { mutableStateOf(pageStageKey) }
    // The key joins five values, for example "false|true|42|false|3"; a change in any part (a new
    // plan version, say) scrolls to the top, while the seeded first value does not.
    LaunchedEffect(pageStageKey) {
        if (pageStageKey != lastStageKey) {
            lastStageKey = pageStageKey
            scroll.scrollTo(0)
        }
    }

    // MARK: - 相册选图

    val dismissKeyboard = rememberAppKeyboardDismiss()

    // The intake picker feeds the draft; the keyboard is dismissed only after normalization
    // succeeds, so a failed or cancelled pick leaves it open.
    val pickIntakePhoto = rememberHomePhotoPicker { uri ->
        handlePickedPhoto(
            scope, viewModel, context, uri,
            failureMessage = "这张图片暂时无法读取，请重新选择 JPG、PNG 或系统照片",
        ) { bytes ->
            // 拿到图片后才收起键盘
            dismissKeyboard()
            viewModel.setIntakeImage(bytes)
        }
    }
    val pickPlanPhoto = rememberHomePhotoPicker { uri ->
        handlePickedPhoto(
            scope, viewModel, context, uri,
            failureMessage = "这张图片暂时无法读取，请重新选择",
        ) { bytes ->
            // 换图时沿用当前户型的指北角
            val prevNorth = viewModel.currentPlan?.grid?.northDegrees
            viewModel.uploadPlan(bytes, userNorthDegrees = prevNorth)
        }
    }

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {

    val content = HomeArrangementPageContent(
        insets = insets,
        house = selectedHouse,
        scroll = scroll,
        pullStretch = pull,
        state = state,
        viewModel = viewModel,
        onDismiss = onDismiss,
        message = message,
        isPlanBusy = isBusyRecognition,
        awaitingDeletion = session.isAwaitingContinuationAfterAccountDeletion.collectAsState(),
        pickIntakePhoto = pickIntakePhoto,
        reading = reading,
        lightStore = store,
        pickReplacePhoto = pickPlanPhoto,
        session = session,
        scope = scope,
        userSession = session.userSession.collectAsState(),
        allProfiles = session.profiles.collectAsState(),
    )
    // Calls the content's invoke with the content as receiver, so it draws inside this
    // BoxWithConstraints.
    with(content) { invoke() }
    } // end BoxWithConstraints
}

// MARK: - 辅助

// 长边不超过该像素数时直接上传原字节，超过则下采样后重编码
private const val PHOTO_MAX_PIXEL = 1280

/**
 * 相册图 → 可上传字节：按长边以 2 的幂下采样解码；
 * 大图重编码为 JPEG 85，小图直接读原字节跳过重编码。
 */
private fun normalizedPhoto(context: Context, uri: Uri): ByteArray? {
    // A decode failure or a null stream yields null, and the caller turns that into its failure
    // message.
    return try {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val source = android.graphics.ImageDecoder.createSource(context.contentResolver, uri)
            android.graphics.ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                val longest = maxOf(info.size.width, info.size.height)
                // Asks for a software-backed bitmap, like the one BitmapFactory returns on the
                // older path, so both paths feed the same size check and compress step.
                decoder.allocator = android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE
                if (longest > PHOTO_MAX_PIXEL) {
                    // 取 2 的幂作为采样倍数
                    var sample = 1
                    // Doubles while half the current sample still reaches the limit: a 5000 px
                    // edge stops at 2 (5000/4 = 1250 < 1280), giving about 2500 px; a 2000 px edge
                    // stays at 1 and decodes at full size.
                    while (longest / (sample * 2) >= PHOTO_MAX_PIXEL) sample *= 2
                    decoder.setTargetSampleSize(sample)
                }
            }
        } else {
            // API 28 以下：先解 bounds 算采样，再全解
            val boundsOpts = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This first pass fills only outWidth and outHeight and allocates no pixels; the
            // stream is opened again below for the real decode.
            context.contentResolver.openInputStream(uri)?.use {
                android.graphics.BitmapFactory.decodeStream(it, null, boundsOpts)
            }
            val longest = maxOf(boundsOpts.outWidth, boundsOpts.outHeight)
            var sample = 1
            // The same power-of-two loop as the ImageDecoder path, applied here through
            // inSampleSize.
            while (longest / (sample * 2) >= PHOTO_MAX_PIXEL) sample *= 2
            context.contentResolver.openInputStream(uri)?.use {
                android.graphics.BitmapFactory.decodeStream(
                    it, null,
                    android.graphics.BitmapFactory.Options().apply { inSampleSize = sample },
                )
            }
        }
    } catch (cancelled: Throwable) {
        // 协程取消须继续抛出
        if (cancelled is kotlinx.coroutines.CancellationException) throw cancelled
        // Any other Throwable, including decode errors and out-of-memory errors, becomes null
        // instead of propagating.
        null
    }?.let { bitmap ->
        try {
            // 原始即小图 → 原字节直传，跳过重编码
            if (maxOf(bitmap.width, bitmap.height) <= PHOTO_MAX_PIXEL) {
                // When the decoded bitmap is already within 1280 px, the original bytes are
                // re-read from the uri, so the file's own format and quality are kept; a null
                // stream yields null.
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            } else {
                val out = java.io.ByteArrayOutputStream()
                // Larger results, such as the 2500 px image from the 5000 px example, are
                // re-encoded as JPEG at quality 85, so a sampled image is still larger than 1280
                // px when it is uploaded.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out)
                out.toByteArray()
            }
        } finally {
            // Runs on both branches, so the decoded bitmap is freed whether bytes came from the
            // uri or from compress.
            bitmap.recycle()
        }
    }
}

private suspend fun reconnectSession(
    state: HomePageState,
    session: AppSession,
    viewModel: HomeArrangementViewModel,
    anonymous: Boolean,
) {
    // The flag keeps two retries from overlapping; a second call while one is in flight returns
    // without doing anything.
    if (state.isRetryingSession) return
    state.isRetryingSession = true
    if (session.isAwaitingContinuationAfterAccountDeletion.value) {
        // A pending account-deletion continuation takes priority over creating a new anonymous
        // session.
        session.continueAfterAccountDeletion(true)
    } else {
        session.retryAnonymousSession(true)
    }
    // Cleared before the view model is updated, so a retry started by a later load failure is not
    // blocked.
    state.isRetryingSession = false
    viewModel.updateSession(session.userSession.value)
    viewModel.load()
    // Only a user-started retry (anonymous = false) reports a failure; the silent first-entry
    // attempt shows no message.
    if (session.userSession.value == null && !anonymous) {
        viewModel.showPlanMessage("还是没连上，请检查网络后再试")
    }
}

/**
 * Entry point for a manual retry: with no session it reconnects in the given scope; with a session
 * it only forces a reload.
 */
internal fun retryConnection(
    state: HomePageState,
    session: AppSession,
    scope: CoroutineScope,
    viewModel: HomeArrangementViewModel,
) {
    // Checked here as well so that no coroutine is launched while a retry is already running.
    if (state.isRetryingSession) return
    if (session.userSession.value == null) {
        scope.launch { reconnectSession(state, session, viewModel, anonymous = false) }
    } else {
        viewModel.load(true)
    }
}

/** 相册单图拾取通用管线：后台归一化字节 → 交 onNormalized；失败写一句提示 */
private fun handlePickedPhoto(
    scope: CoroutineScope,
    viewModel: HomeArrangementViewModel,
    context: Context,
    uri: Uri?,
    failureMessage: String,
    onNormalized: (ByteArray) -> Unit,
) {
    if (uri == null) return // 用户取消选择
    scope.launch {
        // Decoding and reading happen on the IO dispatcher; onNormalized and the failure message
        // run back in the page's scope.
        val bytes = withContext(Dispatchers.IO) { normalizedPhoto(context, uri) }
        if (bytes == null) {
            viewModel.showPlanMessage(failureMessage)
            return@launch
        }
        onNormalized(bytes)
    }
}

// MARK: - 单张相册图选择器（暂存区拾取 / 房图换图共用）

/**
 * Android Photo Picker（PickVisualMedia）：系统级单选、无需 READ_MEDIA_IMAGES 权限。
 * 回调 Uri?：null = 用户取消。
 */
@Composable
private fun rememberHomePhotoPicker(
    onPicked: (Uri?) -> Unit,
): () -> Unit {
    // 无 ActivityResultRegistryOwner 宿主（如预览）：返回空操作 lambda 避免 rememberLauncherForActivityResult 崩溃
    if (LocalActivityResultRegistryOwner.current == null) {
        // Without a registry owner the picker launcher cannot be created, so callers receive a
        // lambda that does nothing.
        return remember { {} }
    }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = onPicked,
    )
    // Keyed on the launcher, so callers keep a stable lambda while the launcher is unchanged; each
    // launch requests images only.
    return remember(launcher) {
        {
            launcher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly,
                ),
            )
        }
    }
}

// MARK: - 紧凑主场景高度：屏高的 30%，限定在 230dp 与 280dp 之间

fun homeCompactSceneHeight(screenHeight: Dp): Dp {
    // 30% of the screen height, clamped to 230–280 dp: 600 dp gives 230, 900 dp gives 270 and 1000
    // dp gives 280.
    val bounded = maxOf(screenHeight.value * 0.3f, 230f)
    return kotlin.math.min(bounded, 280f).dp
}

@Composable
internal fun HomeSceneBlock(
    pull: () -> Float,
    model: HomeArrangementViewModel,
    selectedHouse: YangzhaiHouseResponse?,
    isBusyRecognition: Boolean,
    isConnecting: Boolean,
    isShowingAnonymousRecovery: Boolean,
    width: Dp,
    height: Dp,
) {
    // 识别进行中时优先显示建造态
    val phase = when {
        // Task progress is a percentage: 50 gives 0.5, while 5 or a missing task (treated as 10)
        // give the 0.12 floor.
        isBusyRecognition -> HomeSceneState.Building(
            // 上传阶段固定 8%；识别中按任务进度，最低 12%
            if (model.isUploadingPlan) 0.08 else maxOf(0.12, (model.recognitionTask?.progress ?: 10) / 100.0),
            // 暂存态取新户型，上传态沿用本户格局
            if (model.isPlanIntakePresented) model.intakeDraft.residenceType
            else (selectedHouse?.residenceType ?: HomeResidenceType.apartment),
        )
        // An intake draft with no recognition running shows an early building stage at 4%.
        model.isPlanIntakePresented -> HomeSceneState.Building(0.04, model.intakeDraft.residenceType)
        selectedHouse == null -> HomeSceneState.Empty
        else -> HomeSceneState.House
    }

    // 下拉拉伸只作用于场景，底注固定在底部
    Box(Modifier.width(width).height(height)) {
        // Only this inner box receives pullStretchScene, so the canvas and its fade stretch while
        // the caption in the outer box stays put.
        Box(
            Modifier
                .width(width)
                .height(height)
                .pullStretchScene(height, pull),
        ) {
            HomeSceneCanvas(
                phase,
                selectedHouse?.residenceType ?: HomeResidenceType.apartment,
                selectedHouse?.totalFloors,
                selectedHouse?.floorNumber,
                width,
                height,
            )
            // 底部渐变遮罩，让场景下缘融入纸色背景
            Box(
                Modifier
                    .width(width)
                    .height(height)
                    .background(
                        Brush.verticalGradient(
                            0.58f to Color.Transparent,
                            0.78f to opacity(BiographyStyle.paperDeep, 0.55),
                            1.0f to BiographyStyle.paperDeep,
                        ),
                    ),
            )
        }
        // Drawn after the stretched box, so it sits above the scene, aligned to the bottom start.
        HomeSceneCaption(
            model, selectedHouse, isBusyRecognition, isConnecting, isShowingAnonymousRecovery,
            Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 24.dp)
                .padding(bottom = 14.dp),
        )
    }
}

/** 主场景底注：左侧标题与说明，右侧坐向与宅卦；文字带纸色光晕 */
@Composable
private fun HomeSceneCaption(
    model: HomeArrangementViewModel,
    selectedHouse: YangzhaiHouseResponse?,
    isBusyRecognition: Boolean,
    isConnecting: Boolean,
    isShowingAnonymousRecovery: Boolean,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // A 6 dp blur with no offset, converted to pixels for the current density, gives the text a
    // halo in the paper colour.
    val shadow = Shadow(opacity(BiographyStyle.paperDeep, 0.85), Offset.Zero, with(density) { 6.dp.toPx() })
    val ink = BiographyStyle.ink

    fun halo(style: TextStyle): TextStyle = style.copy(shadow = shadow)

    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val caption = halo(TodayType.serif(13f))
            val title = halo(TodayType.serif(26f, true))
            // Branches are checked in order: intake first, then a selected house, then the quiet
            // or loading welcome text, and finally the connection states.
            when {
                model.isPlanIntakePresented -> {
                    MtText("安一座新宅", title, ink)
                    MtText(if (isBusyRecognition) "元气在认房间" else "选图 · 指北", caption, opacity(ink, 0.9))
                }
                selectedHouse != null -> {
                    MtText(selectedHouse.name, title, ink, maxLines = 1, minScale = 0.7f)
                    MtText(homeHouseMetaLine(selectedHouse), caption, opacity(ink, 0.9))
                }
                // The welcome text appears only when not connecting and either no load error
                // exists or a load is still running; otherwise the caption falls through to the
                // connection wording.
                !isConnecting && (model.loadErrorMessage == null || model.isLoading) -> {
                    MtText("看懂你家的方位", title, ink)
                    MtText(
                        if (model.isLoading) "元气在找你的房子" else "不用懂风水，元气讲成人话",
                        caption,
                        opacity(ink, 0.9),
                    )
                }
                else -> {
                    MtText("住宅环境", title, ink)
                    MtText(
                        when {
                            isConnecting -> "正在连上本机资料"
                            isShowingAnonymousRecovery -> "先建立新的本机资料"
                            else -> "本机资料暂未连上"
                        },
                        caption,
                        opacity(ink, 0.9),
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // 右侧：坐向与宅卦
        if (!model.isPlanIntakePresented && selectedHouse != null) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val facing = HomeSceneLexicon.sittingFacingLabel(selectedHouse, model.reference, model.currentPlan)
                MtText(
                    facing ?: "朝向待定",
                    halo(TodayType.serif(18f, true)),
                    ink,
                    letterSpacing = 2f,
                )
                HomeSceneLexicon.houseTrigram(selectedHouse, model.reference, model.currentPlan)?.let {
                    MtText(it, halo(TodayType.serif(13f)), opacity(ink, 0.9))
                }
            }
        } else if (model.isPlanIntakePresented && isBusyRecognition) {
            // During intake recognition the right side shows the raw task percentage, 0 when there
            // is no task yet.
            MtText(
                "${model.recognitionTask?.progress ?: 0}%",
                halo(HomeArrangementTypography.numeric(18f, FontWeight.Bold)),
                ink,
            )
        }
    }
}

// MARK: - 顶栏：返回键 + 标题 + 换一座房子 / 安一座新宅
@Composable
internal fun HomeTopBar(
    model: HomeArrangementViewModel,
    house: YangzhaiHouseResponse?,
    contentAlpha: Float,
    modifier: Modifier,
    onSwitchHouse: () -> Unit,
    onBack: () -> Unit,
) {
    // 标题渐显过半后按纸面样式绘制按钮
    val onPaper = contentAlpha > 0.5f
    Row(
        modifier
            .fillMaxWidth()
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // During intake the back button cancels intake instead of leaving the page, and while an
        // upload is running it does nothing.
        InkTopBarBackButton({
            Analytics.click("top_bar_cancel_plan_intake")
            if (model.isPlanIntakePresented) {
                if (!model.isUploadingPlan) model.cancelPlanIntake()
            } else {
                onBack()
            }
        }, prefersLightAppearance = onPaper,
            contentDescription = if (model.isPlanIntakePresented) "返回住宅环境" else "返回")
        // 随 contentAlpha 渐显的标题
        MtText(
            "住宅环境",
            TodayType.serif(17f, true),
            BiographyStyle.ink,
            Modifier.alpha(contentAlpha),
        )
        Spacer(Modifier.weight(1f))
        // Intake hides both capsule buttons; outside intake the page shows either the house
        // switcher or, with no house, the create button.
        if (!model.isPlanIntakePresented) {
            if (house != null) {
                InkTopBarCapsuleButton(
                    "换一座房子",
                    {
                        Analytics.click("top_bar_is_house_switcher_presented")
                        onSwitchHouse()
                    },
                    prefersLightAppearance = onPaper,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(InkTopBarButtonStyle.capsuleContentSpacing)) {
                        Text(TopBarProfileSwitcherStyle.compactName(house.name), softWrap = false, maxLines = 1)
                        HomeSymbolIcon(
                            HomeSymbol.ChevronDown,
                            9.dp,
                            InkTopBarButtonStyle.foreground(onPaper),
                            weight = HomeSymbolWeight.Semibold,
                        )
                    }
                }
            } else {
                // The create button is shown only when remote writes are allowed and no load is
                // running.
                if (model.canWriteRemote && !model.isLoading) {
                    InkTopBarCapsuleButton(
                        "安一座新宅",
                        {
                            Analytics.click("top_bar_begin_create")
                            model.beginCreate()
                        },
                        prefersLightAppearance = onPaper,
                    ) {
                        Text("+")
                    }
                }
            }
        }
    }
}

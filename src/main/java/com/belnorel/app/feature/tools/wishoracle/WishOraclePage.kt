package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.R
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlin.random.Random
import kotlinx.coroutines.flow.drop

private val choiceExamples = listOf(
    ChoiceExample("晚饭怎么解决", "点外卖", "自己做"),
    ChoiceExample("周末要不要出门", "出门", "在家"),
    ChoiceExample("这个邀约要不要接", "接", "不接"),
    ChoiceExample("现在做还是明天做", "现在做", "明天做"),
)

private val diagramTerms = setOf("本卦", "变卦", "动爻", "上卦", "下卦")

@Composable
fun WishOraclePage(
    profile: HomeProfile,
    accent: Color,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onBack: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onOpenHistory: () -> Unit = {},
    userSession: () -> UserSession = WishOracleDefaults.userSession(),
    interactionStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    catalog: WishOracleResourceCatalog = WishOracleResourceCatalog.shared(LocalContext.current),
    dailyStore: WishOracleDailyStore = remember(catalog) { WishOracleDailyStore(catalog = catalog) },
    dayBookStore: TodayReferenceDayBookStore = TodayReferenceDayBookStore.shared,
    now: () -> Instant = { Instant.now() },
    random: Random = Random.Default,
    sceneContent: @Composable (WishOracleSceneArgs) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val reduceMotion = rememberReduceMotion()
    // Only a change of profile, daily store or interaction store builds a new state. Catalog, now
    // and random are read once at creation.
    val state = remember(profile.id, dailyStore, interactionStore) {
        WishOracleState(
            profile = profile,
            dailyStore = dailyStore,
            interactionStore = interactionStore,
            catalog = catalog,
            scope = scope,
            now = now,
            random = random,
        )
    }.also {
        // Runs on every recomposition so the state always sees the current reduce-motion flag and
        // focus manager.
        it.reduceMotion = reduceMotion
        it.clearFocus = { focusManager.clearFocus() }
    }
    remember { WishOracleSymbols.ensureRegistered() }
    // Keyed on profile.id so a new profile starts with no book until its own is loaded.
    var book by remember(profile.id) { mutableStateOf<TodayDayBook?>(null) }
    var pageWidthDp by remember { mutableStateOf(0f) }

    val listState = androidx.compose.foundation.rememberScrollState()
    val topPull = rememberTopPullStretch(scrollState = listState)

    LaunchedEffect(state) { state.synchronizeDailyState() }
    DisposableEffect(state) { onDispose { } }
    // Use the cached day book first; only fetch when none is cached and the profile has a birth time.
    LaunchedEffect(profile.id) {
        book = dayBookStore.cached(profile)
        if (book != null || profile.apiBirthTime.isNullOrEmpty()) return@LaunchedEffect
        // Any failure leaves book null, and the scene is then not drawn.
        book = runCatching { dayBookStore.ensure(profile, session = userSession()) }.getOrNull()
    }
    LaunchedEffect(listState) {
        // drop(1) skips the value present at collection start, so onScroll only receives real
        // scroll changes.
        snapshotFlow { listState.value }.drop(1).collect { state.onScroll(it) }
    }

    // Captured once while this page stays composed, so the scene model is not rebuilt on each
    // recomposition.
    val time = remember { now() }
    val sceneModel = remember(book, time) { WishOracleSceneModel.make(book, time) }
    val records by interactionStore.records.collectAsState()
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        val dayBook = book
        // The scene appears only once a day book exists. TopBar is declared after it so it draws
        // on top.
        if (dayBook != null) {
            SceneBlock(
                state = state,
                model = sceneModel,
                book = dayBook,
                pageWidthDp = maxWidth.value,
                pageHeightDp = maxHeight.value,
                topClear = 0f,
                now = time,
                sceneContent = sceneContent,
            ) {
                state.onPaperTap()
            }
        }

        TopBar(
            profile = profile,
            scrollValue = 0f,
            topClear = 0f,
            compact = compact,
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            onOpenHistory = onOpenHistory,
        )
    }

    AppLightCompletion(state.lightFeedback, { state.lightFeedback = it }, BiographyStyle.vermilion)
}

@Composable
private fun TopBar(
    profile: HomeProfile,
    scrollValue: Float,
    topClear: Float,
    compact: Boolean,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    val height = if (compact) BiographyStyle.compactTopBarHeight else BiographyStyle.topBarHeight
    Box(modifier = Modifier.fillMaxWidth().padding(top = topClear.dp).height(height)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BiographyStyle.paper().copy(alpha = clamp((scrollValue - 40f) / 80f, 0f, 1f) * 0.94f)),
        )
        HorizontalDivider(modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart), color = BiographyStyle.ink.copy(alpha = 0.08f))
        BiographyTopBar(
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            onOpenHistory = onOpenHistory,
            onOpenCalendar = onOpenHistory,
            modifier = Modifier.fillMaxSize(),
            title = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The marquee scrolls a title too wide for the bar indefinitely, so it clips
                    // instead of using an ellipsis.
                    Text(
                        stringResource(R.string.wish_oracle_title),
                        modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE),
                        color = BiographyStyle.ink,
                        fontFamily = BiographyStyle.display(600),
                        fontSize = 17.sp,
                        letterSpacing = 0.sp,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Clip,
                    )
                    Text(
                        profileOutlookHelperText(profile),
                        color = BiographyStyle.ink3,
                        fontFamily = BiographyStyle.zhBody(500),
                        fontSize = 9.sp,
                        letterSpacing = 0.sp,
                        lineHeight = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
        )
    }
}

@Composable
private fun profileOutlookHelperText(profile: HomeProfile): String =
    listOfNotNull(
        profile.backdrop.sanitizedScalar("公历日期"),
        controlValue(profile.tone, "时间段").sanitizedScalar(null),
        profile.ti64Guaxiang?.trim()?.takeIf { isReadableOutlookValue(it) && it != "未载入" },
    ).joinToString(" · ")

private fun String.sanitizedScalar(bareLabel: String?): String {
    // Splits on the full-width colon first and falls back to the ASCII one; with neither, the
    // whole trimmed string is kept. "公历日期：X" gives "X". Rejected values become "", not null.
    val rawValue = substringAfter("：", substringAfter(":", this)).trim()
    return rawValue.takeIf { value ->
        value.isNotEmpty() && value != bareLabel && value != "档案" && value != "多维档案" && isReadableOutlookValue(value)
    }.orEmpty()
}

/**
 * Returns the text after the label on the first line that starts with it and has a non-empty
 * value. "时间段: X" gives "X". If no line has a value but the label occurs anywhere, the label
 * itself is returned; otherwise "".
 */
private fun controlValue(source: String, label: String): String =
    source
        .lineSequence()
        .mapNotNull { rawLine ->
            val line = rawLine.trim()
            if (!line.startsWith(label)) return@mapNotNull null
            line.substring(label.length)
                .removePrefix("：")
                .removePrefix(":")
                .trim()
        }
        .firstOrNull { it.isNotEmpty() }
        ?: label.takeIf { source.contains(label) }.orEmpty()

/**
 * Rejects any value containing a brace, "(new)" or "context".
 */
private fun isReadableOutlookValue(value: String): Boolean =
    !value.contains('{') &&
        !value.contains('}') &&
        !value.contains("(new)") &&
        !value.contains("context")

private fun clamp(value: Float, lower: Float, upper: Float): Float = value.coerceIn(lower, upper)

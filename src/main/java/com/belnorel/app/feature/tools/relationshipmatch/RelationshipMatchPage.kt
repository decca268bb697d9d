package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.easeOut
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.shared.AppLightInteractionStore

private const val DemoHotOutset = 12

// Transparent over the upper part of the scene, fading into the deep paper colour at the bottom.
private val SceneBottomFade = Brush.verticalGradient(
    0.0f to Color.Transparent,
    0.58f to Color.Transparent,
    0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
    1.0f to BiographyStyle.paperDeep
)

/**
 * Full-screen pairing page for one profile. Data comes from the view model's flows, and the scene
 * lays itself out from the screen size given by BoxWithConstraints.
 */
@Composable
fun RelationshipMatchPage(
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onOpen: () -> Unit = {},
    onPick: (HomeProfile) -> Unit = {},
    onBack: () -> Unit = {},
    onMemo: (ScheduleMemoEntryContext) -> Unit = {},
    model: RelationshipPairViewModel = remember { RelationshipPairViewModel() },
    store: RelationshipPairStore = RelationshipPairStore.shared
) {
    val session = LocalAppSession.current
    val likeStore = AppLightInteractionStore.shared
    val scope = rememberCoroutineScope()
    val book by model.book.collectAsState()
    val phase by model.phase.collectAsState()
    val mode by model.mode.collectAsState()
    val partner by model.partner.collectAsState()
    val candidates by model.candidates.collectAsState()
    val relationId by model.relationId.collectAsState()
    val profiles by session.profiles.collectAsState()
    val likes by likeStore.records.collectAsState()
    var dragOffset by remember { mutableStateOf(0f) }
    var showHint by remember { mutableStateOf(false) }
    var usedHints by remember { mutableStateOf(setOf<String>()) }
    var clarifyAnswer by remember { mutableStateOf<String?>(null) }
    var gloss by remember { mutableStateOf<BiographyGloss?>(null) }
    var forceDemo by remember { mutableStateOf(false) }
    var updateTick by remember { mutableStateOf<String?>(null) }
    var demoPlaying by remember { mutableStateOf(false) }
    var focus by remember { mutableStateOf<RelationshipPairFocus?>(null) }
    var glossError by remember { mutableStateOf<String?>(null) }
    var confirmTick by remember { mutableIntStateOf(0) }
    val scrollState = rememberScrollState()
    // Rebuilt only when book changes, and built from null while book is absent.
    val displayCopy = remember(book) { TodayCopy(book?.copy) }
    // Any change to the profile id, the session's profile id list or forceDemo gives a new key,
    // which restarts the load effect below.
    val loadKey = RelationshipMatchLogic.loadKey(profile.id, profiles.map { it.id }, forceDemo)
    // Runs once per entry. A pending demo transfer is consumed here, and setting forceDemo then
    // changes loadKey and triggers a reload in demo mode.
    LaunchedEffect(Unit) {
        if (RelationshipMatchDemoTransfer.consume()) {
            forceDemo = true
        }
    }
    LaunchedEffect(loadKey) {
        // Reads session.profiles.value when the effect runs rather than the collected snapshot.
        // The partner is resolved before load is called within the same effect.
        model.resolvePartner(
            profile = profile,
            profiles = session.profiles.value
        )
        model.load(
            profile = profile,
            userSession = session.userSession.value,
            forceDemo = forceDemo
        )
    }
    // The first composition keeps the current scroll position; later mode changes scroll back to the top.
    var firstMode by remember { mutableStateOf(true) }
    LaunchedEffect(mode) {
        if (firstMode) {
            firstMode = false
        } else {
            scrollState.animateScrollTo(0, tween(250, easing = easeOut))
        }
    }
    // Skips the first run so that opening the page does not scroll. Each confirm callback from
    // SceneBlock after that scrolls to the top over 350 ms.
    var firstToken by remember { mutableStateOf(true) }
    LaunchedEffect(confirmTick) {
        if (firstToken) {
            firstToken = false
        } else {
            scrollState.animateScrollTo(0, tween(350, easing = easeOut))
        }
    }
    // Any scroll movement closes an open gloss. snapshotFlow also emits the current position once
    // when collection starts.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }
            .collect {
                if (gloss != null) {
                    gloss = null
                }
            }
    }
    val safe = LocalAppSafeInsets.current
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            PairTopBar(profile, maxWidth, maxHeight, onDismiss, onOpen)
            SceneBlock(
                maxWidth,
                maxHeight,
                onDismiss,
                book,
                phase,
                mode,
                profile,
                partner,
                displayCopy,
                focus,
                forceDemo,
                demoPlaying,
                { focus = it },
                onOpen,
                onBack,
                { confirmTick++ }
            )
        }
    }
}

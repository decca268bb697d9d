/*
 * Derives the family from the session's profiles: non-preview members, one anchor and the others.
 * It keeps one `FamilyArchiveBoard` and reloads it whenever the anchor, the member ids or the
 * identity change. Local UI state (expanded lists, gloss, pairs pulse and position, scroll) goes
 * into a `FamilyArchiveCtx` that is rebuilt on every recomposition, with the caller's navigation
 * callbacks. The body is composed inside `ProvideFamilyInkArt`, and the family scene is drawn with
 * `FamilyInkPainterArt`.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.ProvideFamilyInkArt
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.shared.rememberTopPullStretch
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import java.time.LocalDateTime

/**
 * The family archive page: builds a [FamilyArchiveBoard] for the signed-in family, loads it, and
 * composes [FamilyArchiveBody] with the [FamilyArchiveEnv] callbacks.
 */
@Composable
fun FamilyArchiveView(
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    onCreateProfileForRelationship: () -> Unit,
    onCreateProfileWithName: (String) -> Unit,
    onOpenProfileArchive: (HomeProfile) -> Unit,
    onOpenRelationship: () -> Unit,
    onOpenNaming: (String?) -> Unit,
    relationshipFocusRequestID: Int,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenTodayReference: (HomeProfile) -> Unit,
) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedProfileId by session.selectedProfileId.collectAsState()
    val userSession by session.userSession.collectAsState()
    // The board is kept for the life of this composition, so loads refresh it in place rather than
    // replacing it.
    val board = remember { FamilyArchiveBoard() }
    // Symbol registration runs once, when this view first enters composition.
    remember { FamilyArchiveSymbols.ensureRegistered() }
    // Preview profiles are not family members. The earliest "me" profile anchors the family,
    // otherwise the selected member, otherwise the first.
    val members = profiles.filterNot { it.isPreview }
    // For example, with two "me" profiles the earliest one wins. With none, the selected member
    // anchors, or else the first member, or null when there are no members.
    val anchor = HomeProfile.earliest(members.filter { it.role == ProfileRole.me.rawValue })
        ?: members.firstOrNull { it.id == selectedProfileId }
        ?: members.firstOrNull()
    val others = members.filterNot { it.id == anchor?.id }
    // The anchor plus at most five others are painted, so at most 6 figures. With no anchor
    // nothing is painted.
    val painted = anchor?.let { listOf(it) + others.take(5) }.orEmpty()
    var expandedLists by remember { mutableStateOf(emptySet<String>()) }
    val gloss = remember { mutableStateOf<BiographyGloss?>(null) }
    var pairsPulse by remember { mutableStateOf(false) }
    var pairsY by remember { mutableStateOf<Float?>(null) }
    val viewportRootY = remember { mutableFloatStateOf(0f) }
    val scrimStep = remember { mutableFloatStateOf(0f) }
    val scroll = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scroll)

    // The key joins the anchor id, the ordered member ids and the identity, so any change among
    // them cancels the running load and starts a new one. A failed load raises nothing from the
    // effect, and the board keeps whatever state it had.
    LaunchedEffect("${anchor?.id}|${members.joinToString(",") { it.id }}|${userSession?.identityId}") {
        runCatching { board.load(anchor, members, userSession) }
    }
    // A focus request scrolls the pairs section into view and pulses it once.
    LaunchedEffect(relationshipFocusRequestID) {
        // The effect first waits for the pairs section to report its position, then ignores
        // request ids of 0 or below. The target is the current scroll plus the section's y minus
        // the viewport's root y. For example, 200 + 900 − 100 scrolls to 1000, and the result is
        // clamped at 0.
        val y = snapshotFlow { pairsY }.filterNotNull().first()
        if (relationshipFocusRequestID <= 0) return@LaunchedEffect
        scroll.animateScrollTo((scroll.value + y - viewportRootY.floatValue).toInt().coerceAtLeast(0))
        // The pairs rows stay highlighted for 1.2 seconds after the scroll.
        pairsPulse = true
        delay(1_200)
        pairsPulse = false
    }

    // `onPairsPositioned` writes only when y changes, so repeated layouts at the same position
    // leave the state untouched. `selectPartnerLeft` stores the pair on the board before opening
    // the relationship page.
    val ctx = FamilyArchiveCtx(
        members = members,
        anchor = anchor,
        others = others,
        painted = painted,
        board = board,
        expandedLists = expandedLists,
        onToggleList = { key -> expandedLists = if (key in expandedLists) expandedLists - key else expandedLists + key },
        showGloss = { gloss.value = it },
        pairsPulse = pairsPulse,
        onPairsPositioned = { y -> if (pairsY != y) pairsY = y },
        onCreateProfile = onCreateProfile,
        onCreateProfileForRelationship = onCreateProfileForRelationship,
        onCreateProfileWithName = onCreateProfileWithName,
        onOpenProfileArchive = onOpenProfileArchive,
        onOpenRelationship = onOpenRelationship,
        onOpenNaming = onOpenNaming,
        onOpenScheduleMemo = onOpenScheduleMemo,
        onOpenTodayReference = onOpenTodayReference,
        selectPartnerLeft = { pair ->
            board.rememberPartner(pair)
            onOpenRelationship()
        },
    )
    // The ink art provider supplies `FamilyInkPainterArt` as the painter for the family scene.
    ProvideFamilyInkArt(painter = { data, animated -> FamilyInkPainterArt(data, animated) }) {
        FamilyArchiveBody(
            modifier = Modifier,
            viewportRootY = viewportRootY,
            safe = LocalAppSafeInsets.current,
            ctx = ctx,
            board = board,
            painted = painted,
            now = LocalDateTime.now(),
            scroll = scroll,
            pullStretch = pullStretch,
            onDismiss = onDismiss,
            scrimStep = scrimStep,
            gloss = gloss,
        )
    }
}

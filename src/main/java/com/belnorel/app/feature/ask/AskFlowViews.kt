/*
 * Presents ask flows as full-screen covers. AskFlowPresenter hands a cover to the app's
 * presentation portal under the flow's id, or draws the cover in place when there is no portal.
 * AskFlowCover picks the page for the flow's kind. A card flow loads the card's detail and uses
 * AskPushHost to slide a chat over it, driven by a nullable route state that openChat sets and the
 * chat's close action clears. The profile and the dismiss callback are passed through
 * rememberUpdatedState holders, so a cover presented once still reads their latest values.
 */
package com.belnorel.app.feature.ask

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.LocalAppPresentationPortal
import java.util.concurrent.CancellationException

/**
 * Presents [flow] (a card, a reader or a general ask) over the tab through the presentation
 * portal; a null flow presents nothing. Without a portal the cover is drawn in place.
 */
@Composable
fun AskFlowPresenter(flow: AskFlow?, selectedProfile: HomeProfile, onDismiss: () -> Unit) {
    val portal = LocalAppPresentationPortal.current
    // The portal cover is built once per flow id, so these holders let it see a newer profile or
    // dismiss callback without presenting again.
    val currentProfile = rememberUpdatedState(selectedProfile)
    val currentDismiss = rememberUpdatedState(onDismiss)
    if (portal == null) {
        // Drawn inline, the cover gets a constant backdrop alpha of 1.
        if (flow != null) AskFlowCoverContent(flow, currentProfile, currentDismiss).invoke { 1f }
        return
    }
    // Keyed on the portal and the flow id. A new id disposes the previous effect and presents
    // again, while other changes to the same flow do not. The returned disposer runs when a key
    // changes or when the presenter leaves composition.
    DisposableEffect(portal, flow?.id) {
        if (flow == null) {
            // DisposableEffect must return a disposal result, so a null flow still returns one
            // that does nothing.
            AskFlowPresenterNoopDisposer()
        } else {
            val cover = AskFlowCoverContent(flow, currentProfile, currentDismiss)
            // The portal supplies the backdrop alpha, which is passed straight to the cover.
            portal.present(flow.id) { backdropAlpha -> cover.invoke(backdropAlpha) }
            AskFlowPresenterDisposer(portal, flow.id)
        }
    }
}

/** The full-screen page of one ask flow. */
@Composable
fun AskFlowCover(flow: AskFlow, profile: HomeProfile, backdropAlpha: () -> Float, onDismiss: () -> Unit) {
    // System back dismisses the whole flow. A BackHandler composed later, such as the one in
    // AskPushHost's overlay, takes precedence while it is present.
    BackHandler(onBack = onDismiss)
    // The layer's alpha is applied before the background, so the fade covers the backdrop and all
    // of the content.
    Box(Modifier.fillMaxSize().graphicsLayer { alpha = backdropAlpha() }.background(BiographyStyle.paperDeep)) {
        when (val kind = flow.kind) {
            is AskFlow.Kind.Card -> AskCardFlow(kind.card, profile, onDismiss)
            is AskFlow.Kind.Reader -> AskReaderView(kind.cards, profile, kind.more, onDismiss)
            AskFlow.Kind.General -> {
                // The user session is passed as a lambda, so the chat reads the session's value at
                // the time it calls it, not at composition.
                val session = localAppSession.current
                AskChatHost(
                    AskChatSeed(null, null, null, profileIDOf(profile), profile.name, { session.userSession.value }),
                    "问问",
                    null,
                    null,
                    onDismiss,
                )
                TrackScreen(AnalyticsScreen.askChat, params = mapOf("content_id" to AnalyticsValue.string("general")))
            }
        }
    }
}

/** Preview profiles ask without a profile, as the deck does. */
internal fun profileIDOf(profile: HomeProfile): String? = if (profile.isPreview) null else profile.id

/** Opens the chat over a detail page, with [question] sent at once when given. */
internal fun openChat(route: MutableState<ChatRoute?>, question: String?) {
    // Setting a non-null route is what makes AskPushHost slide the chat overlay in.
    route.value = ChatRoute(question)
}

/** A card's detail page, loading its detail from the server; asking pushes the chat over it. */
@Composable
private fun AskCardFlow(card: AskCard, profile: HomeProfile, onDismiss: () -> Unit) {
    val session = localAppSession.current
    val route = remember { mutableStateOf<ChatRoute?>(null) }
    val detail = remember { mutableStateOf<AskCardDetail?>(null) }
    val loadFailed = remember { mutableStateOf(false) }
    val retryToken = remember { mutableIntStateOf(0) }
    // Keyed on the card id and the retry token: incrementing retryToken runs the load again, and
    // leaving composition cancels it. Cancellation is rethrown so it is never recorded as a load
    // failure.
    LaunchedEffect(card.id, retryToken.intValue) {
        // The failure flag is cleared before each attempt, while detail keeps any earlier value
        // until the new one arrives.
        loadFailed.value = false
        try {
            detail.value = AppNetworkClient().fetchAskCardDetail(card.id, session.userSession.value)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            loadFailed.value = true
        }
    }
    // The chat overlay shows while route is non-null, and both the overlay's back and the chat's
    // dismiss clear the route.
    AskPushHost(
        route = route.value,
        onCloseRoute = { route.value = null },
        content = {
            AskCardDetailContent(
                card, route, detail, loadFailed, retryToken, onDismiss,
                BiographyStyle.paper, BiographyStyle.vermilion, Color.White, card.sign,
            )
        },
        chatOverlay = { value ->
            AskChatHost(
                AskChatSeed(card, detail.value, null, profileIDOf(profile), profile.name, { session.userSession.value }),
                "问问",
                value.question,
                null,
                { route.value = null },
            )
            TrackScreen(AnalyticsScreen.askChat, params = mapOf("content_id" to AnalyticsValue.string(card.id)))
        },
    )
}

/** Shows [content], with [chatOverlay] pushed over it while [route] is set; back pops the route. */
@Composable
fun <T : Any> AskPushHost(
    route: T?,
    onCloseRoute: () -> Unit,
    content: @Composable () -> Unit,
    chatOverlay: @Composable (T) -> Unit,
) {
    // The last route is kept so the overlay still has content while it slides out.
    val shown = remember { mutableStateOf(route) }
    // This writes during composition and keeps the last non-null route. When route goes from a
    // value to null, shown still holds it, so chatOverlay keeps content while it slides out.
    if (route != null) shown.value = route
    Box(Modifier.fillMaxSize()) {
        content()
        // Both slides use the full width, so the overlay enters from the trailing edge and leaves
        // the same way.
        AnimatedVisibility(
            visible = route != null,
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            // This handler exists only while the overlay is composed, so back closes the chat
            // before it reaches the cover's handler.
            BackHandler(onBack = onCloseRoute)
            Box(Modifier.fillMaxSize().background(BiographyStyle.paperDeep).pointerInput(Unit) { detectAskPushTaps() }) {
                shown.value?.let { chatOverlay(it) }
            }
        }
    }
}

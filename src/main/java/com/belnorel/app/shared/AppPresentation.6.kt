package com.belnorel.app.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import java.util.UUID

private val LocalAppPresentationPortal = compositionLocalOf<AppPresentationPortal?> { null }

// Shows content through the nearest portal, or inline above siblings when no portal is provided.
@Composable
fun AppPresentationOverlay(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    val portal = LocalAppPresentationPortal.current
    // Lets the portal lambda call the latest content without presenting it again, since content is
    // not an effect key.
    val updatedContent by rememberUpdatedState(content)
    // Stays the same across recompositions, so present and dismiss target the same entry.
    val id = remember { UUID.randomUUID().toString() }
    if (portal == null) {
        if (visible) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(980f),
            ) {
                content()
            }
        }
        return
    }

    DisposableEffect(portal, visible) {
        if (visible) {
            portal.present(id) {
                updatedContent()
            }
        } else {
            portal.dismiss(id)
        }

        // Left empty because the effect below dismisses the entry when this overlay leaves
        // composition.
        onDispose {
        }
    }

    // Removes the presented entry when this overlay leaves the composition.
    DisposableEffect(portal, id) {
        onDispose {
            portal.dismiss(id)
        }
    }
}

package com.belnorel.app.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

// Tells presented content whether it is still active (false while it animates out).
private val LocalPresentationActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

// The portal host composable keeps the list of portal entries in step with the
// current portal item, runs enter and exit animations for them, and draws each
// entry's content in its own layer.

@Composable
fun AppPresentationPortalHost(
    portal: AppPresentationPortal,
    modifier: Modifier = Modifier
) {
    val entries = remember { mutableStateListOf<PortalEntry>() }
    val scope = rememberCoroutineScope()
    val specState = rememberUpdatedState(AppPresentationStyle.animation())

    // Runs after every successful composition, so new content for the same id is shown without
    // re-running the enter animation.
    SideEffect {
        portal.item?.let { item ->
            entries.find { it.id == item.id }?.content = item.content
        }
    }

    LaunchedEffect(portal.item?.id) {
        val currentItem = portal.item

        // Entries already exiting are skipped so each gets only one exit job.
        entries
            .filter { it.id != currentItem?.id && !it.exiting }
            .forEach { entry ->
                entry.exiting = true
                // Launched in the host's remembered scope, not the effect's, so a later id change
                // restarting this effect does not cancel a running exit.
                scope.launch {
                    exitEntry(entry, specState, entries)
                }
            }

        currentItem?.let { item ->
            val existing = entries.find { it.id == item.id }
            if (existing == null) {
                val entry = PortalEntry(item.id, item.content)
                entries += entry
                scope.launch {
                    enterEntry(entry, specState)
                }
            } else if (existing.exiting) {
                existing.exiting = false
                scope.launch {
                    reenterEntry(existing, specState)
                }
            }
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        entries.forEach { entry ->
            key(entry.id) {
                CompositionLocalProvider(
                    LocalPresentationActive provides !entry.exiting
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // Reading progress inside the lambda leaves the read to the content.
                        val progress = remember(entry) { { entry.progress.value.toFloat() } }
                        entry.content(progress)
                    }
                }
            }
        }
    }
}

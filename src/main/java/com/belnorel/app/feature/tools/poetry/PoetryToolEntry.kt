/*
 * Shows the poetry appreciation page, building its library once with the environment's start index
 * and a coroutine scope tied to this composition.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun PoetryToolEntry(env: ToolPageEnv) {
    val scope = rememberCoroutineScope()
    // Unkeyed remember keeps the first library even if poetryStartAllIndex later changes.
    val library = remember {
        PoetryAppreciationLibrary(startAllIndex = env.poetryStartAllIndex, scope = scope)
    }
    PoetryAppreciationPage(library, env.profile, onDismiss = env.onDismiss)
}

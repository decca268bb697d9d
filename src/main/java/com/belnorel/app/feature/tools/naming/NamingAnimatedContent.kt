/*
 * Holds the naming screen's callbacks and shared state holders and, when invoked as a composable,
 * picks the stage to show from a boolean, handing each stage lambdas that write into those
 * holders.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belnorel.app.shared.AppLightFeedback

internal class NamingAnimatedContent(
    private val viewModel: NamingComposeViewModel,
    private val cp: NamingCopy,
    private val onDismiss: () -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val showsBook: MutableState<Boolean>,
    private val lightFeedback: MutableState<AppLightFeedback?>
) {
    @Composable
    operator fun invoke(animatedPine: AnimatedContentScope, it: Boolean) {
        // True shows the asking flow and false the result stage; both open the book by setting
        // showsBook to true.
        if (it) {
            NamingAskFlow(
                viewModel,
                cp,
                onDismiss,
                { showsBook.value = true },
            )
        } else {
            NamingResultStage(
                viewModel,
                onDismiss,
                { showsBook.value = true },
                onOpenFamilyArchive,
                { lightFeedback.value = it },
            )
        }
    }
}

/*
 * Shows the intake state's seal message as small serif text in the seal colour.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType

internal class BiographyIntakeSealMessage(
    private val messageState: BiographyIntakeState
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // When messageOf returns null, an empty string is shown instead of skipping the Text call.
        Text(
            messageOf(messageState) ?: "",
            color = SealColor,
            style = TodayType.serif(12f)
        )
    }
}

/*
 * Holds a list of recent sit records as a composable function object; invoking it renders
 * SitsSheet with that same list.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.Composable

import com.belnorel.app.shared.AppLightInteractionRecord

internal class ReadyScrollSitsSheet(
    private val recentSits: List<AppLightInteractionRecord>
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        SitsSheet(recentSits)
    }
}

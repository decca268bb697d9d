package com.belnorel.app.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppContentIsActive

/** A single secondary-page slot in the stack — wrapped in its own
 *  [Box] so the page view is provided [localAppContentIsActive].
 *  The top page gets `true`; pages underneath get `true` only while
 *  the interactive offset is positive. */
internal class SecondaryPageBox(
    private val isTop: Boolean,
    private val interactiveOffset: Float,
    private val secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit,
    private val destination: HomeSecondaryDestination,
    private val controller: HomeShellController,
) {
    @Composable
    fun Content() {
        // Each page gets its own Box, so the provided activity value reaches only this page's
        // content and not its siblings in the stack.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .iosShadow(Color.Black.copy(alpha = 0.10f), 10.dp, (-4).dp, 0.dp)
                .consumeAllPointers(),
        ) {
            CompositionLocalProvider(
                localAppContentIsActive provides (isTop || interactiveOffset > 0f),
            ) {
                secondaryPage(destination, controller)
            }
        }
    }
}

/*
 * Shows a centred spinner at the end of a list and asks for the next page when the footer appears.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.shared.AppSpinner

@Composable
fun AskBookLoadMoreFooter(onLoadMore: () -> Unit) {
    // Keyed on Unit, this runs once each time the footer enters composition, and it keeps calling
    // the first onLoadMore it captured.
    LaunchedEffect(Unit) { onLoadMore() }
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppSpinner(Color(0xFF8E8E93), 20.dp)
    }
}

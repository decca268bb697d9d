/*
 * Shows a destructive confirmation dialog only while state.pendingDeleteHouse holds a house.
 * Dismissing or confirming sets that field back to null, which takes the dialog away on the next
 * composition.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.shared.AppConfirmationDialog

@Composable
internal fun PendingDeleteDialogSlot(state: HomePageState, viewModel: HomeArrangementViewModel) {
    state.pendingDeleteHouse?.let { house ->
        AppConfirmationDialog(
            title = "删除宅档？",
            message = "将删除「${house.name}」及其户型与空间资料。若它是主宅，服务端会自动迁移主宅标记。",
            onDismiss = remember { { state.pendingDeleteHouse = null } },
            onConfirm = remember(viewModel) { { viewModel.deleteSelectedHouse(); state.pendingDeleteHouse = null } },
            confirmText = "删除宅档",
            destructive = true,
        )
    }
}

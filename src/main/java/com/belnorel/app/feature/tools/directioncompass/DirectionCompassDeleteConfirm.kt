/*
 * Shows a destructive confirmation dialog for the record held in deleteCandidate, naming its
 * target and facing. Confirming deletes that record's id through the view model, and both buttons
 * clear deleteCandidate, which closes the dialog.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnorel.app.shared.AppConfirmationDialog

@Composable
internal fun DirectionCompassDeleteConfirm(
    deleteCandidate: MutableState<CompassLocalMeasurementRecord?>,
    viewModel: DirectionCompassViewModel,
) {
    // With no candidate nothing is drawn, so setting deleteCandidate to a record is what opens
    // this dialog.
    val pending = deleteCandidate.value ?: return
    // 确认文案带上朝向（"向X坐Y"）。
    val message = buildString {
        append(targetName(viewModel, pending.targetCode))
        append(" · ")
        append("向${pending.mountainName}坐${pending.oppositeMountainName}")
        append("。只删这台手机上的这一笔。")
    }
    AppConfirmationDialog(
        title = "删去这一笔？",
        message = message,
        dismissLabel = "留着",
        confirmLabel = "删去",
        destructive = true,
        onDismiss = { deleteCandidate.value = null },
        onConfirm = {
            viewModel.deleteRecord(pending.id)
            deleteCandidate.value = null
        },
    )
}

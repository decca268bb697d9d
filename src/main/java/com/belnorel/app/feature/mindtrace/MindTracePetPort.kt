/*
 * Defines the seam through which MindTrace reaches the pet feature. A MindTracePetInput becomes
 * either an opaque context handle or a compare context, and the handle is later passed back to
 * Card for rendering.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MindTraceCompareContext
import com.belnorel.app.feature.today.model.TodayDaypart

/** Pet feature seam used by MindTrace. */
interface MindTracePetPort {
    /**
     * Card expects the handle returned here as its context argument.
     */
    fun makeContext(input: MindTracePetInput): MindTracePetContextHandle
    val kindOrder: List<String>
    val stageHeight: Dp

    fun compareContext(input: MindTracePetInput): MindTraceCompareContext

    @Composable
    fun Card(
        context: MindTracePetContextHandle,
        daypart: TodayDaypart,
        width: Dp,
        isSelected: Boolean,
        onClick: () -> Unit,
        padding: Dp,
        content: @Composable () -> Unit,
        height: Dp,
    )
}

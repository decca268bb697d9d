/*
 * Connects the pet port to the pet engine by converting each MindTracePetInput with toPetContext.
 * makeContext wraps the result in a PetContextHandle for later use by Card, while compareContext
 * builds its own context and reads it once into a snapshot. Card accepts only handles made by
 * makeContext, because it casts the handle back to PetContextHandle.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.mindtrace.data.MindTraceCompareContext
import com.belnorel.app.feature.mindtrace.data.MindTraceOwnMood
import com.belnorel.app.feature.mindtrace.pet.MindTracePetCard
import com.belnorel.app.feature.today.model.TodayDaypart

/**
 * Real [MindTracePetPort] built on [MindTracePetCard] and the pet
 * engine's context.
 */
object RealMindTracePetPort : MindTracePetPort {

    override val kindOrder: List<String> = listOf("dog", "cat", "bear", "egg")

    override fun makeContext(input: MindTracePetInput): MindTracePetContextHandle =
        PetContextHandle(context = input.toPetContext())

    /**
     * Builds a fresh context on every call rather than reusing one made by makeContext.
     */
    override fun compareContext(input: MindTracePetInput): MindTraceCompareContext {
        val context = input.toPetContext()
        // Snapshot of the pet context's trend-only view.
        return object : MindTraceCompareContext {
            // These vals are evaluated once, when the object is created, so the snapshot does not
            // follow later changes to the context.
            override val recordedDays = context.recordedDays
            // The mood is mapped by enum name, so valueOf throws IllegalArgumentException if the
            // context's mood has a name that MindTraceOwnMood lacks.
            override val ownMood = MindTraceOwnMood.valueOf(context.ownMood.name)
            override val trend = context.trend
            override val topCause = context.topCause
        }
    }

    @Composable
    override fun Card(
        context: MindTracePetContextHandle,
        daypart: TodayDaypart,
        heroSize: Dp,
        compact: Boolean,
        onSwitch: () -> Unit,
        padding: Dp,
        heroTrailing: @Composable () -> Unit,
        spacing: Dp,
    ) {
        // The cast throws ClassCastException for a handle made anywhere other than makeContext;
        // the port's parameters are passed under the card's own parameter names.
        MindTracePetCard(
            context = (context as PetContextHandle).context,
            daypart = daypart,
            width = heroSize,
            flag = compact,
            onSwitch = onSwitch,
            topInset = padding,
            content = heroTrailing,
            angle = spacing,
        )
    }

    /**
     * A fixed 250 dp height, the same for every input.
     */
    override val stageHeight: Dp
        get() = 250.0.dp
}

package com.belnorel.app.feature.mindtrace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.data.MindTraceCompareContext
import com.belnorel.app.feature.mindtrace.data.MindTraceOwnMood
import com.belnorel.app.feature.today.model.TodayDaypart

/**
 * Built-in [MindTracePetPort] with no pet to draw.
 *
 * What this port does deliver:
 *  - height / kind-order constants;
 *  - context computation: the dominant own-mood for a range and how many of its days match it,
 *    computed with the shared helpers ([ComputedCompareContext]);
 *  - [compareContext], built from the input's moods, day keys and top cause.
 *
 * The card renders as an empty paper-deep block that surrounds the hero's trailing content.
 */
object DefaultMindTracePetPort : MindTracePetPort {

    private class Handle(
        override val kindRaw: String,
        override val moodRaw: String,
        override val topCount: Int
    ) : MindTracePetContextHandle

    override fun makeContext(input: MindTracePetInput): MindTracePetContextHandle {
        // moodByDay is copied in after inferredByDay, so a recorded mood replaces an inferred one
        // for the same day key.
        val entities = HashMap<String, Int>(input.inferredByDay).apply {
            putAll(input.moodByDay)
        }
        val top = ComputedCompareContext.pickMood(entities, input.dayKeys)
        // Count how many of the selected days' mood entries match the dominant mood.
        val count = input.dayKeys.count { key ->
            val value = entities[key] ?: return@count false
            // Values go through MindTraceOwnMood.from before comparing. Days missing from both
            // maps never count, so topCount is at most dayKeys.size.
            MindTraceOwnMood.from(value) == top
        }
        // forcedKindRaw takes precedence. Otherwise the kind falls back to "dog", the first entry
        // of kindOrder.
        return Handle(
            kindRaw = input.forcedKindRaw ?: "dog",
            moodRaw = top.name,
            topCount = count
        )
    }

    /**
     * Unlike makeContext, inferred moods are not merged in here, so the two can pick different
     * dominant moods for the same input.
     */
    override fun compareContext(input: MindTracePetInput): MindTraceCompareContext =
        ComputedCompareContext.make(
            own = input.moodByDay,
            dayKeys = input.dayKeys,
            topCause = input.topCause
        )

    @Composable
    override fun Card(
        context: MindTracePetContextHandle,
        daypart: TodayDaypart,
        cardWidth: Dp,
        walking: Boolean,
        onSwitch: () -> Unit,
        capHeight: Dp,
        heroTrailing: @Composable () -> Unit,
        trailingInset: Dp
    ) {
        // No pet to draw: render the card as a bare paper-deep block of width cardWidth and height
        // stageHeight + capHeight. The hero's trailing content sits at the block's top-end corner.
        Box(
            modifier = Modifier
                .size(width = cardWidth, height = stageHeight + capHeight)
                .background(BiographyStyle.paperDeep),
            contentAlignment = Alignment.TopStart
        ) {
            // The top inset includes capHeight, so the trailing content starts 8.dp below the cap
            // strip that the block's height also includes.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp + capHeight, end = 22.dp),
                contentAlignment = Alignment.TopStart
            ) { heroTrailing() }
        }
    }

    /**
     * The card's full height is this plus capHeight. For example, a capHeight of 40.dp gives a
     * 290.dp block.
     */
    override val stageHeight: Dp = 250.dp

    override val kindOrder: List<String> = listOf("dog", "cat", "bear", "egg")
}

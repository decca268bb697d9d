/*
 * Builds the ask area of the wish oracle: a question field, two option fields for the Choice
 * method, example chips, and either a seal button that starts casting or a notice that no daily
 * draw is left. Everything reads from and writes to the shared WishOracleState, so typing, tapping
 * a chip or casting changes that state, and recomposition updates this block. Casting begins only
 * through the button, and only when canCast is true and no cast is running.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton

@Composable
internal fun AskBlock(state: WishOracleState, modifier: Modifier = Modifier) {
    val casting = state.stagePhase.isCasting
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        if (state.method.needsQuestion) {
            QuestionField(state)
            if (state.method == WishOracleMethod.Choice) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    ChoiceField(state, "A", state.choiceA, WishOracleField.ChoiceA, { state.choiceA = it }, Modifier.weight(1f))
                    ChoiceField(state, "B", state.choiceB, WishOracleField.ChoiceB, { state.choiceB = it }, Modifier.weight(1f))
                }
            }
            if (showsExamples(state)) ExampleRow(state)
        }

        var showVoid = false
        // For the Daily method with no draw left, this message replaces the button; the wording
        // depends on whether the catalog is available.
        if (state.method == WishOracleMethod.Daily && !state.dailyStore.canDraw) {
            showVoid = true
            Text(
                text = if (state.dailyStore.isCatalogAvailable) {
                    "今天的三支都抽过了。签不是越抽越准，明天再来。"
                } else {
                    "签谱没有装好，今天先抽不了。"
                },
                style = TodayType.serif(13f).withLineSpacing(3f),
                color = BiographyStyle.ink3,
            )
        }

        if (!showVoid) {
            // Dims the seal button while casting can't start.
            val castDim by animateFloatAsState(
                targetValue = if (!state.canCast && !casting) 0.55f else 1f,
                animationSpec = tween(200),
                label = "castDim",
            )
            // This is computed during composition, and the click handler checks it, so taps on a
            // dimmed or busy button do nothing.
            val throwable = state.canCast && !casting
            BiographySealButton(
                if (casting) state.method.castingVerb else state.method.verb,
                Modifier.alpha(castDim),
            ) {
                if (throwable) {
                    Analytics.click("ask_block_begin_casting")
                    state.beginCasting()
                }
            }
            if (casting) {
                Text(text = castingNote(state.method), style = TodayType.serif(12f), color = BiographyStyle.ink3)
            }
        }

        // A sample slip is shown while a daily draw is still possible and nothing is being cast.
        val sampleLot = sampleLot(state.catalog)
        if (state.method == WishOracleMethod.Daily && state.dailyStore.canDraw && !state.stagePhase.isCasting && sampleLot != null) {
            SampleSlip(sampleLot, Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Chips appear only before any input: not casting and an empty question, and for Choice both
 * options empty too. Typing "x" into choice A alone therefore hides them.
 */
private fun showsExamples(s: WishOracleState): Boolean =
    !s.stagePhase.isCasting && s.question.isEmpty() && (s.method != WishOracleMethod.Choice || (s.choiceA.isEmpty() && s.choiceB.isEmpty()))

@Composable
private fun ExampleRow(state: WishOracleState) {
    // The 24dp horizontal padding inside the scroll container keeps the first and last chips inset
    // from the row's scrolling edges.
    val modifier1 = Modifier.wishOracleBleed(24.dp).horizontalScroll(rememberScrollState()).padding(horizontal = 24.dp)
    Row(modifier = modifier1, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        if (state.method == WishOracleMethod.Choice) {
            for (example in choiceExamples) {
                // One Choice chip fills the question and both options at once; its label shows
                // only the two options.
                ExampleChip("${example.a} / ${example.b}") {
                    state.question = example.question
                    state.choiceA = example.a
                    state.choiceB = example.b
                }
            }
            // This return ends the row after the Choice examples, so the method's exampleQuestions
            // are never shown for Choice.
            return@Row
        }
        for (s in state.method.exampleQuestions) {
            // Other methods' chips set only the question text.
            ExampleChip(s) {
                state.question = s
            }
        }
    }
}

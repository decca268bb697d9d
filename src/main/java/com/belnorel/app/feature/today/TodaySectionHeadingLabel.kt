package com.belnorel.app.feature.today

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.today.model.TodayTone

/**
 * Composable function object that fixes the tone, so callers pass only the title.
 */
private class TodaySectionHeadingLabel(
    private val tone: TodayTone,
) : @Composable (String) -> Unit {
    @Composable
    override fun invoke(title: String) {
        TodaySectionHeading(title, tone)
    }
}

/**
 * The listening shelf's section heading, in this tone. A lambda, not the class above: the Compose
 * compiler gives composable function types an extra composer parameter that a class cannot implement.
 */
internal fun todayViewComposeShelfLambda(tone: TodayTone): @Composable (String) -> Unit = { title -> TodaySectionHeading(title, tone) }

package com.belnorel.app.feature.startup

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.EaseIn
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.feature.profile.deps.BiographyFigureSeal
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonFestivalCalendar
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.model.TodayPalette

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import kotlinx.coroutines.delay

private val launchHeroWidth = 300.dp

@Composable
fun LaunchHeroBiography(isActive: Boolean) {
    val reduceMotion = LocalReduceMotion.current
    val samples = remember {
        listOf("戊" to "一座山", "甲" to "一棵大树", "壬" to "一条大河")
    }
    var index by remember { mutableStateOf(0) }
    val alpha = remember { Animatable(1f) }

    // Cycles through the samples: hold, fade out, switch, fade back in.
    LaunchedEffect(isActive) {
        // When inactive or with reduce motion, the loop never starts, so the current sample stays
        // at full opacity.
        if (!isActive || reduceMotion) return@LaunchedEffect
        delay(2_400)
        while (true) {
            alpha.animateTo(0.0f, tween(250, easing = EaseOut))
            // The pause at alpha 0 makes the sample swap happen while nothing is visible.
            delay(300)
            // Wraps around, so after the third sample (index 2) the first one returns.
            index = (index + 1) % samples.size
            alpha.animateTo(1.0f, tween(350, easing = EaseIn))
            if (!isActive) return@LaunchedEffect
            delay(2_400)
        }
    }

    LaunchGlass {
        Column(
            modifier = Modifier
                .width(launchHeroWidth)
                .padding(horizontal = 0.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                LaunchHeroKicker("小传")
                Text(
                    text = "· 示例",
                    color = TodayPalette.ink3,
                    style = TodayType.serif(11f)
                )
            }
            // Only the seal and its sentence fade; the heading and tag row stay steady.
            Column(
                modifier = Modifier.alpha(alpha.value),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                BiographyFigureSeal(
                    style = BiographyFigureStyle.forDayMaster(samples[index].first),
                    size = 112.dp,
                    modifier = Modifier.scale(0.94f + 0.06f * alpha.value)
                )
                Text(
                    text = "那一天，你像${samples[index].second}。",
                    color = TodayPalette.ink,
                    style = TodayType.serif(19f, true).copy(letterSpacing = 1.sp)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                listOf("那一天", "你像什么", "你的天气").forEach { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .centeredStroke(ContinuousCapsuleShape(24.dp), TodayPalette.ink.copy(alpha = 0.22f), 0.8.dp)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        color = TodayPalette.ink2,
                        style = TodayType.serif(11f)
                    )
                }
            }
        }
    }
}

// The next two solar terms and the first festival within 90 days, soonest first.
private fun makeAheadRows(now: LocalDate): List<AheadRow> {
    val termCalendar = SeasonSolarTermCalendar.shared
    val termContext = termCalendar.context(now.atStartOfDay(SeasonCal.zone).toInstant())
    val rows = mutableListOf<AheadRow>()
    var nextTermStart = termContext.nextTermStart
    repeat(2) {
        // Asking for the context at a term's own start gives that term's name and the start of the
        // term after it.
        val next = SeasonSolarTermCalendar.shared.context(nextTermStart)
        rows += AheadRow(
            name = next.term.termName,
            kind = "节气",
            days = ChronoUnit.DAYS.between(now, nextTermStart.atZone(SeasonCal.zone).toLocalDate()).toInt()
        )
        nextTermStart = next.nextTermStart
    }

    // Starts at 1, so a festival falling today is never listed; the break keeps only the earliest
    // one.
    for (offset in 1..90) {
        val day = now.plusDays(offset.toLong())
        val festival = SeasonFestivalCalendar.festival(day.atStartOfDay(SeasonCal.zone).toInstant())
        if (festival != null) {
            rows += AheadRow(name = festival.name, kind = "节日", days = offset)
            break
        }
    }
    // This yields at most three rows, and only the two terms if no festival falls within 90 days.
    return rows.sortedBy { it.days }.take(3)
}

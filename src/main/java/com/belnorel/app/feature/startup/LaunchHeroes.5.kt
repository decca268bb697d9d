package com.belnorel.app.feature.startup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.localReduceMotion
import com.belnorel.app.feature.mindtrace.pet.MindTracePetAmbient
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind
import com.belnorel.app.feature.mindtrace.pet.MindTracePetMood
import com.belnorel.app.feature.mindtrace.pet.MindTracePetSim
import com.belnorel.app.feature.mindtrace.pet.PSize
import com.belnorel.app.feature.mindtrace.pet.drawMindTracePet
import com.belnorel.app.feature.mindtrace.ui.TodayMoodFace
import com.belnorel.app.feature.today.model.TodayPalette
import java.time.LocalDate

private val launchHeroWidth: Dp = 300.dp

@Composable
fun LaunchHeroPet(isActive: Boolean, date: LocalDate = LocalDate.now()) {
    val reduce = localReduceMotion.current
    // Clock seconds since 2001-01-01, refreshed at most ~24 times per second.
    val startSeconds = if (reduce) 0.0 else referenceDateSeconds()
    // remember keeps only the first startSeconds; later recompositions do not reset the clock.
    var seconds by remember { mutableStateOf(startSeconds) }
    LaunchedEffect(isActive, reduce) {
        // With the screen inactive or reduced motion on, no frame loop runs and seconds keeps its
        // last value.
        if (!isActive || reduce) return@LaunchedEffect
        // Long.MIN_VALUE marks "no frame yet", so the first frame always updates; the equality
        // test short-circuits before nanos - last could overflow.
        var last = Long.MIN_VALUE
        while (true) {
            withFrameNanos { nanos ->
                if (last == Long.MIN_VALUE || nanos - last >= 41_666_666L) {
                    last = nanos
                    seconds = referenceDateSeconds()
                }
            }
        }
    }
    val kind = MindTracePetKind.dog
    val mood = MindTracePetMood.happy
    val sim = remember { MindTracePetSim() }
    val size = PSize(launchHeroWidth, 196.dp)
    val frame = sim.staticFrame(kind, false, size, mood)
    // Reduced motion pins t at 0, which freezes the pet's animation.
    frame.t = if (reduce) 0.0 else seconds
    val samples = listOf(3, 4, 2, 3, 4, 5, 5)
    LaunchGlass {
        Column(Modifier.width(launchHeroWidth)) {
            Box(Modifier.size(launchHeroWidth, 196.dp)) {
                Canvas(Modifier.size(launchHeroWidth, 196.dp)) {
                    drawMindTracePet(size.width, size.height, kind, mood, MindTracePetAmbient.day, frame, 99.0, null, 20.0, null)
                }
                Text(
                    "小柴 · ${mood.word}",
                    Modifier
                        .padding(14.dp)
                        .background(Color.White.copy(alpha = 0.8f), ContinuousCapsuleShape(24.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    TodayPalette.ink.copy(alpha = TodayPalette.ink.alpha * 0.82f),
                    style = TodayType.serif(11f, bold = true).copy(letterSpacing = 1.sp),
                )
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Columns 0..6 map to offsets -6..0, so the rightmost column is the given date;
                // samples needs at least seven entries.
                repeat(7) { i ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        TodayMoodFace(level = samples[i], size = 18.dp, color = TodayPalette.ink, isToday = i != 6)
                        Text(
                            weekdayText(date, i - 6),
                            color = if (i == 6) TodayPalette.seal else TodayPalette.ink3,
                            style = TodayType.serif(10f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * 978,307,200 s is 11,323 days × 86,400 s, the gap from the Unix epoch to 2001-01-01 UTC.
 */
private fun referenceDateSeconds(): Double =
    System.currentTimeMillis() / 1000.0 - 978_307_200.0

private fun weekdayText(today: LocalDate, offset: Int): String {
    val date = today.plusDays(offset.toLong())
    // dayOfWeek runs 1 (Monday) to 7 (Sunday); % 7 turns Sunday into 0, so the list starts on
    // Sunday.
    return listOf("日", "一", "二", "三", "四", "五", "六")[date.dayOfWeek.value % 7]
}

package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyChoiceCard
import com.belnorel.app.feature.profile.deps.BiographySubhead
import java.time.LocalDate

/**
 * 「每日之选」：今日给一个谜题让玩家选——用章节 choices
 * 决定性抽一个(按日期取模·同一天同一道)。已答就回显已选的答案。
 * 没有 reading 或没有 choices 就不出这节。
 */
@Composable
private fun DailyChoice(env: HallChapterEnv) {
    val reading = env.viewModel.reading.value ?: return
    if (reading.choices.isEmpty()) return
    // 决定性：公历日取模 → 同一天同一道 · 不随机。
    val epochDay = (LocalDate.now().toEpochDay() + 719165).toInt()
    // 优先一道还没答的(都答过就取今日同一道回显)——免得还能选却一直出同一道已选的。
    val unanswered = reading.choices.filter { env.viewModel.answer(it, env.profile) == null }
    // Falls back to every choice once all are answered. With the empty check above, the pool is
    // never empty, so the modulo below cannot divide by zero.
    val pool = unanswered.ifEmpty { reading.choices }
    // The day count is positive for current dates, so the index stays in range and is the same all
    // day while the pool size holds.
    val choice = pool[epochDay % pool.size]
    Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        BiographySubhead("元气想知道")
        // Null unless this choice already has an answer for this profile.
        val existing = env.viewModel.answer(choice, env.profile)
        BiographyChoiceCard(
            choice = choice,
            existingAnswer = existing,
            onAnswer = { option -> env.viewModel.answer(option, choice, env.profile) },
        )
    }
}

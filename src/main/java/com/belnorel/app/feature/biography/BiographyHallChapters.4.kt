package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.localAppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ui.BiographyLinkRow
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyChipRow
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyJudgeCard

@Composable
private fun LampsFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    // A null beat gives an empty list, so the hero gets an empty string and no soft lines follow.
    val lines = beat?.lines.orEmpty()
    Hero(lines.firstOrNull() ?: "", false)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        env.viewModel.plain?.lamps?.let { PlainTalk(it) }
        // The first line already went to the hero, so only the lines after it are shown here.
        lines.drop(1).forEach { SoftLine(it) }
    }
    beat?.claim?.let { BiographyJudgeCard(it.text, basis = BiographyNarration.cleanAside(it.basis)) }

    val lamps = lampChips(draft)
    if (lamps.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            BiographySubhead("来路上的帮手")
            BiographyChipRow(lamps)
        }
    }
}

// 支援条目排成筹码：第一条高亮，格局名与状态随后
private fun lampChips(draft: BiographyDraft): List<Pair<String, BiographyChipStyle>> = buildList {
    // Only the first support item is accented; every later item and the trailing chips stay plain.
    draft.support.items.forEachIndexed { idx, s ->
        add("${s.where_}${s.ch}（${s.element}）" to if (idx == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
    }
    // The pattern name and status are added only when present, so the chip list can be empty and
    // the section skipped.
    draft.structure.geJuName?.let { add(it to BiographyChipStyle.Plain) }
    draft.structure.status?.let { add(it to BiographyChipStyle.Plain) }
}

// ── 人 ────────────────────────────────────────────────────────────────────────

@Composable
private fun PeopleFirst(draft: BiographyDraft, env: HallChapterEnv) {
    val hero = env.viewModel.plain?.peopleHero
    val plain = env.viewModel.plain?.peoplePlain
    // The hero and plain talk appear only as a pair; if either is missing both are skipped, but
    // DailyChoice and FamilyLink still render.
    if (hero != null && plain != null) {
        Hero(hero, false)
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { PlainTalk(plain) }
    }
    DailyChoice(env)
    // 家庭图谱入口
    FamilyLink(env)
}

// ── 看家人（家庭图谱入口） ─────────────────────────────────────────────────────────

/** 家庭图谱入口。没有非预览的人时不显示；
 *  有两个及以上时写一幅画里的事，否则邀请把家里人也放进来。*/
@Composable
private fun FamilyLink(env: HallChapterEnv) {
    val session = localAppSession.current
    val profiles = session.profiles.collectAsState().value
    val othersCount = profiles.count { !it.isPreview }
    if (othersCount == 0) return   // 没有人时这里不显示
    // The divider sits after the early return, so it is drawn only when a link row follows.
    Box(
        Modifier
            .fillMaxWidth()
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
    if (othersCount >= 2) {
        BiographyLinkRow(
            title = "家里的人，都在一幅画里",
            subtitle = "看他们和${env.profile.name}站得远近，两个人之间是桥还是沟",
            icon = "person.2",
            iconKind = "家庭图谱",
            action = env.links.onOpenFamilyArchive,
        )
    } else {
        BiographyLinkRow(
            title = "把家里人也放进画里",
            subtitle = "有了第二个人，就能看两个人怎么挨着",
            icon = "person.badge.plus",
            iconKind = "家庭图谱",
            action = env.links.onOpenFamilyArchive,
        )
    }
}

package com.belnorel.app.feature.biography

import com.belnorel.app.feature.season.support.BiographyChipStyle

private fun evidenceModel(c: BeatCtx): Evidence {
    val f = c.draft.figure
    val w = c.draft.weather
    val ev = Evidence()
    when (c.beat.kind) {
        // A null aside adds no chips. Empty segments are skipped, but the Accent style still goes
        // by the raw split index, so an empty first segment means no chip is accented.
        BiographyBeat.Kind.thesis -> c.beat.aside?.split(" · ")?.forEachIndexed { i, part ->
            if (part.isNotEmpty()) ev.chips.add(part to if (i == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
        }
        BiographyBeat.Kind.weather -> {
            ev.bars = w.elements
            val b = w.basis
            // Without a basis, the remedy element stands in as the single accented 用神 chip.
            if (b != null) {
                b.primaryYongShen?.let { ev.chips.add("用神 $it" to BiographyChipStyle.Accent) }
                b.primaryXiShen?.let { ev.chips.add("喜神 $it" to BiographyChipStyle.Plain) }
                trimmed(b.tiaoHou)?.let { ev.captions.add("调候　$it") }
            } else {
                ev.chips.add("用神 ${w.remedyElement}" to BiographyChipStyle.Accent)
            }
        }
        BiographyBeat.Kind.figure -> {
            // 日主五行 · 旺衰，再加得令/得地/得势；没有数据的一项不显示，不满足的一项前缀「不」并以暗色显示。
            ev.chips.add("${f.dayMaster}${f.element}日主" to BiographyChipStyle.Accent)
            w.strength.level?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            c.viewModel.archive?.energy?.riZhuStrength?.let { rzs ->
                listOf("得令" to rzs.isDeLing, "得地" to rzs.isDeDi, "得势" to rzs.isDeShi)
                    .forEach { (name, on) ->
                        on?.let { ok ->
                            ev.chips.add((if (ok) name else "不$name") to if (ok) BiographyChipStyle.Plain else BiographyChipStyle.Dim)
                        }
                    }
            }
            BiographyNarration.cleanAside(f.basis)?.let { ev.captions.add(it) }
        }
        BiographyBeat.Kind.lamps -> {
            // Only the first support item is accented; the rest follow in list order.
            c.draft.support.items.forEachIndexed { i, s ->
                ev.chips.add("${s.where_}${s.ch}（${s.element}）" to if (i == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
            }
            c.draft.structure.geJuName?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            c.draft.structure.status?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            // Only the first basis entry becomes a caption.
            c.draft.structure.basisList?.firstOrNull()?.let { ev.captions.add(it) }
        }
        BiographyBeat.Kind.journey -> {
            // With no journey value loaded, this beat shows no evidence.
            c.viewModel.journey.value?.let { j ->
                // 当前大运的干支、起运年龄与起止年
                j.stageGanZhi?.let { ev.chips.add("大运 $it" to BiographyChipStyle.Accent) }
                j.startAge?.let { ev.chips.add("$it 岁起" to BiographyChipStyle.Plain) }
                j.yearRange?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
                BiographyNarration.cleanAside(j.basis)?.let { ev.captions.add(it) }
                if (j.ahead.isNotEmpty()) { ev.captions.add("往后　" + j.ahead.joinToString("　")); return ev }
            }
        }
        // These beats carry no evidence and return an empty model.
        BiographyBeat.Kind.day, BiographyBeat.Kind.rest -> Unit
    }
    return ev
}

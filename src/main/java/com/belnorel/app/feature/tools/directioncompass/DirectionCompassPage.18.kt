package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle

private fun compassRecordRowClick(
    onSelect: (String) -> Unit,
    record: CompassLocalMeasurementRecord,
) {
    Analytics.click("record_row_highlighted_record_id")
    onSelect(record.id)
}

@Composable
internal fun CompassHomeEntry(model: DirectionCompassViewModel, onClick: () -> Unit) {
    val h = model.archiveHouse
    // Offer to create an archive only once loading finished without one; while loading or on
    // failure keep the generic entry.
    val (title, sub) = when {
        h != null -> "打开住宅档案" to "${h.name} · 补宅向门向，看八方落点"
        model.houseState == CompassHouseArchiveState.Loaded -> "建立住宅档案" to "上传户型图，量好的朝向直接采用"
        else -> "打开住宅档案" to "宅向门向、九宫八方都在这里"
    }
    CompassCinnabarLink(
        title = title, subtitle = sub, systemImage = "square.split.bottomrightquarter",
        eyebrow = "住宅环境", onClick = onClick,
    )
}

@Composable
internal fun CompassRemedySheet(book: TodayDayBook?, profile: HomeProfile, onOpenBiography: () -> Unit) {
    // A missing day book renders nothing.
    val book = book ?: return
    val element = book.person.remedyElement
    // No sheet is shown when the element has no direction name, so the earth text below appears
    // only if directionName returns a value for 土.
    val dir = CompassLexicon.directionName(element) ?: return
    // An empty role adds nothing, giving "添的是土。" rather than empty brackets.
    val roleSuffix = if (book.person.remedyRole.isEmpty()) "" else "（${book.person.remedyRole}）"
    val body = if (element == "土") {
        "小传给${profile.name}添的是土${roleSuffix}。传统说土居中央，盘上没有它的位置——它在屋子的正中，也就是你站着的这里。只是把两套老说法放在一起看，不是要你搬什么。"
    } else {
        "小传给${profile.name}添的是${element}${roleSuffix}。传统把${element}配在${dir}，盘上那一点暖光就挂在那边。只是把两套老说法放在一起看，不是要你往${dir}搬家。"
    }
    CompassSheet(content = {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            CompassSectionTitle(title = "画里添的那一点$element",
                trailing = { compassRemedyTitleContent(profile, element, onOpenBiography) })
            CompassParagraph(body, 15f, BiographyStyle.ink, 5f)
        }
    })
}

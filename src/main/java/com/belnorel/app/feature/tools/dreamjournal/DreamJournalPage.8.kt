package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.BiographyCinnabarPill

// Pill that opens the list of earlier dreams; hidden while the history is empty.
@Composable
private fun PastDreamsPill(viewModel: DreamJournalViewModel, onOpen: () -> Unit) {
    // Nothing is composed for an empty history, so the pill takes no space.
    if (viewModel.history.isEmpty()) return
    // Keyed on onOpen, so the click lambda keeps its identity across recompositions until onOpen
    // changes; the analytics event is logged before opening.
    val onClick = remember(onOpen) {
        {
            Analytics.click("past_dreams_pill_is_writing")
            onOpen()
        }
    }
    // Both labels read history.size on each recomposition, so three past dreams show "以前的梦 · 3".
    DreamPill(onClick, "翻翻以前的梦，共 " + viewModel.history.size + " 个") {
        Text(
            "以前的梦 · " + viewModel.history.size,
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12f, true).copy(fontFeatureSettings = "tnum"),
        )
        Box(Modifier.width(4.dp))
        DreamSymbol("chevron.down", 9.dp, BiographyStyle.ink2, weight = DreamSymbolWeight.Bold)
    }
}

// Note shown when there is no birth profile; preview profiles also get a button to create one.
@Composable
private fun NoProfileNote(model: DreamJournalViewModel, profile: HomeProfile, onCreateProfile: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DreamDeerLying(24f, Modifier.size(24.dp, 22.dp).alpha(0.9f))
        DreamGentleText(
            model.t("noPersonNote", "没有生辰也能记梦。建了档，批语里会多一条「和你的盘对着看」。"),
            Modifier.weight(1f, fill = false),
            12f,
            color = BiographyStyle.ink3,
            lineSpacing = 3f,
        )
        if (profile.isPreview) {
            // The weighted box takes the width the note leaves free (its weight uses fill =
            // false), so the pill sits at the row's far end.
            Box(Modifier.weight(1f))
            BiographyCinnabarPill(
                "建档",
                "person.badge.plus",
                onCreateProfile,
                accessibilityLabel = "建一份自己的档案",
            )
        }
    }
}

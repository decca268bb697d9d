package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.SFSymbolIcon

/**
 * Caption row with the profile title and subtitle on the left and one action chip on the right.
 * Only entries decides which chip shows; extras only feeds the subtitle count.
 */
@Composable
private fun SceneCaption(
    entries: List<HomeProfile>,
    extras: List<HomeProfile>,
    profile: HomeProfile,
    onCreate: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bottom alignment lines the chip up with the subtitle line, not the title.
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // The weight makes this column take all width the chip and spacer leave, which keeps the
        // chip at the far end despite Arrangement.Start.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title can shrink to no less than 80% of its size, so 17 drops to about 13.6 at
            // most.
            ShrinkText(
                ProfileHubCaptionWords.title(profile, entries.size),
                TodayType.serif(17f, bold = true).copy(
                    shadow = Shadow(
                        color = BiographyStyle.paperDeep.copy(alpha = .9f),
                        blurRadius = with(LocalDensity.current) { 8.dp.toPx() },
                    )
                ),
                BiographyStyle.ink,
                minScale = .8f,
            )
            Text(
                ProfileHubCaptionWords.sub(entries.size, extras.size),
                color = BiographyStyle.ink.copy(alpha = .9f),
                style = TodayType.serif(13f).copy(
                    shadow = Shadow(
                        color = BiographyStyle.paperDeep.copy(alpha = .9f),
                        blurRadius = with(LocalDensity.current) { 8.dp.toPx() },
                    )
                ),
            )
        }
        Spacer(Modifier.width(12.dp))
        // With no entries there is nothing to add to yet, so the chip offers creating the first
        // profile instead.
        if (entries.isEmpty()) {
            CaptionChip("先建一份档案", "square.and.pencil", onCreate)
        } else {
            CaptionChip("加一位", "plus", onAdd)
        }
    }
}

@Composable
private fun CaptionChip(label: String, icon: String, onClick: () -> Unit) {
    Row(
        Modifier
            .semantics { contentDescription = ChineseScript.display(label) }
            .pressable(onClick = onClick)
            .background(BiographyStyle.paper.copy(alpha = .92f), CircleShape)
            .border(.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(icon, 10.dp, BiographyStyle.ink, fontWeight = FontWeight.Bold)
        Text(label, color = BiographyStyle.ink, maxLines = 1, style = TodayType.serif(12.5f, bold = true))
    }
}

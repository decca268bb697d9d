package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

// A benefit row: a small vermilion dot, a single-line serif title and a shrinking value.
@Composable
private fun BenefitLine(title: String, value: String) {
    Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(5.dp).background(BiographyStyle.vermilion.copy(alpha = 0.75f), CircleShape))
        // The title has no weight, so the row measures it before the value; maxLines = 1 keeps it
        // on one line.
        Text(title, color = BiographyStyle.ink, maxLines = 1, style = TodayType.serif(15.0f, bold = true))
        // With fill = false, the value gets only the width left after the dot and title, and never
        // stretches past its own content.
        ShrinkText(value, style = TodayType.serif(13.0f), color = BiographyStyle.ink3, modifier = Modifier.weight(1.0f, fill = false), 0.8f)
    }
}

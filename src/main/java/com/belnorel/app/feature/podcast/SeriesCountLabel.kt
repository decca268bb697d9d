/*
 * Shows a lecture count for a series using tabular digits, so the count's width stays steady as it
 * changes.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.wendao.WenDaoEpisode

@Composable
internal fun SeriesCountLabel(episodes: List<WenDaoEpisode>) {
    // A list with zero or one episode shows no label.
    if (episodes.size <= 1) return
    Text("共 ${episodes.size} 讲", color = BiographyStyle.ink3, style = mono(TodayType.serifFixed(12.0f)))
}

/** The style with tabular (monospaced) digits, so counts keep their width. */
internal fun mono(style: TextStyle): TextStyle = style.copy(fontFeatureSettings = "tnum")

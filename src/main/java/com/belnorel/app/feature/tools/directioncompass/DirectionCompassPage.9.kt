package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType

// Heading block of the compass page: the person line with an optional preview badge,
// followed by the direction headline and its explanatory paragraph.
@Composable
internal fun CompassHeading(
    day: Dp,
    profile: HomeProfile,
    book: TodayDayBook?,
    selected: CompassDirection?,
    exactBranch: String?,
    isStartMode: Boolean,
    modifier: Modifier = Modifier,
) {
    val headline: String
    val plain: String
    // Selection wins over start mode, so a chosen direction always replaces the start-mode text.
    // Every branch must assign both headline and plain, or the vals are not definitely assigned.
    when {
        selected != null -> {
            headline = CompassLexicon.headline(selected.code)
            plain = CompassLexicon.plain(selected.code, exactBranch)
        }
        isStartMode -> {
            headline = "面南是正午，面北是子夜。"
            plain = "罗盘上的十二地支，既是方位，也是时辰。"
        }
        else -> {
            headline = CompassLexicon.headline("")
            // Outside start mode the same two sentences are joined by a dash into one paragraph.
            plain = "面南是正午，面北是子夜——罗盘上的十二地支，既是方位，也是时辰。"
        }
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a book only the bare name is shown. With one, the name is followed by 一, the
            // person's measure and objectName.
            if (book != null) {
                Text(
                    text = "${profile.name} · 一${book.person.measure}${book.person.objectName}",
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(14f, true),
                )
            } else {
                Text(
                    text = profile.name,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(14f, true),
                )
            }
            // The 示例 badge appears only for preview profiles and sits in the same row after the
            // person line.
            if (profile.isPreview) {
                Text(
                    text = "示例",
                    modifier = Modifier
                        .border(
                            0.8.dp,
                            BiographyStyle.vermilion.copy(alpha = 0.7f),
                            ContinuousRoundedRectShape(3.dp),
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = BiographyStyle.vermilion,
                    style = TodayType.serifFixed(10f, true),
                )
            }
        }
        Column(
            modifier = Modifier.padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The day size is passed only to the headline, not to the paragraph.
            CompassHeadlineText(headline, day)
            CompassParagraph(plain, 15f, BiographyStyle.ink, 5f)
        }
    }
}

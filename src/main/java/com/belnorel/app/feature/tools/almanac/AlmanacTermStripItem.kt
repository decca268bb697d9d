/*
 * Draws the solar-term strip. AlmanacTermStripItem holds every value the cells share, so the
 * LazyRow item callback only needs an index. AlmanacTermCell then compares its span with the
 * focused span and with the span holding today, and asks the errand model for a fit count. On tap
 * it sends the term's landing date back through onTurnTo.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacErrand
import java.time.Instant

// 节气横条里 LazyRow 的单项内容：按下标取节气并画成一格。
internal class AlmanacTermStripItem(
    private val spans: List<AlmanacTermSpan>,
    private val focus: AlmanacTermSpan,
    private val todaySpan: AlmanacTermSpan,
    private val errand: AlmanacErrand,
    private val today: Instant,
    private val now: Instant,
    private val record: SeasonHuangliDayRecord,
    private val errandModel: AlmanacErrandModel,
    private val viewModel: SeasonViewModel,
    private val onTurnTo: (Instant) -> Unit,
) {
    /**
     * index must be a valid position in spans, so the row's item count has to match spans.size.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        AlmanacTermCell(
            spans[index],
            focus,
            todaySpan,
            errand,
            today,
            now,
            record,
            errandModel,
            viewModel,
            onTurnTo,
        )
    }
}

/**
 * One term of the strip: its word (this / next term) or name, its dates and how many of its days
 * from today on suit the errand; the focused term is tinted, and a tap turns to the term's landing day.
 */
@Composable
internal fun AlmanacTermCell(
    span: AlmanacTermSpan,
    focus: AlmanacTermSpan,
    todaySpan: AlmanacTermSpan,
    errand: AlmanacErrand,
    today: Instant,
    now: Instant,
    record: SeasonHuangliDayRecord,
    errandModel: AlmanacErrandModel,
    viewModel: SeasonViewModel,
    onTurnTo: (Instant) -> Unit,
) {
    // Equality is by start date, so a span rebuilt for the same term still matches the focus.
    val selected = span == focus
    // The lookup lambda lets the errand model fetch day records by key from the view model; a null
    // result hides the fit line at the bottom of the cell.
    val fit = errandModel.fitCount(errand, span, record) { viewModel.huangliRecord(forKey = it) }
    // The tap targets today when the tapped term contains today, and otherwise the term's first
    // day, as chosen by AlmanacTerms.landingDate.
    Column(
        Modifier.width(76.dp)
            .background(
                if (selected) BiographyStyle.vermilion.copy(alpha = 0.1f) else BiographyStyle.paper,
                ContinuousRoundedRectShape(10.dp),
            )
            .plainClickable { onTurnTo(AlmanacTerms.landingDate(span, today)) }
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Only the term holding today gets a relative word from AlmanacTerms.word, measured
        // against now; every other term shows its plain name.
        Text(
            if (span == todaySpan) AlmanacTerms.word(span, now) else span.name,
            style = TodayType.serif(15f, selected),
            color = BiographyStyle.ink,
            maxLines = 1,
        )
        Text(AlmanacTerms.range(span), style = TodayType.serifFixed(10f), color = BiographyStyle.ink3, maxLines = 1)
        // The line joins 宜, the errand name and the count with 天, for example 宜 plus the name
        // followed by 3天.
        if (fit != null) Text("宜${errand.name} ${fit}天", style = TodayType.serifFixed(10f), color = BiographyStyle.vermilion, maxLines = 1)
    }
}

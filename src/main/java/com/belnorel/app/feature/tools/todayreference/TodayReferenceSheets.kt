package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss

// The sheets of the today-reference paper: today's one thing, the week, the two-hour windows, the why, the
// terms, the months and the family. Each reads the book and writes its choices into the page state.

/** Ordinal seal and title at the top of a sheet. */
@Composable
private fun SheetTitle(title: String, ordinal: Int? = null) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (ordinal != null) {
            Text("$ordinal", style = TodayType.serif(12f, bold = true), color = BiographyStyle.vermilion)
        }
        Text(title, style = TodayType.serif(17f, bold = true), color = BiographyStyle.ink)
    }
}

/** A line of body text. */
@Composable
private fun SheetText(text: String, strong: Boolean = false) {
    Text(text, style = TodayType.serif(if (strong) 15f else 13.5f, bold = strong), color = if (strong) BiographyStyle.ink else BiographyStyle.ink2)
}

/** A small tap target in vermilion. */
@Composable
private fun SheetLink(text: String, onClick: () -> Unit) {
    Text(text, Modifier.plainClickable(onClick = onClick), style = TodayType.serif(13f, bold = true), color = BiographyStyle.vermilion)
}

/** Today's one thing, with the seal that marks it done for the day. */
@Composable
internal fun ActionSheet(state: TodayReferencePageState, action: TodayDayBook.Action) {
    SheetTitle(state.cp.t("actionTitle", "今天一件事"))
    SheetText(action.doText, strong = true)
    SheetText(action.why)
    val done = state.isActionDone()
    SheetLink(if (done) state.cp.t("actionDone", "已落印") else state.cp.t("actionDo", "做完了，落个印")) {
        Analytics.click("action_sheet_toggle")
        state.toggleActionDone(action)
    }
}

/** The week strip; a tap picks the day, whose line is shown below. */
@Composable
internal fun WeekSheet(state: TodayReferencePageState, book: TodayDayBook, ordinal: Int) {
    SheetTitle(state.cp.t("weekTitle", "这一周"), ordinal)
    val picked = state.viewModel.pickedWeekDay
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        book.week.forEach { day ->
            val selected = day.date == picked?.date
            Column(
                Modifier
                    .background(if (selected) BiographyStyle.ink else BiographyStyle.paper, RoundedCornerShape(8.dp))
                    .plainClickable { state.viewModel.pick(day.date) }
                    .padding(horizontal = 5.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val tint = if (selected) BiographyStyle.paper else BiographyStyle.ink
                Text(day.weekday, style = TodayType.serif(11f), color = tint)
                Text(TodayReferenceText.shortDate(day.date), style = TodayType.serif(12f, bold = true), color = tint)
                Text(day.weatherWord, style = TodayType.serif(11f), color = tint)
            }
        }
    }
    picked?.let { day ->
        SheetText(day.headline ?: day.note, strong = true)
        day.plain?.let { SheetText(it) }
    }
}

/** The two-hour windows of the day; windows already past stay folded until asked for. */
@Composable
internal fun HoursSheet(state: TodayReferencePageState, hours: List<TodayDayBook.HourWindow>, ordinal: Int) {
    SheetTitle(state.cp.t("hoursTitle", "时辰"), ordinal)
    val hour = TodayReferenceClock.now().atZone(java.time.ZoneId.systemDefault()).hour
    // A window is past when it has ended before this hour and does not wrap past midnight.
    val past = hours.filter { it.startHour < it.endHour && it.endHour <= hour }
    val shown = if (state.showsPastHours) hours else hours - past.toSet()
    shown.forEach { w ->
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val now = TodayReferenceText.window(w, hour)
            Box(
                Modifier
                    .padding(top = 6.dp)
                    .background(if (w.kind == "good") BiographyStyle.vermilion else BiographyStyle.ink3, CircleShape)
                    .padding(3.dp),
            )
            Column {
                Text(w.label + if (now) " · 此刻" else "", style = TodayType.serif(14f, bold = true), color = BiographyStyle.ink)
                SheetText(w.why)
            }
        }
    }
    if (past.isNotEmpty()) {
        SheetLink(if (state.showsPastHours) "收起已过的时辰" else "看已过的 ${past.size} 个时辰") {
            state.showsPastHours = !state.showsPastHours
        }
    }
}

/** Why the day reads as it does: the story, folded to its first paragraph, and the notes as glosses. */
@Composable
internal fun WhySheet(state: TodayReferencePageState, book: TodayDayBook, ordinal: Int) {
    SheetTitle(state.cp.t("whyTitle", "为什么这样说"), ordinal)
    val story = if (state.showsWhy) book.day.story else book.day.story.take(1)
    story.forEach { SheetText(it) }
    if (book.day.story.size > 1) {
        SheetLink(if (state.showsWhy) "收起" else "展开依据") { state.showsWhy = !state.showsWhy }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        book.day.notes.forEach { note ->
            Text(
                note.title,
                Modifier
                    .background(BiographyStyle.paperDeep, CircleShape)
                    .plainClickable { state.gloss = BiographyGloss(note.title, note.text) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = TodayType.serif(12f),
                color = BiographyStyle.ink2,
            )
        }
    }
}

/** The solar terms ahead; a tap opens a term's good and careful days. */
@Composable
internal fun TermsSheet(state: TodayReferencePageState, terms: List<TodayDayBook.TermSpan>) {
    SheetTitle(state.cp.t("termsTitle", "节气里的日子"))
    terms.forEach { term ->
        val open = state.openTerm == term.name
        Column(Modifier.fillMaxWidth().plainClickable { state.openTerm = if (open) null else term.name }) {
            Text(
                "${term.name} · ${TodayReferenceText.monthDay(term.startDate)}–${TodayReferenceText.monthDay(term.endDate)}",
                style = TodayType.serif(14f, bold = true),
                color = BiographyStyle.ink,
            )
            SheetText(term.mood)
            if (open) {
                if (term.bestDays.isNotEmpty()) {
                    SheetText("合适：" + term.bestDays.joinToString("、") { "${TodayReferenceText.monthDay(it.date)}（${it.fit}）" })
                }
                if (term.careDays.isNotEmpty()) {
                    SheetText("留意：" + term.careDays.joinToString("、") { "${TodayReferenceText.monthDay(it.date)}（${it.fit}）" })
                }
            }
        }
    }
}

/** The months of the year; the current one, or the picked one, shows its note. */
@Composable
internal fun MonthsSheet(state: TodayReferencePageState, months: List<TodayDayBook.MonthSpan>) {
    SheetTitle(state.cp.t("monthsTitle", "这几个月"))
    val picked = state.pickedMonth ?: months.firstOrNull { it.isCurrent }?.id
    months.forEach { month ->
        val open = month.id == picked
        Column(Modifier.fillMaxWidth().plainClickable { state.pickedMonth = month.id }) {
            Text(
                "${month.name} ${month.ganZhi} · ${month.toneWord}",
                style = TodayType.serif(14f, bold = open),
                color = if (open) BiographyStyle.ink else BiographyStyle.ink2,
            )
            if (open) SheetText(month.note)
        }
    }
}

/** Today for the other family members; a tap switches the page to that member. */
@Composable
internal fun FamilySheet(state: TodayReferencePageState, family: List<TodayReferenceViewModel.FamilyToday>) {
    SheetTitle(state.cp.t("familyTitle", "家里人的今天"))
    family.forEach { member ->
        Column(
            Modifier.fillMaxWidth().plainClickable {
                Analytics.click("family_sheet_select")
                state.onSelectProfile(member.profile)
            },
        ) {
            Text("${member.profile.name} · ${member.book.day.toneWord}", style = TodayType.serif(14f, bold = true), color = BiographyStyle.ink)
            SheetText(member.book.day.headline)
        }
    }
}

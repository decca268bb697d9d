/*
 * Builds the day-book page for one profile. It draws a heading fitted to the padded width, then a
 * column of reference sheets picked by which parts of the TodayDayBook are present. A preview
 * profile also gets a note and a create-profile button. The trailing number passed to the week,
 * hours and why sheets follows display order, so the why sheet gets 2 when the hours sheet is
 * skipped and 3 otherwise.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton

/**
 * The day-book page: heading, then one sheet per section of the day book. A preview profile
 * also gets a note and a single button to create a profile of one's own.
 *
 * Tap → `onCreateProfile()`.
 */
@Composable
private fun Paper(
    state: TodayReferencePageState,
    book: TodayDayBook,
    width: Dp,
) {
    val profile = state.profile

    // The clock is read once per composition, so the hours choice below holds only until the next
    // recomposition.
    val now = TodayReferenceClock.now()
    val goodHoursOver = TodayReferenceText.goodHoursOver(book.day.hours, now)

    Box(
        Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 10.dp)
    ) {
        // The heading's width is the page width minus the 24dp padding on each side, so a 360dp
        // page gives the heading 312dp.
        Heading(state, book, width - 24.dp * 2)
    }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(top = 26.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Today's action.
        book.day.action?.let {
            // A null action leaves out the whole sheet, with no placeholder.
            ReferenceSheet {
                ActionSheet(state, it)
            }
        }

        // This week.
        ReferenceSheet {
            WeekSheet(state, book, 1)
        }

        // Two-hour branches and the why; with the good hours over and none listed, only the why.
        if (!goodHoursOver && book.day.hours.isEmpty()) {
            ReferenceSheet(true) {
                WhySheet(state, book, 2)
            }
        } else {
            ReferenceSheet(true) {
                HoursSheet(state, book.day.hours, 2)
            }
            ReferenceSheet(true) {
                WhySheet(state, book, 3)
            }
        }

        // Topic terms.
        book.terms?.let { t ->
            if (t.isNotEmpty())
                // Null and empty term lists are treated the same way: neither produces a sheet.
                ReferenceSheet(true) {
                    TermsSheet(state, t)
                }
        }

        // Months.
        book.months?.let { m ->
            if (m.isNotEmpty())
                ReferenceSheet {
                    MonthsSheet(state, m)
                }
        }

        // Family members.
        if (state.viewModel.family.isNotEmpty()) {
            // The family list is read from the view model, not from the book, so it shows even
            // when the book has no family data.
            ReferenceSheet {
                FamilySheet(
                    state,
                    state.viewModel.family
                )
            }
        }
    }

    // Preview profile: a note and the create button.
    if (profile.isPreview) {
        // Make sure the reference symbols are registered.
        ReferenceSymbolRegistry.ensure()
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The key is looked up with inline fallback text, and the {name} placeholder is filled
            // from the profile's name through the map.
            Text(
                state.cp.t(
                    "sampleNote",
                    "\u8fd9\u4e00\u9875\u5199\u7684\u662f\u793a\u4f8b\u6863\u6848\u300c{name}\u300d\u3002" +
                        "\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\uff0c\u5143\u6c14" +
                        "\u6bcf\u5929\u4e3a\u4f60\u7ffb\u4e00\u9875\u3002",
                    mapOf("name" to profile.name)
                ),
                color = BiographyStyle.ink2,
                style = TodayType.serif(13f).withLineSpacing(3f)
            )
            BiographySealButton(
                text = state.cp.t("btnCreate", "\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\u6863\u6848"),
                modifier = Modifier,
                icon = "plus",
                onClick = remember(state) {
                    {
                        // Because the lambda is remembered on state, it stays the same across
                        // recompositions. Each tap logs the click first, then hands off to the
                        // state's create callback.
                        Analytics.click("paper_create_profile")
                        state.onCreateProfile()
                    }
                },
            )
        }
    }
}

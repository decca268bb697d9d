package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable

@Composable
private fun ReadingTabButton(
    tabs: PoetryReadingTabs,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Text(
        text = tabs.title,
        modifier = modifier
            .plainClickable(onClick = {
                Analytics.click("reading_tab_button_reading_tab")
                onClick()
            })
            .padding(top = 10.dp, bottom = 9.dp)
            .semantics {
                contentDescription = ChineseScript.display(tabs.title)
                // The `this.` is required because the `selected` parameter shadows the semantics
                // property; a bare `selected = selected` would try to reassign the parameter and
                // not compile.
                this.selected = selected
                // Together with the selected flag, Role.Tab lets accessibility services announce
                // this text as a tab and whether it is current.
                role = Role.Tab
            },
        color = if (selected) BiographyStyle.ink else BiographyStyle.ink2,
        style = TodayType.serif(15f, selected).copy(letterSpacing = 1.5.sp),
    )
}

@Composable
private fun TranslationContent(entry: PoetryEntry) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        PoetryEntry.readingParagraphs(entry.translation).forEach { paragraph ->
            Prose(paragraph)
        }
    }
}

@Composable
private fun AuthorContent(entry: PoetryEntry) {
    // A missing introduction becomes an empty string, so the author name still renders with no
    // intro.
    val introduction = entry.realAuthorIntroduction ?: ""
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = entry.author,
            color = BiographyStyle.ink,
            style = TodayType.serif(20f, true),
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PoetryEntry.readingParagraphs(introduction).forEach { paragraph ->
                Prose(paragraph)
            }
        }
    }
}

/*
 * Shows a one-line count of the view model's history entries by filling the "{n}" placeholder of a
 * text template, and emits nothing while the history is empty.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.Composable
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

/** Book count — "共 {n} 个梦" — shown only when the history is not empty. */
@Composable
internal fun DreamBookCountLambda(vm: DreamJournalViewModel) {
    if (vm.history.isNotEmpty()) {
        val n = vm.history.size
        val template = vm.t("bookCountFmt", "共 {n} 个梦")
        // Every "{n}" in the template is replaced, so three history entries with the default
        // template read "共 3 个梦".
        Text(
            text = template.replace("{n}", n.toString()),
            style = TodayType.serifFixed(11f),
            color = BiographyStyle.ink3,
            softWrap = false,
            maxLines = 1,
        )
    }
}

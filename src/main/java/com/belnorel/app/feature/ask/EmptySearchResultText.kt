/*
 * Shows a centred message, set 60dp from the top, saying that no conversations matched the search
 * text.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

@Composable
fun EmptySearchResultText(searchText: String) {
    // The message reads "no conversations related to 「…」 found", with the search text inserted
    // verbatim between the brackets.
    Text(
        text = "没有找到「${searchText}」相关的对话",
        modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
        color = BiographyStyle.ink3,
        style = TodayType.serif(13f),
        textAlign = TextAlign.Center,
    )
}

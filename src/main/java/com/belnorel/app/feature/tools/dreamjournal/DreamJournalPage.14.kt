package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import kotlinx.coroutines.launch

private fun headingGloss(onGloss: (DreamGloss) -> Unit, heading: String, it: DreamComposeBook.Feeling) {
    Analytics.click("heading_gloss")
    // A missing line becomes an empty string, so the gloss always has a body; the heading always
    // gets the fixed prefix.
    onGloss(DreamGloss("醒来$heading", it.line ?: ""))
}

@Composable
private fun NewDreamPill(model: DreamJournalViewModel, onStartNewDream: () -> Unit) {
    // Looked up once and shared by the pill's label and its visible text, so both always match.
    val label = model.t("btnNew", "再记一个")
    DreamPill(
        onClick = {
            Analytics.click("new_dream_pill_start_new_dream")
            onStartNewDream()
        },
        label = label,
    ) {
        DreamSymbol("plus", size = 10.dp, tint = BiographyStyle.ink2, weight = DreamSymbolWeight.Bold)
        Box(Modifier.width(4.dp))
        Text(
            text = label,
            style = TodayType.serif(12f, true),
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1
        )
    }
}

@Composable
private fun KeepButton(
    model: DreamJournalViewModel,
    text: String,
    onError: (String) -> Unit,
    onSessionRequired: () -> UserSession,
) {
    val scope = rememberCoroutineScope()
    // Read once per composition so the icon, its tint and the spoken description all reflect the
    // same kept state.
    val isKept = model.currentIsFavorited

    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .requiredSize(44.dp)
            .pressable {
                Analytics.click("keep_button_on")
                // The scope belongs to this composable, so a save still running is cancelled if
                // the button leaves composition.
                scope.launch {
                    keepButtonAction(model, onSessionRequired, onError, text)
                }
            }
            // Screen readers hear whether the dream is already kept.
            .semantics {
                contentDescription = ChineseScript.display(
                    if (isKept) model.t("btnKept", "已在夹页") else model.t("btnKeep", "收进夹页")
                )
            }
    ) {
        DreamSymbol(
            name = if (isKept) "bookmark.fill" else "bookmark",
            size = 16.dp,
            tint = if (isKept) BiographyStyle.vermilion else BiographyStyle.ink2,
            weight = DreamSymbolWeight.Semibold
        )
    }
}

package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.season.getNonEmpty
import com.belnorel.app.shared.AppLightInteractionRecord

// Lays out the result sheets: the heading, the motif, note, psych and wake
// sheets, and the start-new button.
@Composable
private fun ResultSheets(
    scope: ColumnScope,
    viewModel: DreamJournalViewModel,
    profile: HomeProfile,
    book: DreamComposeBook,
    flag: Boolean,
    lightRecords: List<AppLightInteractionRecord>,
    onToggle: (Boolean) -> Unit,
    onSelectGloss: (DreamGloss) -> Unit,
    onStartNew: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onSelectTag: (String) -> Unit,
    onWakeMarked: (String, String) -> Unit,
    sessionProvider: () -> UserSession?,
) {
    // The calls below run in the caller's column, so their order here is the vertical order of the
    // sheets on screen.
    with(scope) {
        // ③ 解读显形 / 键 radio
        Heading(
            viewModel = viewModel,
            book = book,
            flag = flag,
            onToggle = onToggle,
            onSelectGloss = onSelectGloss,
            onStartNew = onStartNew,
            onSelectTag = onSelectTag,
            sessionProvider = sessionProvider,
        )

        // ④ 我注意到的 / motif
        DreamSheet {
            MotifSheet(this, viewModel, book)
        }

        // ⑤ 自己的话 / note
        DreamSheet {
            NoteSheet(this, viewModel, book)
        }

        // ⑥ 心理视角 / psych — 只在有内容时显示 (避免空卡)
        val psych = book.psych?.takeIf { it.view?.getNonEmpty() != null }
        // The psych sheet is skipped both when book.psych is null and when its view yields nothing
        // from getNonEmpty, so both cases look the same to the user.
        if (psych != null) {
            DreamSheet {
                // This passes the narrowed psych, which is never null here, rather than
                // book.psych.
                PsychSheet(this, viewModel, psych)
            }
        }

        // ⑦ 醒来 / wake rail
        DreamSheet {
            WakeSheet(this, viewModel, profile, book, lightRecords, onOpenMoodJournal, onWakeMarked)
        }

        // 再记一个
        DreamSealButton(
            title = viewModel.t("btnNew", "再记一个"),
            leadingIconName = "plus",
            addClicksTrace = false,
            onClick = remember(onStartNew) { { Analytics.click("footer_start_new_dream"); onStartNew() } },
        )
    }
}

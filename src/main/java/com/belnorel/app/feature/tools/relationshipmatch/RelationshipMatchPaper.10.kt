package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.ui.FoldReveal

@Composable
private fun GiveSheet(env: PairPaperEnv) {
    val book = env.book
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val title = cp(env, "secGive", "谁给谁递东西")
        // Pass the Lamp focus only when the scene contains it; otherwise pass null.
        SectionTitle(
            env,
            title,
            if (RelationshipPairFocus.Lamp.exists(book.scene)) RelationshipPairFocus.Lamp else null,
        ) {
            // The toggle is flagged as having a note only when pro is non-null and non-empty.
            NoteToggle(env, "give", RelationshipMatchLogic.Section.Give, !book.give.pro.isNullOrEmpty())
        }

        // Show the book's own heading only when it is non-empty and differs from the section
        // title, so the same heading never appears twice.
        if (book.give.title.isNotEmpty() && book.give.title != title) {
            Gentle { PairText(book.give.title, 15f, BiographyStyle.ink, bold = true, spacingAfter = 4f) }
        }

        // item 之间 hairRule × item；默认无边框无底色，敷在纸上
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            book.give.items.forEachIndexed { index, item ->
                GiveRow(env, item)
                // Draw a rule only between items, never after the last; an empty list draws
                // nothing.
                if (index < book.give.items.size - 1) HairRule(12.dp)
            }
        }

        if (env.showsAllNotes("give", RelationshipMatchLogic.Section.Give)) {
            FoldReveal { ProNote(env, book.give.pro) }
        }
    }
}

@Composable
private fun GiveRow(env: PairPaperEnv, item: RelationshipPairBook.GiveLine) {
    // The fixed 64dp direction column keeps every row's text starting at the same offset.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // 方向列：复用 GiveDirection，固定等宽留白，左对齐
        Box(modifier = Modifier.width(64.dp), contentAlignment = Alignment.TopStart) {
            GiveDirection(env, item)
        }
        // 内容：始终 wrap，不抢占对侧栏位；自然高度，与方向列同顶对齐
        Gentle(Modifier.weight(1f, fill = false)) {
            PairText(item.text, 14f, BiographyStyle.ink2, spacingAfter = 4f)
        }
    }
}

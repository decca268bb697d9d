package com.belnorel.app.feature.tools.dreamjournal

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced

// Lays out the dream's heading: the feeling chip with the new/keep actions, then the title,
// the plain reading, the metaphor and the quoted dream text.
@Composable
private fun Heading(
    model: DreamJournalViewModel,
    book: DreamComposeBook,
    quoteExpanded: Boolean,
    onQuoteToggle: (Boolean) -> Unit,
    onFeelingSelected: (DreamGloss) -> Unit,
    onNewDream: () -> Unit,
    onKeep: (String) -> Unit,
    currentSession: () -> UserSession
) {
    val heading = book.head
    // This stays empty when there is no heading, unlike displayTitle. The size check and the keep
    // action both see the empty string, not the fallback text.
    val title = heading?.title ?: ""
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(end = 8.dp).height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val feeling = book.feeling
            val feelingWord = feeling?.word
            // The chip is shown only when both the feeling and its word are present. Reading both
            // into locals lets them be used as non-null inside the click handler.
            if (feeling != null && feelingWord != null) {
                Row(
                    modifier = Modifier
                        .background(BiographyStyle.paper, CircleShape)
                        .border(0.6.dp, BiographyStyle.hair, CircleShape)
                        .plainClickable { onFeelingSelected(DreamGloss(feelingWord, feeling)) }
                        .semantics {
                            contentDescription = ChineseScript.display("醒来的心情：$feelingWord，点开看一句")
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "醒来 · $feelingWord",
                        style = TodayType.serif(12f, emphasized = true),
                        color = BiographyStyle.ink,
                        softWrap = false,
                        maxLines = 1
                    )
                    DreamSymbol("text.bubble", 10.dp, tint = BiographyStyle.ink3, weight = DreamSymbolWeight.Regular)
                }
            }
            // This weighted spacer keeps the two pills pinned to the right edge whether or not the
            // feeling chip is shown.
            Box(modifier = Modifier.weight(1f))
            NewDreamPill(model, onNewDream)
            KeepButton(model, title, onKeep, currentSession)
        }
        val displayTitle = heading?.title ?: "一个说不清的梦"
        Column(
            modifier = Modifier.padding(end = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            BiographyBalanced {
                // Size is chosen from code points, so a surrogate pair counts as one character.
                // More than 9 code points drops the size from 26 to 22. Because it is measured on
                // title, the fallback text always gets 26.
                Text(
                    displayTitle,
                    style = TodayType.serif(
                        if (title.codePointCount(0, title.length) > 9) 22f else 26f,
                        emphasized = true
                    ).withLineSpacing(8f),
                    color = BiographyStyle.ink
                )
            }
            heading?.plain?.let { plain ->
                DreamGentleText(plain, fontSize = 15f, color = BiographyStyle.ink, lineSpacing = 5f)
            }
            heading?.metaphor?.let { metaphor ->
                DreamGentleText(metaphor, fontSize = 13f, color = BiographyStyle.ink3, lineSpacing = 4f)
            }
            DreamQuote(
                text = book.dream ?: model.trimmedText,
                expanded = quoteExpanded,
                onToggle = onQuoteToggle
            )
        }
    }
}

@Composable
private fun NewDreamPill(model: DreamJournalViewModel, onNewDream: () -> Unit) {
    // Both branches give the same packed ARGB value, 0x246A4E36. The alpha is 0x24, so 36/255,
    // about 14% opacity, over a warm brown. Compose applies ambientColor and spotColor to shadows
    // only from API 28.
    val baseShadow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        android.graphics.Color.argb(0x24, 0x6A, 0x4E, 0x36).toLong()
    } else {
        0x246A4E36L
    }
    Row(
        modifier = Modifier.height(32.dp)
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .shadow(10.dp, CircleShape, ambientColor = Color(baseShadow), spotColor = Color(baseShadow))
            .dreamPressable(
                enabled = model.canNewDream,
                label = ChineseScript.display("新吐一个梦")
            ) {
                model.clearDreamKeepInputFocus()
                onNewDream()
            }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            ChineseScript.display("新吐"),
            style = TodayType.serif(13f, emphasized = true),
            color = BiographyStyle.ink
        )
    }
}

@Composable
private fun KeepButton(
    model: DreamJournalViewModel,
    title: String,
    onKeep: (String) -> Unit,
    currentSession: () -> UserSession
) {
    // Same packed ARGB form as the new-dream pill, but the alpha is 0x2E (46/255, about 18%), so
    // the dark keep button casts a slightly stronger shadow.
    val baseShadow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        android.graphics.Color.argb(0x2E, 0x6A, 0x4E, 0x36).toLong()
    } else {
        0x2E6A4E36L
    }
    Row(
        modifier = Modifier.height(32.dp)
            .background(BiographyStyle.ink, CircleShape)
            .border(0.6.dp, BiographyStyle.ink.copy(alpha = 0.3f), CircleShape)
            .shadow(10.dp, CircleShape, ambientColor = Color(baseShadow), spotColor = Color(baseShadow))
            .dreamPressable(
                enabled = model.canKeep,
                label = ChineseScript.display("留下来，留给今晚的自己")
            ) { onKeep(DreamJournalStore.composeSuggestedTitle(title, model.trimmedText, currentSession())) }
            .padding(horizontal = 17.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            ChineseScript.display("留下来"),
            style = TodayType.serif(13f, emphasized = true),
            color = BiographyStyle.paper
        )
    }
}

@Composable
private fun DreamQuote(text: String, expanded: Boolean, onToggle: (Boolean) -> Unit) {
    val quote = text.trim()
    // A blank or whitespace-only dream renders nothing at all, neither the box nor the toggle.
    if (quote.codePointCount(0, quote.length) == 0) return
    // Only quotes over 36 code points are clamped to 3 lines and get the toggle. A quote of
    // exactly 36 is shown whole with no toggle.
    val long = quote.codePointCount(0, quote.length) > 36
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(BiographyStyle.paper.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
            .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(8.dp))
            .padding(horizontal = 13.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        DreamGentleText(
            text = quote,
            fontSize = 12.5f,
            color = BiographyStyle.ink2,
            lineSpacing = 3f,
            maxLines = if (expanded || !long) null else 3,
            italic = true
        )
        if (long) {
            Text(
                ChineseScript.display(if (expanded) "收起" else "展开"),
                style = TodayType.serif(11f, emphasized = true),
                color = BiographyStyle.ink3,
                modifier = Modifier.dreamPressable(
                    label = ChineseScript.display(if (expanded) "收起梦的原文" else "展开梦的原文")
                ) { onToggle(!expanded) }
            )
        }
    }
}

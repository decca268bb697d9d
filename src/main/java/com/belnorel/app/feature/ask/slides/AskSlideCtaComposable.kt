/*
 * Draws a slide's closing call-to-action: headline, subtitle, up to three tappable opener
 * questions, a full-width ask button, then the brand footer. Styling comes only from the
 * constructor fields: serif picks the headline font, isBlock whitens the headline and changes the
 * top paddings, isPhoto lightens text, and pal supplies accent colors. Tapping an opener passes
 * its text to onOpener, and tapping the button calls onAsk. A null callback passes false to
 * pressable for that control.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.pressable
import com.belnorel.app.shared.SFSymbolIcon

internal class AskSlideCtaComposable(
    val serif: Boolean,
    val isBlock: Boolean,
    val fg: Color,
    val isPhoto: Boolean,
    val pal: AskSlidePalette,
    val onAsk: (() -> Unit)?,
    val content: AskSlideContent,
    val template: AskSlideTemplate,
    val onOpener: ((String) -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SlideText(
            "放到你身上，\n会是什么样？",
            (if (serif) AskSlideFonts.serif(30.0, true) else AskSlideFonts.sans(30.0, askWeightHeavy)).spaced(8.0),
            if (isBlock) Color.White else fg,
            modifier = Modifier.padding(top = if (isBlock) 6.dp else 12.dp),
        )
        // Block templates push the subtitle 62dp below the headline instead of 12dp.
        SlideText(
            "读到这儿是通用的说法；落到你自己的日子，还得看你的情况。",
            AskSlideFonts.sans(14.0),
            if (isPhoto) Color.White.op(0.75f) else pal.sub,
            modifier = Modifier.padding(top = if (isBlock) 62.dp else 12.dp),
        )
        Column(
            modifier = Modifier
                .padding(top = 22.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Any openers past the third are dropped; an empty list draws no rows but keeps the
            // column's 22dp top padding.
            for (q in content.openers.take(3)) {
                // Night and photo templates get a more opaque fill.
                val pastelOpener = template == AskSlideTemplate.Night || isPhoto
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pressable(onOpener != null, 0.97f, 0.85f) { onOpener?.invoke(q) }
                        .background(Color.White.op(if (pastelOpener) 0.95f else 0.85f), cont(14.0))
                        .border(1.dp, pal.accent.op(0.35f), cont(14.0))
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon("bubble.left.fill", 12.dp, pal.accent)
                    // Weight lets the text take the space left after the icon, so a long question
                    // is cut to one line with an ellipsis.
                    SlideText(
                        q,
                        AskSlideFonts.sans(14.0, FontWeight.SemiBold),
                        OpenerInk,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        Flex(0.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pressable(onAsk != null, 0.97f, 0.85f) { onAsk?.invoke() }
                .background(pal.accent, CircleShape)
                .padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SlideText("直接提问", AskSlideFonts.sans(15.0, askWeightHeavy), pal.onAccent)
            SFSymbolIcon("arrow.right", 13.dp, pal.onAccent, weight = askWeightHeavy)
        }
        // Null colour is passed outside photo templates; photo slides get 70% white.
        AskSlideBrandFoot(pal, modifier = Modifier.padding(top = 14.dp), color = if (isPhoto) Color.White.op(0.7f) else null)
    }
}

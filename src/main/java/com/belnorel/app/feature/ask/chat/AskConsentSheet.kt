/*
 * Renders the sheet that explains where a question's data goes before the user asks, along with
 * the two modal configurations used to present such sheets. AskConsentSheet shows a spinner until
 * an AskConsentInfo is supplied. It then lists the recipient, purpose, data categories and
 * retention in a scrolling area, while the main button and an optional decline link stay pinned
 * underneath. readOnly swaps the title and button label and hides the decline link, so the same
 * layout serves as an informational view. askSheetPaper paints the paperDeep background and
 * stretches it down over the bottom safe inset.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.sansStyle
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.AskConsentInfo
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.AppModalDetent
import com.belnorel.app.ink.AppPrimaryButton
import com.belnorel.app.shared.AppSpinner

/**
 * The consent sheet opens at Medium and can be dragged up to Large; its paperDeep background
 * matches what askSheetPaper paints.
 */
internal val askConsentModalConfiguration = AppModalConfiguration(
    detents = listOf(AppModalDetent.Medium, AppModalDetent.Large),
    initialDetent = AppModalDetent.Medium,
    backgroundColor = BiographyStyle.paperDeep,
)

/**
 * Large is the only detent here, so a sheet presented with this configuration opens at full height
 * with no intermediate stop.
 */
internal val askPaperSheetModalConfiguration = AppModalConfiguration(
    detents = listOf(AppModalDetent.Large),
    initialDetent = AppModalDetent.Large,
    backgroundColor = BiographyStyle.paperDeep,
)

/**
 * A null info means the content is still loading. The caller swaps in a non-null value to reveal
 * the text and enable the main button.
 */
@Composable
internal fun AskConsentSheet(
    info: AskConsentInfo?,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
) {
    // Column —— 滚动区 weight(1f)，主按钮 + 「先不问了」固定在底部，杜绝滚动后找不到按钮。
    Column(
        modifier = modifier
            .fillMaxSize()
            .askSheetPaper()
            .padding(horizontal = 26.dp)
            .padding(bottom = 14.dp),
    ) {
        // The scroll state is remembered across recompositions, so the scroll position survives
        // when info changes from null to loaded.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = if (readOnly) "你的数据去向" else "问之前，先说清楚",
                modifier = Modifier.padding(top = 8.dp),
                color = BiographyStyle.ink,
                style = TodayType.serif(20f, bold = true),
            )
            if (info != null) {
                Text(
                    text = "你的提问会交给 ${info.recipient} 来回答。",
                    modifier = Modifier.padding(top = 10.dp),
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(14f),
                )
                Text(
                    text = info.purpose,
                    modifier = Modifier.padding(top = 8.dp),
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(13f).withLineSpacing(4f),
                )
                Column(
                    modifier = Modifier.padding(top = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Categories render one row each, in list order; an empty list draws no rows,
                    // but the 14.dp top padding of this Column still takes space.
                    info.dataCategories.forEach { cat ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // 朱砂小点，4×4。
                            Box(
                                Modifier
                                    .size(4.dp)
                                    .alignBy { it.measuredHeight }
                                    .clip(CircleShape)
                                    .background(BiographyStyle.vermilion.copy(alpha = 0.7f)),
                            )
                            // alignByBaseline pairs with the dot's alignBy on measuredHeight, so
                            // the dot's bottom edge sits on the first text baseline; a category
                            // that wraps keeps its dot beside the first line.
                            Text(
                                text = cat,
                                modifier = Modifier.weight(1f).alignByBaseline(),
                                color = BiographyStyle.ink,
                                style = TodayType.serif(13f).withLineSpacing(3f),
                            )
                        }
                    }
                }
                Text(
                    text = info.retention,
                    modifier = Modifier.padding(top = 14.dp),
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12f).withLineSpacing(3f),
                )
            } else {
                // This placeholder fills the content area while info is null, and the main button
                // below stays disabled until then.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    AppSpinner(color = BiographyStyle.ink3, size = 20.dp)
                }
            }
            // The trailing spacer leaves a gap between the last text and the pinned button when
            // the area is scrolled to its end.
            Spacer(Modifier.height(18.dp))
        }
        // onAccept can fire only once info is non-null; in readOnly mode the same callback acts as
        // the acknowledge action.
        AppPrimaryButton(onClick = onAccept, enabled = info != null) {
            // The label takes whatever content colour is current in the button's scope rather than
            // a fixed colour.
            val tint = LocalContentColor.current
            Text(
                text = if (readOnly) "知道了" else "同意并继续",
                color = tint,
                style = sansStyle(16f, FontWeight.SemiBold),
            )
        }
        if (!readOnly) {
            // With indication set to null, a tap shows no ripple; the 40.dp minimum height makes
            // the touch target taller than the text alone.
            val interaction = remember { MutableInteractionSource() }
            Box(
                Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .heightIn(min = 40.dp)
                    .clickable(interactionSource = interaction, indication = null, onClick = { onDecline() }),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "先不问了",
                    color = BiographyStyle.ink3,
                    textAlign = TextAlign.Center,
                    style = TodayType.serif(14f),
                )
            }
        }
    }
}

@Composable
internal fun Modifier.askSheetPaper(): Modifier {
    // The rect is the node's height plus the bottom inset, so the paper runs past the layout's
    // bottom edge. For example, a 600px node with a 34.dp inset at density 3 draws 600 + 102 =
    // 702px tall.
    val bottomInset = LocalAppSafeInsets.current.bottom
    return drawBehind {
        drawRect(
            color = BiographyStyle.paperDeep,
            size = Size(width = size.width, height = size.height + bottomInset.toPx()),
        )
    }
}

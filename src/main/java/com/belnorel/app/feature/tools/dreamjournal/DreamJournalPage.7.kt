package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.season.support.ShrinkText

/**
 * 写梦卡片：标题与往日入口、输入框、实时命中、感受、示例、错误提示和提交按钮。
 */
@Composable
internal fun WritingSheet(
    viewModel: DreamJournalViewModel,
    profile: HomeProfile,
    hasProfileForLens: Boolean,
    liveHits: List<DreamLiveLexicon.Hit>,
    isWriting: Boolean,
    focusRequester: FocusRequester,
    onWritingChange: (Boolean) -> Unit,
    onSetWriting: (Boolean) -> Unit,
    onScrollToBook: () -> Unit,
    onCreateProfile: () -> Unit,
    submitCompose: () -> Unit,
) {
    // The rows below appear and disappear with input and state, so height changes animate over 250
    // ms.
    DreamSheet(
        modifier = Modifier.animateContentSize(animationSpec = tween(250, easing = easeInOut)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                ShrinkText(
                    viewModel.t("emptyHead", "昨夜的梦，趁还记得"),
                    style = TodayType.serif(24f, bold = true),
                    color = BiographyStyle.ink,
                    minFontScale = 0.85f,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The weighted spacer pushes the pill to the row's end. The title's fill = false
                // weight lets it take only the width it needs.
                Box(Modifier.weight(1f))
                // Leaves writing mode before scrolling, so the book is reached with the field
                // closed.
                PastDreamsPill(viewModel) {
                    onSetWriting(false)
                    onScrollToBook()
                }
            }
            ShrinkText(
                viewModel.t("emptyValue", "写几句，翻梦书，留一件今天就能做的小事。"),
                style = TodayType.serif(14f),
                color = BiographyStyle.ink2,
                minFontScale = 0.80f,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            DreamField(viewModel, isWriting, focusRequester, onWritingChange)
            // Counts Unicode code points rather than UTF-16 units, so an emoji or other
            // surrogate-pair character counts as one. The counter appears only from 1500 onward
            // and is shown against 2000.
            val length = viewModel.dreamText.codePointCount(0, viewModel.dreamText.length)
            if (length >= 1500) {
                Text(
                    "$length / 2000",
                    style = TodayType.serifFixed(11f).copy(fontFeatureSettings = "tnum"),
                    color = BiographyStyle.ink3,
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 0.dp),
                )
            }
        }
        if (liveHits.isNotEmpty()) LiveHitsRow(liveHits)
        FeelingsRow(viewModel)
        // The sample shows only while the trimmed text is empty, so whitespace-only input still
        // shows it.
        if (viewModel.trimmedText.isEmpty()) {
            DreamSampleLeaf(
                viewModel.t("sampleTitle", "翻过梦书，纸上会有"),
                hasProfile = hasProfileForLens,
            )
        }
        if (!hasProfileForLens) NoProfileNote(viewModel, profile, onCreateProfile)
        viewModel.errorMessage?.let {
            Text(it, style = TodayType.serif(13f), color = BiographyStyle.vermilion)
        }

        // Whitespace-only text counts as empty here. While composing, the seal button stays up so
        // its in-progress label remains visible.
        if (viewModel.trimmedText.isEmpty() && !viewModel.isComposing) {
            DreamIdleComposeButton(
                title = viewModel.t("btnComposeIdle", "先写一句，再翻梦书"),
                onClick = { onSetWriting(true) },
            )
        } else {
            DreamSealButton(
                title = viewModel.t(
                    if (viewModel.isComposing) "btnComposing" else "btnCompose",
                    if (viewModel.isComposing) "正在翻梦书" else "记下这个梦",
                ),
                symbol = if (viewModel.isComposing) null else "moon.stars",
                enabled = viewModel.canCompose,
                onClick = submitCompose,
            )
        }
    }
}

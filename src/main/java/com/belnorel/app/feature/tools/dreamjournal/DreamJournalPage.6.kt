package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle

// ─── 底部温和提示 ─────────────────────────────────────────────────────────

@Composable
private fun Tail(viewModel: DreamJournalViewModel) {
    val text = viewModel.t(
        "tail",
        "梦境记录只帮你留住与整理，不做任何判断或预测。民俗、典籍文字与心理学的说法，都只是一般性的参考，与现实无关，也不能替代医生或心理咨询师的专业意见。",
    )
    // Chained paddings add up: 24dp on the left and right, plus 36dp on top only, adding space
    // above without widening the side margins.
    DreamGentleText(
        text = text,
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 36.dp),
        fontSize = 11f,
        color = BiographyStyle.ink3,
        lineHeight = 3f,
    )
}

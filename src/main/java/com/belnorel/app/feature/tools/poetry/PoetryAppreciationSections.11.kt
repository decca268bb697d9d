package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import kotlinx.coroutines.launch

/**
 * 12 · 更多 —— 展开色带：再读一首 · 入诗池/出池 · 已抄录折叠。
 */

@Composable
private fun MoreSheet(
    entry: PoetryEntry,
    pooled: Boolean,
    onPool: () -> Unit,
    onCopied: () -> Unit,
    context: PaperContext,
) = with(context) {
    // Three parts in a fixed order, 8dp apart: re-read, pool toggle, copied fold.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // 再读一首：全宽按钮
        Row(
            Modifier.fillMaxWidth().height(46.dp)
                .pressable(enabled = !library.isLoading,
                           onClick = {
                               Analytics.click("more_sheet_gloss")
                               onDismissGloss()
                               scope.launch {
                                   // Dismisses the current gloss first, then launches the new
                                   // request in scope so the click handler returns at once. The
                                   // button is disabled while library.isLoading, so it cannot
                                   // start a request during a library load.
                                   gloss.gloss(language = language,
                                               aiPreferProxy = aiPreferProxy)
                               }
                           })
                .background(BiographyStyle.paperDeep,
                            ContinuousRoundedRectShape(13.dp))
                .border(0.8.dp, BiographyStyle.hair,
                        ContinuousRoundedRectShape(13.dp))
                .semantics {
                    // Routed through ChineseScript.display so the spoken label follows the active
                    // script instead of the raw literal.
                    contentDescription = ChineseScript.display("再读一首")
                    // The row is made clickable by pressable rather than being a Button, so the
                    // role is set here for accessibility services.
                    role = Role.Button
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("再读一首",
                style = TodayType.serif(16f, true).copy(letterSpacing = 2.sp), color = BiographyStyle.ink)
            InkGlyph(InkGlyphKind.Forward, size = 11.dp, tint = BiographyStyle.ink)
        }

        // 入诗池 / 出池
        PoolSection(entry = entry, pooled = pooled, onPool = onPool,
                    onCopied = onCopied, context = context)

        // 已抄录
        CopiedSection(entry = entry, context = context)
    }
}

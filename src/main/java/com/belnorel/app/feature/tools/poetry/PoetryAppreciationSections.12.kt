package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

import kotlinx.coroutines.launch

/**
 * Collapsible pool picker. The caller owns the open state through showsPools, and this section
 * only reports taps through onTogglePools.
 */
@Composable
private fun PoolSection(
    entry: PoetryEntry,
    showsPools: Boolean,
    onTogglePools: () -> Unit,
    onClosePools: () -> Unit,
    ctx: PaperContext
) {
    val lib = ctx.library
    // Animates the height change over 250 ms when the pool groups appear or disappear.
    Column(
        modifier = Modifier.padding(top = 4.dp)
            .animateContentSize(animationSpec = tween(250, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // 分类切换：换一类读
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                .plainClickable(onClick = { Analytics.click("pool_section_shows_pools_toggle"); onTogglePools() })
                .semantics {
                    // The spoken label names the current pool, because the visible title alone
                    // gives screen readers no context.
                    contentDescription = ChineseScript.display("换一类读，现在读的是" + lib.pool.title)
                    role = Role.Button
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("换一类读", color = BiographyStyle.ink, style = TodayType.serif(14.0f, true))
            // This weighted spacer pushes the pool title and arrow to the trailing edge.
            Box(Modifier.weight(1.0f))
            Text(lib.pool.title, color = BiographyStyle.ink2, style = TodayType.serif(13.0f))
            // The ±90° rotation flips the arrow 180° between the open and closed states.
            InkGlyph(InkGlyphKind.Forward,
                Modifier.rotate(if (showsPools) -90.0f else 90.0f),
                size = 10.dp, color = BiographyStyle.ink3
            )
        }
        if (showsPools) {
            PoolGroup(s = "耳熟还是少见", pools = listOf(PoetryPool.All, PoetryPool.Familiar, PoetryPool.Fresh), ctx = ctx, onClosePools = onClosePools)
            PoolGroup(s = "写什么", pools = PoetryTag.themes.map { PoetryPool.Tag(it) }, ctx = ctx, onClosePools = onClosePools)
            PoolGroup(s = "谁写的", pools = PoetryTag.eras.map { PoetryPool.Tag(it) }, ctx = ctx, onClosePools = onClosePools)
            if (!lib.isOnToday()) {
                // Shown only when the library is off today's poem. The gloss is dismissed first,
                // then loadGloss runs in ctx.scope, so the tap returns immediately.
                Box(
                    modifier = Modifier
                        .plainClickable(onClick = { Analytics.click("pool_section_gloss")
                            ctx.onDismissGloss()
                            ctx.scope.launch { lib.loadGloss(ctx.onDeckItems) } })
                        .padding(vertical = 6.dp)
                        .height(32.dp)
                        .background(BiographyStyle.paperDeep, CircleShape)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("回到今天这首", color = BiographyStyle.ink, style = TodayType.serif(13.0f, true))
                }
            }
        }
    }
}

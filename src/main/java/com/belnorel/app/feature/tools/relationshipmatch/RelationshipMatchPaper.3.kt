package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable

// MARK: - Pair sheet

@Composable
private fun PairSheet(content: @Composable () -> Unit) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Modifier order matters here. The shadow comes before clip so the clip does not cut it off,
    // and the border comes after clip so it follows the shape. Padding comes last so only the
    // content is inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(horizontal = 18.dp)
            .padding(top = 18.dp, bottom = 18.dp)
            .animateContentSize(spring(dampingRatio = 0.86f, stiffness = 305f)),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

// MARK: - 示例横幅

@Composable
private fun DemoBanner(env: PairPaperEnv) {
    val shape = ContinuousRoundedRectShape(12.dp)
    // Top alignment keeps the tag and button level with the first line when the text wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, BiographyStyle.hair, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SampleTag(env.copy)
        Gentle(modifier = Modifier.weight(1f, fill = false)) {
            // The {a} and {b} placeholders are filled with the two sample profiles' names.
            PairText(
                env.cp(
                    "demoBanner", "这是两份示例档案「{a}」和「{b}」的合卷，不是你的。",
                    mapOf(
                        "a" to env.book.a.name,
                        "b" to env.book.b.name,
                    ),
                ),
                13f,
                BiographyStyle.ink2,
                lineSpacing = 3f,
            )
        }
        // The spacer's near-zero weight leaves almost all of the weighted width to the text.
        // Because the text uses fill = false, it takes only the room it needs, and it can never
        // crowd out the fixed-size leave button.
        Spacer(Modifier.weight(0.0001f, fill = true))
        // The tap is logged to Analytics before env.onLeaveDemo runs.
        Box(
            modifier = Modifier
                .height(28.dp)
                .pressable { Analytics.click("demo_banner_leave_demo"); env.onLeaveDemo() }
                .border(0.8.dp, BiographyStyle.hair, CircleShape)
                .padding(horizontal = 10.dp)
                .semantics {
                    // The visible text is only "收起". This semantics block gives screen readers the
                    // fuller label and a Button role.
                    contentDescription = ChineseScript.display("收起示例")
                    role = Role.Button
                },
            contentAlignment = Alignment.Center,
        ) {
            PairText(
                env.cp("btnLeaveDemo", "收起"),
                13f,
                BiographyStyle.ink,
                medium = true,
            )
        }
    }
}

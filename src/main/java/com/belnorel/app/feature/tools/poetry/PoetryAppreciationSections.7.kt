package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut

@Composable
private fun ReadingTabs(
    entry: PoetryEntry,
    selected: PoetryReadingTabs,
    onSelected: (PoetryReadingTabs) -> Unit,
    context: PaperContext,
) {
    val tabs = availableTabs(entry)
    // With no tabs, nothing is drawn, not even the hairline.
    if (tabs.isEmpty()) return
    // A selection that is not among this entry's available tabs falls back to the first one, so a
    // tab kept from another entry never leaves the row without a selection.
    val current = selected.takeIf { it in tabs } ?: tabs.first()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Hairline()
        // Each tab's x position in the row and its width, for the sliding indicator.
        val tabPositions = remember { mutableStateMapOf<PoetryReadingTabs, Pair<Float, Int>>() }
        val density = LocalDensity.current
        val currentPlacement = tabPositions[current]
        // The measurements are in pixels and are turned into dp with the current density. They
        // share the 200 ms easing used by the content crossfade.
        val indicatorX by animateDpAsState(
            targetValue = with(density) { (currentPlacement?.first ?: 0f).toDp() },
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabX",
        )
        val indicatorWidth by animateDpAsState(
            targetValue = with(density) { (currentPlacement?.second ?: 0).toDp() },
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabW",
        )
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(26.dp),
                verticalAlignment = Alignment.Top,
            ) {
                tabs.forEach { tabs ->
                    val isSelected = tabs == current
                    ReadingTabButton(
                        tabs = tabs,
                        isSelected = isSelected,
                        onClick = { onSelected(tabs) },
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            tabPositions[tabs] = coordinates.positionInParent().x to coordinates.size.width
                        },
                    )
                }
            }
            // The indicator is drawn only after the current tab has reported its position. Until
            // then the animated targets sit at 0.
            if (currentPlacement != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = indicatorX, y = 0.dp)
                        .width(indicatorWidth)
                        .height(1.5.dp)
                        .background(BiographyStyle.ink, CircleShape),
                )
            }
        }
        // This is keyed on the resolved tab, not on the incoming selection.
        Crossfade(
            targetState = current,
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabContent",
        ) { activeTab ->
            when (activeTab) {
                PoetryReadingTabs.Translation -> TranslationContent(entry)
                PoetryReadingTabs.Appreciation -> AppreciationContent(entry, context)
                PoetryReadingTabs.Author -> AuthorContent(entry)
            }
        }
    }
}

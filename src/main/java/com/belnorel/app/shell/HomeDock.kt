/*
 * Compose UI for the home screen's bottom tab dock. Both background variants paint the same stack
 * in order: a base fill, a veil, a wash, a top rim faded out by a gradient mask, and a gradient
 * outline. The plain variant clips with a modifier, and the bulged variant clips to a custom path
 * by hand. HomeBottomDock places a clickable strip over the bulge above a BottomTabBar inside
 * HomeDockSurface. The selected tab is held by the caller, and each tap logs an analytics click
 * before calling onSelectTab.
 */
package com.belnorel.app.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.ink.InkDockTabIcon

/**
 * Base fill, drawn first under the veil and wash layers in both background variants.
 */
private val UltraThinMaterialApprox = hex("FBF6EC")

/** Name used for this tab in analytics events. */
val HomeTab.analyticsName: String get() = when (this) {
    HomeTab.Today -> "today"; HomeTab.Season -> "season"; HomeTab.Ask -> "ask"
    HomeTab.MindTrace -> "mind_trace"; HomeTab.Profile -> "profile"
}

/**
 * A null bulge picks the clipped rounded-rectangle background, and any bulge picks the
 * path-clipped background built from HomeDockBulgeShape.
 */
@Composable
fun HomeDockBackground(cornerRadius: Dp, modifier: Modifier = Modifier, bulge: HomeDockBulge? = null) {
    if (bulge == null) HomeDockPlainBackground(cornerRadius, modifier)
    else HomeDockBulgedBackground(cornerRadius, bulge, modifier)
}

@Composable
private fun HomeDockPlainBackground(cornerRadius: Dp, modifier: Modifier) {
    // Recreated only when cornerRadius changes. A radius of zero or below gives a plain rectangle.
    // Otherwise two corners get cornerRadius and the other two get 0.dp.
    val shape = remember(cornerRadius) {
        if (cornerRadius <= 0.dp) RectangleShape
        else ContinuousRoundedRectShape(cornerRadius, cornerRadius, 0.dp, 0.dp)
    }

    // The clip comes before every later modifier, so the fills, rim and outline all stay inside
    // the shape. Each background paints over the one before it.
    Box(modifier = modifier.clip(shape)
        .background(UltraThinMaterialApprox)
        .background(HomeDockStyle.warmVeil)
        .background(HomeDockStyle.frostWash)
        // Rim: the top highlight, masked so it fades out over the top 40% of the
        // height, then a vertical-gradient outline along the shape.
        .drawWithContent {
            drawContent()
            val w = size.width; val h = size.height
            drawIntoCanvas { c ->
                c.saveLayer(Rect(0f, 0f, w, h), Paint())
                // With h = 100px, the mask is fully opaque at y = 0 and 40% opaque at 20px. It
                // turns transparent at 40px, and the gradient clamps to transparent below that, so
                // the rim is gone from 40px down.
                drawRect(HomeDockStyle.topRim(h))
                // DstIn mask: keeps the rim fully at the top and clears it by 40% of the height.
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White, Color.White.copy(alpha = 0.4f), Color.Transparent),
                        startY = 0f,
                        endY = h * 0.4f
                    ),
                    blendMode = BlendMode.DstIn
                )
                c.restore()
            }
            // The stroke is centred on the outline, and the outer half is clipped away. About
            // 0.55dp of the 1.1dp stroke stays visible inside the shape.
            drawOutline(
                outline = shape.createOutline(size, layoutDirection, this),
                brush = Brush.verticalGradient(HomeDockStyle.borderColors, 0f, h),
                style = Stroke(width = 0.55.dp.toPx() * 2f)
            )
        })
}

@Composable
private fun HomeDockBulgedBackground(cornerRadius: Dp, bulge: HomeDockBulge, modifier: Modifier) {
    // Rebuilt only when the radius or the bulge changes.
    val shape = remember(cornerRadius, bulge) { HomeDockBulgeShape(cornerRadius, bulge) }

    Box(
        modifier = modifier.drawWithContent {
        // Relies on HomeDockBulgeShape returning a path-based outline. Any other Outline subtype
        // would fail this cast.
        val outline = shape.createOutline(size, layoutDirection, this) as Outline.Generic
        val path = outline.path
        // The canvas state and the size are saved here so that the finally block can undo the clip
        // and reset the size even if drawing throws.
        val originalSize = drawContext.size
        drawContext.canvas.save()

        try {
            // Nothing here clips through a modifier, so this clip keeps the full-size rects and
            // the rim inside the bulge path.
            drawContext.transform.clipPath(path, ClipOp.Intersect)
            drawRect(UltraThinMaterialApprox)
            drawRect(HomeDockStyle.warmVeil)
            drawRect(HomeDockStyle.frostWash)
            val w = size.width; val h = size.height
            // The same masked rim as the plain background, now also limited by the path clip.
            drawIntoCanvas { c ->
                c.saveLayer(Rect(0f, 0f, w, h), Paint())
                drawRect(HomeDockStyle.topRim(h))
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White, Color.White.copy(alpha = 0.4f), Color.Transparent),
                        startY = 0f,
                        endY = h * 0.4f
                    ),
                    blendMode = BlendMode.DstIn
                )
                c.restore()
            }
            // The path is stroked inside the same clip, so only the inner half of the 1.1dp stroke
            // shows, as in the plain variant.
            drawPath(
                path = path,
                brush = Brush.verticalGradient(HomeDockStyle.borderColors, 0f, h),
                style = Stroke(width = 2f * 0.55.dp.toPx())
            )
        } finally {
            drawContext.canvas.restore()
            drawContext.size = originalSize
        }
    })
}

/**
 * Dock container: draws the dock background (rounded, optionally bulged)
 * behind [content].
 */
@Composable
fun HomeDockSurface(
    modifier: Modifier = Modifier,
    bulge: HomeDockBulge? = null,
    content: @Composable () -> Unit
) {
    // The Box takes its size from content. matchParentSize sizes the background to that result
    // without affecting measurement. The corner radius is fixed at 26.dp.
    Box(modifier = modifier) {
        HomeDockBackground(26.dp, Modifier.matchParentSize(), bulge)
        content()
    }
}

@Composable
fun HomeBottomDock(
    selectedTab: HomeTab,
    onSelectTab: (HomeTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // indexOf returns -1 for a missing entry, which coerceAtLeast maps to 0. If Ask were third of
    // five entries, beforeAsk = 2 and afterAsk = 2, so the hit strip would take the middle fifth
    // of the row.
    val bulge = AskDockSeal.bulge
    val askTabIndex = HomeTab.entries.indexOf(HomeTab.Ask).coerceAtLeast(0)
    val beforeAsk = askTabIndex.toFloat()
    val afterAsk = (HomeTab.entries.size - askTabIndex - 1).toFloat()

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        HomeDockSurface(bulge = bulge) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Hit area over the bulge, lined up with the Ask tab below.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(bulge.rise)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Spacers are skipped at zero because Modifier.weight requires a positive
                    // value.
                    if (beforeAsk > 0f) {
                        Spacer(Modifier.weight(beforeAsk))
                    }
                    // An empty box that fills the bulge's height. Tapping it acts like tapping the
                    // Ask tab, including the analytics event.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .plainClickable {
                                Analytics.click("dock_tab_${HomeTab.Ask.analyticsName}")
                                onSelectTab(HomeTab.Ask)
                            }
                    )
                    if (afterAsk > 0f) {
                        Spacer(Modifier.weight(afterAsk))
                    }
                }

                // The background is off here because HomeDockSurface already draws it behind the
                // whole column.
                BottomTabBar(
                    selectedTab = selectedTab,
                    onSelectTab = onSelectTab,
                    showsBackground = false
                )
            }
        }
    }
}

@Composable
fun BottomTabBar(
    selectedTab: HomeTab,
    onSelectTab: (HomeTab) -> Unit,
    modifier: Modifier = Modifier,
    showsBackground: Boolean = true
) {
    // The bar has a fixed height. Without its own background it relies on the parent to paint
    // behind it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(HomeShellMetrics.bottomTabBarHeight),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Flat variant: a cornerRadius of 0.dp makes the plain background pick RectangleShape.
        if (showsBackground) HomeDockBackground(cornerRadius = 0.dp, modifier = Modifier.matchParentSize())

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 8.dp,
                    top = HomeShellMetrics.tabBarTopPadding,
                    end = 8.dp,
                    bottom = HomeShellMetrics.tabBarBottomPadding
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            HomeTab.entries.forEach { tab ->
                val isSelected = selectedTab == tab
                val isAskTab = tab == HomeTab.Ask
                // The selected state wins. Otherwise Ask gets its own ink at 0.86 alpha, and the
                // other tabs share the inactive colour.
                val tabColor = if (isSelected) HomeDockStyle.tabActive else when {
                    isAskTab -> HomeDockStyle.onCinnabarInk.copy(alpha = 0.86f)
                    else -> HomeDockStyle.tabInactive
                }
                // Same order of choices as the label colour, but the unselected Ask icon uses
                // AskDockSeal.ink at 0.84 alpha.
                val iconTint = if (isSelected) {
                    HomeDockStyle.tabActive
                } else when {
                    isAskTab -> AskDockSeal.ink.copy(alpha = 0.84f)
                    else -> HomeDockStyle.tabInactive
                }

                // Equal weights split the row evenly. A tap also logs and reports when the tab is
                // already selected.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .plainClickable {
                            Analytics.click("dock_tab_${tab.analyticsName}")
                            onSelectTab(tab)
                        }
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(HomeShellMetrics.tabIconLabelSpacing)
                    ) {
                        if (isAskTab) {
                            // The Ask icon is lifted up into the dock's bulge.
                            Box(
                                modifier = Modifier.size(width = 22.dp, height = 20.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                InkDockTabIcon(
                                    tab,
                                    isSelected,
                                    Modifier.offset(y = -AskDockSeal.lift),
                                    iconTint,
                                    1.85f,
                                    0.5f
                                )
                            }
                        } else {
                            InkDockTabIcon(
                                tab = tab,
                                selected = isSelected,
                                color = iconTint
                            )
                        }
                        // Ask's label stays semibold even when not selected, which sets it apart
                        // alongside its ink colour.
                        Text(
                            text = tab.rawValue,
                            color = tabColor,
                            maxLines = 1,
                            style = sansStyle(
                                size = 11f,
                                weight = if (isSelected || isAskTab) FontWeight.SemiBold else FontWeight.Normal
                            ).copy(textAlign = TextAlign.Center, lineHeight = TAB_LABEL_LINE_HEIGHT.sp)
                        )
                    }

                    // Indicator dot under the tab, visible only when selected.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = 8.dp)
                            .size(width = 14.dp, height = 2.5.dp)
                            .alpha(if (isSelected) 1f else 0f)
                            .background(HomeDockStyle.tabDot, ContinuousCapsuleShape(2.5.dp))
                    )
                }
            }
        }
    }
}

/** Line height of the tab labels, in sp. */
private const val TAB_LABEL_LINE_HEIGHT = 13.134f

/*
 * Holds the shell's fixed sizes, spacings and animation constants, and derives the bottom spacings
 * from the dock height.
 */
package com.belnorel.app.shell

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

internal object HomeShellMetrics {
    val tabIconSize = 18.dp
    val tabIconLabelSpacing = 1.dp
    val tabBarTopPadding = 4.dp
    val tabBarBottomPadding = 26.dp
    val bottomTabBarHeight = 77.dp
    const val tabLabelSize = 11f

    val askBulgeRise = 16.dp

    val miniPlayerDockHeight = 45.dp
    val miniArtworkSize = 57.dp
    val miniPlayerTextBlockHeight = 35.dp

    const val playerIconScale = 1.15f
    val playerPageHiddenOffset = 1200.dp

    val secondaryPopEdgeWidth = 28.dp
    const val secondaryPopDismissThreshold = 0.28f
    const val secondaryPopSettleDuration = 0.3f
    const val secondaryPushDuration = 0.36f
    const val secondaryPushParallax = 0.28f

    // 当前与是否有播放器无关，恒为底部 Tab 栏高度。
    fun dockChromeHeight(hasPlayer: Boolean): Dp = bottomTabBarHeight

    /**
     * Takes the larger of 52% of the dock height and the dock height minus 58. With 77dp that is
     * max(40.04, 19), which gives 40.04dp.
     */
    fun contentBottomSpacing(hasPlayer: Boolean): Dp {
        val dockChrome = dockChromeHeight(hasPlayer).value
        return max(0.52f * dockChrome, dockChrome - 58f).dp
    }

    /**
     * Keeps toasts at least 96dp up. With the 40.04dp content spacing, 40.04 - 38 = 2.04, so the
     * result is 96dp.
     */
    fun toastBottomSpacing(hasPlayer: Boolean): Dp =
        max(96f, contentBottomSpacing(hasPlayer).value - 38f).dp
}

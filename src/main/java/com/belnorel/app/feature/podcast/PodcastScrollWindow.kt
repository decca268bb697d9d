package com.belnorel.app.feature.podcast

import androidx.compose.ui.layout.LayoutCoordinates

/** 列表滚动窗口：`scrollValue` 读取当前滚动位置，`viewportPx` 为视口高度（px），
 * `contentCoords` 惰性读取内容的布局坐标。 */
class PodcastScrollWindow(
    val scrollValue: () -> Int,
    val viewportPx: Float,
    val contentCoords: () -> LayoutCoordinates?,
)

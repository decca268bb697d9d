/*
 * Three memoir list filters, each carrying its on-screen title.
 */
package com.belnorel.app.feature.tools.moodjournal

/**
 * 全部 / 亮的日子（mood≥4) / 写过话的（文本非空）。
 */
enum class MoodMemoirFilter(val title: String) {
    All("全部"), Bright("亮的日子"), Spoken("写过话的")
}

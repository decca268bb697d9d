/*
 * Look-back jump entry whose id is recomputed from chip on each read.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * 回看跳转条目;chip 兼作 id。
 */
data class MindTraceLookBack(
    val chip: String,
    val title: String,
    val dayKey: String,
    val hasContent: Boolean,
) {
    val id: String get() = chip
}

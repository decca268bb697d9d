/*
 * Lists the icon kinds and gives each a width factor and a fixed Chinese label, plus a lookup from
 * SF Symbol names.
 */
package com.belnorel.app.ink

enum class InkGlyphKind {
    Back, Forward, Close, Share, More, Settings, Search, Add, Menu;

    /**
     * 0.62 for Back and Forward, 1.0 for every other kind.
     */
    val widthFactor: Double
        get() = when (this) {
            Forward, Back -> 0.62
            else -> 1.0
        }

    /**
     * The when is exhaustive, so a new constant must get a label here.
     */
    val defaultLabel: String
        get() = when (this) {
            Back -> "返回"
            Forward -> "前往"
            Close -> "关闭"
            Share -> "分享"
            More -> "更多"
            Settings -> "设置"
            Search -> "搜索"
            Add -> "添加"
            Menu -> "菜单"
        }

    /**
     * Matching is exact and case-sensitive; any name not listed returns null.
     */
    companion object {
        /** SF Symbol name → glyph kind, or null when the name is not known. */
        fun fromSystemName(systemName: String): InkGlyphKind? = when (systemName) {
            "chevron.left" -> Back
            "chevron.right" -> Forward
            "xmark" -> Close
            "square.and.arrow.up" -> Share
            "ellipsis" -> More
            "gearshape" -> Settings
            "magnifyingglass" -> Search
            "plus" -> Add
            "line.3.horizontal" -> Menu
            else -> null
        }
    }
}

/*
 * Defines the slide templates, each stored as its integer rawValue and restored through fromRaw.
 * Each template supplies a display name, whether it has built-in art, selectable ratios, and a
 * body style that maps later templates onto one of the first eight. Palettes come from
 * AskSlidePalettes: palette wraps any index into that pool, and pageTint turns the chosen
 * palette's background into a pale page tint while passing its accent colors through unchanged.
 */
package com.belnorel.app.feature.ask.slides

/**
 * 默认模板（主样式）枚举，按 rawValue 持久化与还原（见 [Companion.fromRaw]）。
 * 配色来自 [AskSlidePalettes]。
 */
enum class AskSlideTemplate(val rawValue: Int) {
    /**
     * The rawValue numbers are what gets stored, so existing numbers must stay fixed; reordering
     * entries alone is harmless because fromRaw matches on rawValue, not position.
     */
    Poster(0),     // 大字报
    Ruled(1),      // 横格手记
    Block(2),      // 色块海报
    Quote(3),      // 金句卡
    Night(4),      // 夜读
    Photo(5),      // 满版插画
    Sticker(6),    // 贴纸相纸
    Vertical(7),   // 竖排古风
    IllusTop(8),   // 上图下字
    IllusFull(9),  // 插画压卡
    Circle(10),    // 圆窗
    Label(11),     // 便签贴
    Split(12),     // 左右分栏
    Arch(13),      // 拱门
    Ticket(14),    // 票券
    Calendar(15),  // 撕页日历
    Film(16),      // 胶片
    Bubble(17),    // 对话气泡
    Mono(18),      // 极简留白
    News(19);      // 小报头条

    // ── 元信息 ──────────────────────────────────────────────────────
    val displayName: String
        get() = when (this) {
            Poster -> "大字报"
            Ruled -> "横格手记"
            Block -> "色块海报"
            Quote -> "金句卡"
            Night -> "夜读"
            Photo -> "满版插画"
            Sticker -> "贴纸相纸"
            Vertical -> "竖排古风"
            IllusTop -> "上图下字"
            IllusFull -> "插画压卡"
            Circle -> "圆窗"
            Label -> "便签贴"
            Split -> "左右分栏"
            Arch -> "拱门"
            Ticket -> "票券"
            Calendar -> "撕页日历"
            Film -> "胶片"
            Bubble -> "对话气泡"
            Mono -> "极简留白"
            News -> "小报头条"
        }

    /** 是否本地内置插画 */
    val hasArt: Boolean
        get() = when (this) {
            Photo, Sticker, IllusTop, IllusFull, Circle, Label, Split, Arch, Ticket, Film, Bubble, News -> true
            else -> false
        }

    /** 可切换的比例 */
    val ratios: List<Float>
        get() = when (this) {
            Photo -> listOf(1.333f, 3f / 2f)
            Poster -> listOf(1.333f, 6f / 5f)
            Ruled -> listOf(1.333f, 3f / 2f)
            Block -> listOf(1.333f)
            Quote -> listOf(1f, 6f / 5f)
            Night -> listOf(1.333f, 3f / 2f)
            Sticker -> listOf(6f / 5f, 1.333f)
            Vertical -> listOf(3f / 2f, 1.333f)
            IllusTop -> listOf(1.333f, 3f / 2f)
            IllusFull -> listOf(3f / 2f, 1.333f)
            Circle -> listOf(6f / 5f, 1f)
            Label -> listOf(1f, 6f / 5f)
            Split -> listOf(6f / 5f)
            Arch -> listOf(3f / 2f)
            Ticket -> listOf(1f)
            Calendar -> listOf(1.333f)
            Film -> listOf(6f / 5f, 1f)
            Bubble -> listOf(1f, 6f / 5f)
            Mono -> listOf(6f / 5f, 3f / 2f)
            News -> listOf(1.333f, 3f / 2f)
        }

    /**
     * 段落样式委托：前八套基础模板以自身为准，其余模板的正文委托到对应的基础模板。
     */
    val bodyStyle: AskSlideTemplate
        get() = when (this) {
            // Every target here is one of the first eight templates, which fall to else and return
            // themselves, so a single lookup always resolves.
            IllusTop, Calendar, Mono -> Poster
            IllusFull, Film -> Night
            Circle, Bubble -> Sticker
            Label -> Ruled
            Split -> Block
            Arch, News -> Vertical
            Ticket -> Quote
            else -> this
        }

    // ── 调色板池 ───────────────────────────────────────────────────
    val palettes: List<AskSlidePalette>
        get() = AskSlidePalettes.of(this)

    /**
     * Wraps both negative and oversized indices, e.g. with 5 palettes index -1 gives (-1 + 5) % 5
     * = 4 and index 7 gives 2; an empty pool would make the modulo throw.
     */
    fun palette(index: Int): AskSlidePalette = palettes[(index % palettes.size + palettes.size) % palettes.size]

    /** 页面衬底：取底色色相的淡彩；暗底或低饱和底改用强调色色相 */
    fun pageTint(index: Int): AskSlidePageTint {
        val p = palette(index)
        val bg = AskSlideHSB.of(p.bg)
        val acc = AskSlideHSB.of(p.accent)
        // A background counts as dark if its brightness is below 0.6 or it is nearly grey
        // (saturation below 0.06); its own hue would give a poor tint, so the accent hue is used
        // instead.
        val dark = (bg.b < 0.6f) || (bg.s < 0.06f)

        val rawH: Float
        val sat: Float
        val bri: Float
        if (dark) {
            rawH = acc.h; sat = 0.070f; bri = 0.945f
        } else {
            // Saturation is 30% of the background's, clamped to 0.04–0.09: saturation 0.5 gives
            // 0.15, capped to 0.09; saturation 0.1 gives 0.03, raised to 0.04.
            rawH = bg.h; sat = minOf(maxOf(bg.s * 0.3f, 0.040f), 0.090f); bri = 0.945f
        }
        return AskSlidePageTint(
            background = AskSlideHSB.color(rawH, sat, bri),
            accent = p.accent,
            onAccent = p.onAccent,
        )
    }

    companion object {
        /**
         * Any unknown stored value falls back to Poster rather than failing.
         */
        fun fromRaw(raw: Int): AskSlideTemplate = entries.firstOrNull { it.rawValue == raw } ?: Poster
    }
}

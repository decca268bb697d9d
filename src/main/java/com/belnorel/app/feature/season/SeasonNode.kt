/*
 * Models one timeline node with a date, a day count and optional memo or kept links. Every derived
 * property switches exhaustively on the sealed Kind with no else branch, so a new Kind subtype
 * fails to compile until isPublicMark, glyph and sortPriority all handle it.
 */
package com.belnorel.app.feature.season

import java.time.Instant

/**
 * 一个流转节点。公开节气/传统节日是公开刻度，
 * 个人位（生日/收藏/倒数/备忘）是个人节点。
 */
data class SeasonNode(
    val id: String,
    val date: Instant,
    val kind: Kind,
    val title: String,
    val subtitle: String,
    /** 距今天数。 */
    val daysUntil: Int,
    /** 关联的备忘记录 id，可为空。 */
    val noteID: String? = null,
    /** 备忘原始标题，可为空。 */
    val memoTitle: String? = null,
    /** 关联的收藏 id，可为空。 */
    val keptID: String? = null,
) {
    /** 节点类别。公开类与各个人位的语义边界全在这里，不靠字符串。 */
    sealed class Kind {
        /** 公开节气。 */
        data class Term(val index: Int) : Kind()

        /** 公开传统节日。 */
        data object Festival : Kind()

        /** 个人生日。 */
        data object Birthday : Kind()

        /** 收藏。 */
        data object Kept : Kind()

        /** 自定义备忘。 */
        data object Memo : Kind()

        /** 纪念/倒数日。 */
        data object Countdown : Kind()
    }

    /**
     * 个人位 vs 公开刻度。分页排序用的是更细的 [sortPriority]。
     */
    val isPublicMark: Boolean get() = when (kind) {
        is Kind.Term, Kind.Festival -> true
        // Naming each personal kind instead of using else keeps this when exhaustive, so a new
        // Kind cannot silently fall into the personal group.
        Kind.Birthday, Kind.Kept, Kind.Memo, Kind.Countdown -> false
    }

    /** true = 个人位。 */
    val isPersonal: Boolean get() = !isPublicMark

    /**
     * 图标语义标签。
     */
    val glyph: String get() = when (kind) {
        is Kind.Term -> "leaf"
        Kind.Festival -> "sparkles"
        Kind.Birthday -> "gift"
        Kind.Countdown -> "hourglass"
        Kind.Memo -> "bell"
        Kind.Kept -> "bookmark"
    }

    /**
     * 排序分数：个人位 0、节日 1、节气 2。
     */
    val sortPriority: Int get() = when (kind) {
        is Kind.Term -> 2
        // Example: a Birthday scores 0 and a Term scores 2, so an ascending sort places the
        // birthday first.
        Kind.Festival -> 1
        Kind.Birthday, Kind.Kept, Kind.Memo, Kind.Countdown -> 0
    }
}

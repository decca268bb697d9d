package com.belnorel.app.feature.ask

import com.belnorel.app.ink.InkIconKind

/**
 * A single card in the Ask carousel, with the details shown for it.
 *
 * [role] tells whether the card is a [Role.helper] or a [Role.advisor] card.
 */
data class AskCard(
    val id: String,
    val role: Role,
    val sign: String,
    val title: String,
    val benefit: String,
    /** Sample lines shown on the card face; may be null. */
    val peek: String?,
    /** How it gets learned. */
    val gate: String,
    /** Who answers. */
    val owner: String,
    /** Ink glyph drawn on the card. */
    val icon: InkIconKind,
    /** Personal hook quoted in the card's details. */
    val hook: String,
    /** Resource path to a cover, or null for icon-only cards. */
    val cover: String?,
    /** width:height of the cover. */
    val coverRatio: Float,
    /** width:height of the decorative art. */
    val artRatio: Float,
    val palette: Int,
    val slide: AskSlideSpec? = null,
    /** Personal fit text. Empty = no personal block. */
    val fit: String = "",
    /** Whether this is the reader's main card. */
    val prime: Boolean = false,
    /** The reader's current work / interests. */
    val topics: List<String> = emptyList(),
) {
    /**
     * The constants are lowercase, so name and valueOf use exactly "helper" and "advisor".
     * Renaming a constant changes its name, and reordering changes its ordinal, for any code that
     * stores, parses or compares either.
     */
    enum class Role { helper, advisor }

    /** A card with a non-empty [fit] is a personal card. */
    val isPersonal: Boolean get() = fit.isNotEmpty()
}

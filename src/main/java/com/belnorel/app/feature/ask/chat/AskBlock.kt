package com.belnorel.app.feature.ask.chat

/**
 * Structured blocks of an assistant reply: headings, dividers, quotes, callouts,
 * bullets, numbered items, code, tables, embedded snapshots ([Snapshot]) and
 * plain paragraphs.
 */
sealed interface AskBlock {
    data class Heading(val text: String) : AskBlock
    /**
     * Carries no content, so one shared instance stands for every divider.
     */
    data object Divider : AskBlock
    data class Quote(val text: String) : AskBlock
    data class Callout(val text: String) : AskBlock
    data class Bullet(val text: String) : AskBlock
    data class Numbered(val number: String, val text: String) : AskBlock
    data class Code(val text: String) : AskBlock
    /**
     * Row lengths are not checked against the header, so a row may hold fewer or more cells.
     */
    data class Table(val header: List<String>, val rows: List<List<String>>) : AskBlock
    data class Snapshot(val snapshot: AskSnapshot) : AskBlock
    data class Paragraph(val text: String) : AskBlock
}

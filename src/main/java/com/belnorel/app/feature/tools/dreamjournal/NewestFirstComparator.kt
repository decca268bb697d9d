/*
 * Reverses createdAt string order for newest first; null timestamps sort last.
 */
package com.belnorel.app.feature.tools.dreamjournal

internal class NewestFirstComparator : Comparator<ToolDreamHistory> {
    override fun compare(a: ToolDreamHistory, b: ToolDreamHistory): Int =
        compareValues(b.createdAt ?: "", a.createdAt ?: "")
}

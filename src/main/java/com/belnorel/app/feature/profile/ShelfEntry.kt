package com.belnorel.app.feature.profile

/** One display row: an item, or an overflow row for one kind and day. */
sealed interface ShelfEntry {
    val id: String

    data class Item(val item: ShelfItem) : ShelfEntry {
        override val id: String = item.id
    }

    data class Overflow(
        val kind: ShelfKind,
        val count: Int,
        val day: Long,
    ) : ShelfEntry {
        /**
         * Count is not part of the id; day 5000 gives "overflow-" + kind.raw + "-5".
         */
        override val id: String = "overflow-${kind.raw}-${day / 1000}"
    }
}

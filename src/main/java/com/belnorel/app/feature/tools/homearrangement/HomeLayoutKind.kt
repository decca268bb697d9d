/*
 * Enumerates the kinds of rooms, openings and furniture a home layout can hold, each serialized
 * through its rawValue string. Each case also maps to a Chinese display title and a symbol name,
 * and the companion looks a case up from its raw string.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
enum class HomeLayoutKind(val rawValue: String) {
    mainDoor("mainDoor"),
    window("window"),
    livingRoom("livingRoom"),
    primaryBedroom("primaryBedroom"),
    secondaryBedroom("secondaryBedroom"),
    childrenRoom("childrenRoom"),
    bedroom("bedroom"),
    kitchen("kitchen"),
    bathroom("bathroom"),
    study("study"),
    balcony("balcony"),
    bed("bed"),
    stove("stove"),
    desk("desk"),
    diningTable("diningTable"),
    storage("storage"),
    other("other");

    /**
     * Same string as rawValue; every case's rawValue equals its own constant name.
     */
    val id: String get() = rawValue

    val title: String
        get() = when (this) {
            mainDoor -> "大门"
            window -> "主要窗面"
            livingRoom -> "客厅"
            primaryBedroom -> "主卧"
            secondaryBedroom -> "次卧"
            childrenRoom -> "儿童房"
            bedroom -> "卧室"
            kitchen -> "厨房"
            bathroom -> "卫生间"
            study -> "书房"
            balcony -> "阳台"
            bed -> "床"
            stove -> "灶台"
            desk -> "书桌"
            diningTable -> "餐桌"
            storage -> "收纳区"
            other -> "其他空间"
        }

    /**
     * Several kinds share one symbol: all bedroom kinds and bed use bed.double, kitchen and stove
     * use cooktop, and study and desk use books.vertical.
     */
    val symbolName: String
        get() = when (this) {
            mainDoor -> "door.left.hand.open"
            window -> "window.vertical.open"
            livingRoom -> "sofa"
            primaryBedroom, secondaryBedroom, childrenRoom, bedroom, bed -> "bed.double"
            kitchen, stove -> "cooktop"
            bathroom -> "shower"
            study, desk -> "books.vertical"
            balcony -> "sun.max"
            diningTable -> "table.furniture"
            storage -> "archivebox"
            other -> "square.dashed"
        }

    companion object {
        /**
         * Builds a new list in declaration order on every read.
         */
        val allCases: List<HomeLayoutKind>
            get() = entries.toList()

        /**
         * Returns null for any string that matches no rawValue, including one that differs only in
         * letter case, since the comparison is exact.
         */
        fun fromRawValue(raw: String): HomeLayoutKind? {
            return entries.firstOrNull { it.rawValue == raw }
        }
    }
}

/*
 * Lists the kinds of shelf on the profile page. Each kind pairs a lowercase raw key with a display
 * title.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.model.HomeToolRoute

enum class ShelfKind(
    val raw: String,
    val title: String,
) {
    Mood("mood", "心情笔记"),
    Done("done", "做到了的事"),
    /**
     * Naming, Dream and House take their titles from the matching HomeToolRoute entries, so both
     * places show the same text.
     */
    Naming("naming", HomeToolRoute.NamingInspiration.title),
    Dream("dream", HomeToolRoute.DreamJournal.title),
    Pair("pair", "合卷"),
    Days("days", "日子与安排"),
    House("house", HomeToolRoute.HomeArrangement.title),
    Poem("poem", "抄下的诗句"),
    Sit("sit", "静心"),
    Almanac("almanac", "记住的日子"),
    Compass("compass", "方位印"),
    Bio("bio", "小传批注"),
    Read("read", "看过"),
    Favorite("favorite", "收藏"),
    Listen("listen", "听过的"),
}

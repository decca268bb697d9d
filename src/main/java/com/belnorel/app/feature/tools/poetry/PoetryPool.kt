/*
 * Describes which set of poems to draw from: everything, the fresh or familiar sets, or a single
 * PoetryTag. Each case maps to a stable id, a short title, a Chinese phrase for the chosen poem
 * and the Strapi filter parameters used to query it.
 */
package com.belnorel.app.feature.tools.poetry

sealed class PoetryPool {
    data object All : PoetryPool()
    data object Fresh : PoetryPool()
    data object Familiar : PoetryPool()
    data class Tag(
        val tag: PoetryTag,
    ) : PoetryPool()

    val id: String
        get() =
            when (this) {
                All -> "all"
                Fresh -> "fresh"
                Familiar -> "familiar"
                is Tag -> "tag-${tag.rawValue}"
            }

    val title: String
        get() =
            when (this) {
                All -> "全部"
                Fresh -> "少见的"
                Familiar -> "耳熟的"
                is Tag -> tag.title
            }

    val phrase: String
        get() =
            when (this) {
                All -> "一千多首里的一首"
                Fresh -> "不常见的那些里的一首"
                Familiar -> "耳熟的那些里的一首"
                is Tag ->
                    when (tag) {
                        // The five era tags read as written by people of that era, and every other
                        // tag as written about its title. For a tag titled X, an era gives
                        // "X人写的一首" and any other tag gives "写X的一首".
                        PoetryTag.PreQin,
                        PoetryTag.Han,
                        PoetryTag.Tang,
                        PoetryTag.Song,
                        PoetryTag.WeiJin,
                        -> "${tag.title}人写的一首"
                        else -> "写${tag.title}的一首"
                    }
            }

    // Strapi 按标签名过滤的查询参数。
    val filterQueryItems: List<Pair<String, String>>
        get() =
            when (this) {
                // All sends no filter, while Fresh and Familiar filter on fixed tag names instead
                // of a PoetryTag.
                All -> emptyList()
                Fresh -> listOf("filters[tags][name][\$eq]" to "新鲜")
                Familiar -> listOf("filters[tags][name][\$eq]" to "熟悉")
                is Tag -> listOf("filters[tags][name][\$eq]" to tag.strapiName)
            }

    companion object {
        /**
         * These getters rebuild the lists from PoetryTag on every access.
         */
        val eras: List<PoetryPool>
            get() = PoetryTag.eras.map(PoetryPool::Tag)
        val themes: List<PoetryPool>
            get() = PoetryTag.themes.map(PoetryPool::Tag)
    }
}

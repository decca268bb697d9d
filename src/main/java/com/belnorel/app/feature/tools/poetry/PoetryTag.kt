/*
 * Lists the poem filter tags, each with a stable raw key and a display title, and splits them into
 * five eras and nine themes.
 */
package com.belnorel.app.feature.tools.poetry

/** 诗词筛选标签。 */
enum class PoetryTag(val rawValue: String, val title: String) {
    PreQin("preQin", "先秦"),
    Han("han", "汉代"),
    WeiJin("weiJin", "魏晋"),
    Tang("tang", "唐代"),
    Song("song", "宋代"),
    Landscape("landscape", "山水"),
    Seasons("seasons", "四时"),
    Homesickness("homesickness", "思乡"),
    Farewell("farewell", "送别"),
    Frontier("frontier", "边塞"),
    Pastoral("pastoral", "田园"),
    Travel("travel", "羁旅"),
    Night("night", "夜色"),
    Aspiration("aspiration", "言志");

    val id: String
        get() = rawValue

    /**
     * Han gives the single character 汉 rather than its title; every other tag gives its title.
     */
    val strapiName: String
        get() = if (this == Han) "汉" else title

    val isEra: Boolean
        get() = this == PreQin || this == Han || this == Tang || this == Song || this == WeiJin

    companion object {
        /**
         * Both lists are rebuilt on each read and keep declaration order.
         */
        val eras: List<PoetryTag> get() = entries.filter { it.isEra }
        val themes: List<PoetryTag> get() = entries.filter { !it.isEra }
    }
}

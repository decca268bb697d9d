package com.belnorel.app.feature.tools.seasonlifestyle

// 一条物候细目：sense/what/how 三段文本，id 由 sense 与 what 拼成。
data class SeasonLook(val sense: String, val what: String, val how: String) {
    /**
     * Computed on every read and not a constructor property, so equals, hashCode and copy ignore
     * it.
     */
    val id: String get() = "$sense$what"
}

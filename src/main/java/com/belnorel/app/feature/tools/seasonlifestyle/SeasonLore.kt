package com.belnorel.app.feature.tools.seasonlifestyle

// 五日物候的诗、诗人、谚语、习俗与应季家务。
data class SeasonLore(
    val poem: String,
    val poet: String,
    val proverb: String,
    val custom: String,
    val chores: List<SeasonChore>
) {
    // 按「，。；！？、」切分诗句，去掉空段。
    val poemLines: List<String>
        get() = poem.split(Regex("[，。；！？、]")).filter { it.isNotEmpty() }
}

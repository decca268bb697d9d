/*
 * Exposes a shared feed that forwards to a replaceable implementation, plus a helper that picks
 * two cover lines from text.
 */
package com.belnorel.app.feature.today.poetry

import com.belnorel.app.feature.today.PoetryTodayPick

/**
 * 今日诗句入口，委托给可替换的 [impl]。
 */
object PoetryTodayFeed : TodayPoetryFeed {

    /**
     * Volatile so a replacement made on one thread is seen by callers on other threads.
     */
    @Volatile
    var impl: TodayPoetryFeed = PoetryStrapiTodayFeed()

    override suspend fun randomPicks(count: Int): List<PoetryTodayPick> = impl.randomPicks(count)
}

/**
 * 按中文标点与换行拆分，取前两句作为封面文字；主句不足时用备用文本补齐，仍无内容时用默认文案。
 */
internal fun poetryCoverLines(primaryLine: String, fallback: String): Pair<String, String> {
    fun fragments(delimiters: String, text: String): List<String> =
        text.split(*delimiters.toCharArray())
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    val primary = fragments("，。！？；：、\n", primaryLine)
    val backup = fragments("，。！？；：、\n", fallback)
    val first = primary.firstOrNull() ?: backup.firstOrNull() ?: "诗意未尽"
    // With only one primary fragment, backup's second fragment is used; failing that, the first
    // line repeats.
    val second = primary.drop(1).firstOrNull() ?: backup.drop(1).firstOrNull() ?: first
    return first to second
}

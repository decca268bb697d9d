/*
 * Declares a suspending source of random Today poetry picks for a requested count.
 */
package com.belnorel.app.feature.today.poetry

import com.belnorel.app.feature.today.PoetryTodayPick

/**
 * Today 诗词源，提供随机的 [PoetryTodayPick]。
 */
interface TodayPoetryFeed {
    suspend fun randomPicks(count: Int): List<PoetryTodayPick>
}

package com.belnorel.app.feature.today.poetry

/**
 * Remote source of poetry.
 */
interface PoetryRemote {
    /** Fetch the total number of poems available. */
    suspend fun fetchCount(): Int

    /** Fetch a single poem at [index]. */
    suspend fun fetchOne(index: Int): PoetryCoverEntry?
}

/*
 * Suspending access to a pool's entry count and to single entries by index, where an entry may be
 * absent.
 */
package com.belnorel.app.feature.tools.poetry

interface PoetrySource {
    suspend fun fetchCount(pool: PoetryPool): Int

    suspend fun fetchOne(pool: PoetryPool, index: Int): PoetryEntry?
}

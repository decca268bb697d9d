/*
 * One-shot, process-wide hand-off of a surname: stage sets it, and consume returns it and clears
 * it.
 */
package com.belnorel.app.feature.profile.familyarchive

/**
 * 暂存起名用的姓氏，读取一次后即清空。
 */
object FamilyArchiveNamingPrefill {
    @Volatile
    private var pending: String? = null

    fun stage(surname: String) {
        // An empty surname clears any value already staged.
        pending = surname.takeIf { it.isNotEmpty() }
    }

    fun consume(): String? {
        val value = pending
        pending = null
        return value
    }
}

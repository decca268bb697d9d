/*
 * Builds the wish-oracle scene by reusing the biography scene model: a bare scene when there is no
 * day-book, otherwise today's scene from the book's scene and the person's day master.
 */
package com.belnorel.app.feature.tools.wishoracle

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * 乞言场景的 day-book 驱动，复用 Biography 的场景模型。
 * 无 day-book 时按 now 裸读。
 */
object WishOracleSceneModel {
    /** 有 day-book → 今日态；无 → 裸令（bare）。 */
    fun make(book: TodayDayBook?, now: Instant, zone: ZoneId = ZoneId.systemDefault()): BiographySceneModel {
        // The instant is converted to local time in the given zone before branching, so both bare
        // and day-book scenes see the same wall-clock time.
        val localNow = LocalDateTime.ofInstant(now, zone)
        if (book == null) return BiographySceneModel.makeBare(now = localNow)
        return makeToday(book.scene, book.person.dayMaster, localNow)
    }

    /** 全参纯读：直接转交 BiographySceneModel.makeToday。 */
    fun makeToday(
        scene: TodayDayBook.Scene?,
        fallbackDayMaster: String,
        now: LocalDateTime,
    ): BiographySceneModel = BiographySceneModel.makeToday(scene, fallbackDayMaster, now)
}

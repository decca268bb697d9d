/*
 * Turns the element percentages and fog flag of a RelationshipPairBook scene, the season of the
 * given time and the current daylight phase into a FamilyArchiveScene.SceneModel, with intensities
 * capped at 1.0. bareModel is a fallback with every share fixed at 0.2.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.ink.InkDaylight
import java.time.LocalDateTime

/**
 * 合婚擂台的景：由服务端 RelationshipPairBook.scene（五行占比与雾）推出可渲染的 SceneModel；
 * 无景时按默认占比收成裸景。
 */
object RelationshipPairScene {
    /**
     * An element missing from the scene counts as a 0.2 share.
     */
    private fun shareOf(shares: Map<String, Double>, el: String) = shares[el] ?: 0.2

    /** 由服务端 scene 的五行占比、雾与当前时节推出场景参数。 */
    fun model(book: RelationshipPairBook, now: LocalDateTime): FamilyArchiveScene.SceneModel {
        // Percent values become fractions, so 38 becomes 0.38, and a repeated name keeps its last
        // entry.
        val shares = book.scene.elements.associate { it.name to it.percent / 100.0 }
        val season = FamilyArchiveScene.season(now)
        // Metal saturates at a 0.38 share: 0.19 gives 0.5, and 0.5 gives 1.0.
        val metal01 = minOf(1.0, shareOf(shares, "金") / 0.38)
        val seasonal = when (season) {
            FamilyArchiveScene.Season.Autumn -> minOf(1.0, 0.45 + metal01 * 0.4)
            FamilyArchiveScene.Season.Winter -> 1.0
            else -> 0.0
        }
        val water = shareOf(shares, "水")
        // The third argument adds 0.3 for fog to a 0.14 base, plus 0.8 per unit of water below
        // 0.25. Water at 0.1 without fog gives 0.14 + 0.12 = 0.26.
        return FamilyArchiveScene.SceneModel(
            InkDaylight.phase(),
            season,
            minOf(1.0, (if (book.scene.fog) 0.3 else 0.0) + 0.14 + maxOf(0.0, 0.25 - water) * 0.8),
            metal01,
            seasonal,
            minOf(1.0, shareOf(shares, "木") / 0.35),
            minOf(1.0, shareOf(shares, "火") / 0.40),
            minOf(1.0, water / 0.35),
        )
    }

    /** 无景兜底：各五行按默认占比 0.2 推出场景参数。 */
    fun bareModel(now: LocalDateTime): FamilyArchiveScene.SceneModel {
        val season = FamilyArchiveScene.season(now)
        val metal01 = minOf(1.0, 0.2 / 0.38)
        val seasonal = when (season) {
            FamilyArchiveScene.Season.Autumn -> minOf(1.0, 0.45 + metal01 * 0.4)
            FamilyArchiveScene.Season.Winter -> 1.0
            else -> 0.0
        }
        return FamilyArchiveScene.SceneModel(
            InkDaylight.phase(), season, minOf(1.0, maxOf(0.0, 0.25 - 0.2) * 0.9 + 0.26), metal01,
            seasonal, minOf(1.0, 0.2 / 0.35), minOf(1.0, 0.2 / 0.4), minOf(1.0, 0.2 / 0.35),
        )
    }

    /** 按档位文字定角色身量：弱 80%，强/旺 100%，其余 90%。 */
    fun scale(level: String): Float = when {
        // The 弱 check runs first, so a label containing both 弱 and 强 gets 0.8.
        level.contains("弱") -> 0.8f
        level.contains("强") || level.contains("旺") -> 1.0f
        else -> 0.9f
    }
}

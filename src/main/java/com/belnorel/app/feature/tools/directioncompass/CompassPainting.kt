/*
 * Builds the ink scene model for the compass page and draws it. CompassPainting starts from
 * today's book scene or a bare scene. When a locked direction index is given, turned replaces the
 * facing ratio, season and leaf amount. CompassPaintingView remembers that model and a layout
 * sized to the window, then draws the scene clipped to the window.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.biography.BiographySceneView
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.inkSkyTop

import java.time.LocalDateTime

// 罗盘页的水墨画：在当日场景上按锁定的山向换季节与朝向。
internal object CompassPainting {

    /** 有当日书时用 makeToday，否则用 makeBare。 */
    fun baseModel(book: TodayDayBook?, now: LocalDateTime = LocalDateTime.now()): BiographySceneModel =
        if (book != null) BiographySceneModel.makeToday(book.scene, book.person.dayMaster, now)
        else BiographySceneModel.makeBare(now)

    /** 基础场景；给出山向序号时再按 [turned] 转过去。 */
    fun model(
        todayBook: TodayDayBook?,
        mountainIndex: Int?,
        now: LocalDateTime = LocalDateTime.now(),
    ): BiographySceneModel {
        val base = baseModel(todayBook, now)
        // Without a locked index the base scene is returned untouched.
        val mi = mountainIndex ?: return base
        return base.turned(mi)
    }

    /** 当前场景的天顶色；与 [model] 同入口。 */
    fun skyTop(todayBook: TodayDayBook?, mountainIndex: Int?): Color = model(todayBook, mountainIndex).inkSkyTop
}

/** 按 24 山序号换朝向比例（序号 × 15° / 360°）、对应季节与落叶量。 */
fun BiographySceneModel.turned(mountainIndex: Int): BiographySceneModel {
    // Normalizes the index into 0..23 even when it is negative, so -1 gives 23, which is 345° and
    // a ratio of 345 / 360 ≈ 0.958.
    val windAngle = (((mountainIndex % 24).let { it + 24 } % 24) * 15) / 360.0
    val season = when (CompassSky.season(mountainIndex)) {
        CompassSeason.Spring -> BiographySceneModel.Season.Spring
        CompassSeason.Summer -> BiographySceneModel.Season.Summer
        CompassSeason.Autumn -> BiographySceneModel.Season.Autumn
        CompassSeason.Winter -> BiographySceneModel.Season.Winter
    }
    val leaf = when (season) {
        // The autumn leaf amount grows with the model's existing wind and is capped at 1.0, winter
        // is always full, and other seasons have none.
        BiographySceneModel.Season.Autumn -> kotlin.math.min(1.0, 0.45 + wind * 0.4)
        BiographySceneModel.Season.Winter -> 1.0
        else -> 0.0
    }
    // 第 4、5、8 个参数换为朝向、季节、落叶量，第 16 个（布尔）置 false，其余沿用原值。
    return copy(
        component1(), component2(), component3(),
        windAngle, season,
        component6(), component7(),
        leaf,
        component9(), component10(), component11(),
        component12(), component13(), component14(), component15(),
        false,
        component17(),
    )
}

/**
 * Holds no state of its own, and the model and layout are cached with remember and rebuilt only
 * when their keys change.
 */
@Composable
fun CompassPaintingView(
    todayBook: TodayDayBook?,
    lockedDirectionIndex: Int?,
    isFacedown: Boolean,
    windowWidth: Dp,
    windowHeight: Dp,
    modifier: Modifier = Modifier,
) {
    // The model is rebuilt only when the book or index changes, so its time is the moment of that
    // rebuild, not of each recomposition.
    val model = remember(todayBook, lockedDirectionIndex) {
        CompassPainting.model(todayBook, lockedDirectionIndex)
    }
    // The layout takes raw dp values and is rebuilt only when the window size changes.
    val layout = remember(windowWidth, windowHeight) { BiographySceneLayout(windowWidth.value, windowHeight.value, 0) }
    val sway = layout.window * 0.05f
    // A face-down device shows the deer standing, and otherwise it is lying.
    val deerPose = if (isFacedown) BiographyDeerPose.Standing else BiographyDeerPose.Lying
    // Clipping hides the part of the shifted scene that falls outside the window.
    Box(
        modifier.size(windowWidth, windowHeight).clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // 场景平移到出生机位，再右移 layout.window 的 5%。
        BiographySceneView(
            model,
            layout,
            Modifier.offset(x = (-layout.birthCameraX + sway).dp, y = 0.dp),
            6,
            deerPose,
            0.0,
        )
    }
}

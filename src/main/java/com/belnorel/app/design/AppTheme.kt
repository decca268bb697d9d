/*
 * Defines the app's palette as fixed colors. Many entries alias others rather than holding their
 * own value, so one edit to a source color changes every alias that reads it.
 * homeFeaturedBackground turns any index into one of the five featured backgrounds.
 */
package com.belnorel.app.design

import androidx.compose.ui.graphics.Color

object AppTheme {
    val background = hex("FCFBF9") // 统一 hub 画布底
    val surface = hex("FFFDFC") // 页面区域
    val surfaceRaised = Color.White // 悬浮元素
    val surfaceSubtle = hex("F8F6F3")
    val surfaceMuted = hex("F1EDEF")
    val hairline = hex("E3E0DD")
    val separator = hex("D8D4D1")
    val shadow = hex("24182A") // 带极低紫调的柔和阴影
    val textPrimary = hex("262226") // 冷灰中性主文字。
    val textSecondary = hex("6C696C")
    val textTertiary = hex("797579") // 辅助元数据。
    val editorialPaper = hex("F9F7F3") // 正文阅读画布。
    val editorialPaperRaised = hex("FFFDFC")
    val editorialPaperInset = hex("F7F5F1")
    val editorialPaperBorder = hex("8E8984", 0.17f) // 柔和的结构分隔线。
    val editorialPaperHairline = hex("918C87", 0.2f)
    val editorialPaperShadow = hex("2D292E", 0.08f) // 浮起的分组阴影。
    // 固定的大地品牌画布。
    val environmentSoilAmbient = hex("9D8159")
    val environmentSoil = hex("807266") // 大地玫瑰鸽灰：可读的灰调中性色。
    val environmentSoilInk = hex("5C554D") // 温暖深炭色。
    val environmentSoilSurface = hex("F3F0EB")
    /**
     * Object properties initialize top to bottom, so this alias and the ones after it must stay
     * below the soil colors they read; moving one above its source would read that source before
     * it is set.
     */
    val interactionPrimary = environmentSoilInk
    val interactionPrimaryPressed = hex("49433D")
    /**
     * AppProfileEnvironment also uses this as its fallback tint, so changing environmentSoil
     * recolors both interactions and profiles with an unknown element.
     */
    val interactionAccent = environmentSoil
    val interactionAccentText = interactionPrimary // 不跟随用户个性色
    val interactionSurface = environmentSoilSurface
    val interactionBorder = interactionAccent.copy(alpha = 0.20f)
    val interactionDisabledSurface = hex("EEECE8")
    val interactionDisabledText = textSecondary
    val homeEditorialAccent = hex("8E563B")
    // 兼容名称。
    val brandAction = interactionAccentText
    val brandActionPressed = interactionPrimaryPressed
    val brandInk = hex("4B3655")
    val contentAccent = hex("705B78")
    val contentAccentSurface = hex("F3EFF4")
    val contextSelection = interactionAccent
    val contextSelectionSurface = interactionSurface

    val favorite = hex("A77A43")
    val favoriteText = hex("76562F")
    val favoriteSurface = hex("F6F0E7")

    val success = hex("638667")
    val successText = hex("416B47")
    val successSurface = hex("EDF4ED")
    val warning = hex("A47B50")
    val warningText = hex("795633")
    val warningSurface = hex("F6F0E7")
    val danger = hex("B5625B")
    val dangerText = hex("934840")
    val dangerSurface = hex("F8ECEA")
    val information = hex("607F8F")
    val informationText = hex("416576")
    val informationSurface = hex("EEF3F5")

    val heroText = hex("F8F4FF") // 标题文字
    val heroSubtext = hex("D8D1E7") // 副标题文字
    val heroHairline = white(0.13f)
    val heroChip = white(0.085f)

    // 首页精选方格采用略不同明度的干净画纸。
    val homeFeaturedBackgrounds =
        listOf(
            hex("F6F3EE"),
            hex("F7F6F2"),
            hex("F3F6F5"),
            hex("F4F5F8"),
            hex("F6F2F5"),
        )

    /**
     * floorMod keeps the result in 0..4 for any index, negatives included: index 7 gives entry 2
     * and index -1 gives entry 4.
     */
    fun homeFeaturedBackground(index: Int): Color = homeFeaturedBackgrounds[Math.floorMod(index, homeFeaturedBackgrounds.size)]

    val heroGradientColors =
        listOf(
            hex("35233E"),
            hex("281A30"),
            hex("1B1220"),
        )

    const val environmentMetaOpacity = .72f
}

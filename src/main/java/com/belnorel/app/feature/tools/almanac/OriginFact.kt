package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.biography.ui.BiographyGloss

// 起源说明里的一行：标签、内容和可选的注释。
internal data class OriginFact(val label: String, val value: String, val gloss: BiographyGloss?)

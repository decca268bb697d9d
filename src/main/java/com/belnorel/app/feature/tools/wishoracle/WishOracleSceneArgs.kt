package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.biography.ink.BiographySceneModel

/** 签筒场景参数。 */
class WishOracleSceneArgs(
    val width: Dp,
    val height: Dp,
    val model: BiographySceneModel,
    val landed: Boolean,
)

/*
 * The minimal scene data the art reads: the top sky colour and a night flag.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.ui.graphics.Color

interface TodayReferenceSceneModel {
    val inkSkyTop: Color
    val isNight: Boolean
}

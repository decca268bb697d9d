package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.Offset

/**
 * 一棵树的枝干几何：
 *   trunk —— 主干折线
 *   twigs —— 每枝的有序路径
 *   tips  —— 各枝枝梢
 *   mids  —— 各枝中段点
 *   perch —— 供停足的枝（有序折点）
 */
class BranchGeo {
    var trunk: List<Offset> = emptyList()
    /**
     * These lists start empty and are filled in place, while trunk and perch are replaced whole.
     */
    val twigs = ArrayList<List<Offset>>()
    val tips = ArrayList<Offset>()
    val mids = ArrayList<Offset>()
    var perch: List<Offset> = emptyList()
}

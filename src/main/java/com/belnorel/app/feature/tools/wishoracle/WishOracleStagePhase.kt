/*
 * Closed set of stage phases: idle before casting, casting with its current step, and landed once
 * the lot is shown.
 */
package com.belnorel.app.feature.tools.wishoracle

/** 阶段（封闭态集）。 */
sealed interface WishOracleStagePhase {
    data object Idle : WishOracleStagePhase                                  // 未开始
    data class Casting(val step: Int) : WishOracleStagePhase                 // 进行中（当前步）
    data object Landed : WishOracleStagePhase                                // 签示已落
}

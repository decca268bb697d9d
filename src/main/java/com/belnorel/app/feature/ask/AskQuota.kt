package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

/**
 * 今日配额快照。
 */
@Serializable
data class AskQuota(
    val dailyLimit: Int,
    val used: Int,
    val remaining: Int,
    val resetAt: String,
)

package com.belnorel.app.feature.tools.wishoracle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 一支签文。 */
@Serializable
data class WishOracleLot(
    val id: Int,
    val level: String,
    val palace: String,
    val story: String,     // 典故标题
    @SerialName("story_desc") val storyDescription: String,
    val poem: String,      // 签诗
    val summary: String,   // 解签主标签
    val career: String,    // 各块正文
    val marriage: String,
    val wealth: String,
    val health: String,
)

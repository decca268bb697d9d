package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

/** 听悟模型. */
@Serializable
data class WenDaoListenNote(
    val id: String,
    val tintName: String,
    val name: String,
    val dateText: String,
    val quote: String,
    val episode: WenDaoEpisode,
)

package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

/** 一档"节目". */
@Serializable
data class WenDaoProgram(
    val id: String,
    val title: String,
    val subtitle: String,
    val coverAssetName: String,
    /** 封面 URL, 可为空. */
    val coverURL: String? = null,
)

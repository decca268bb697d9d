package com.belnorel.app.feature.tools.seasonlifestyle

/** 原文词注释。 */
data class SeasonGloss(val term: String, val plain: String, val inPicture: String? = null)

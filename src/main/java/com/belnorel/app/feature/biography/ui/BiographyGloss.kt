package com.belnorel.app.feature.biography.ui

/** 概念行：term 术语 + plain 一句人话 + inPicture 可选。 */
data class BiographyGloss(val term: String, val plain: String, val inPicture: String? = null)

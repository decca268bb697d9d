package com.belnorel.app.feature.biography.ui

/** 命盘天干项（五行 + 阴阳 + 意象）。 */
internal data class Stem(val gan: String, val element: String, val yinYang: String, val image: String)

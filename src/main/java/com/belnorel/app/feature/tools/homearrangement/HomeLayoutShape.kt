package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
enum class HomeLayoutShape(val rawValue: String) {
    regular("regular"),
    long("long"),
    lShape("lShape"),
    uShape("uShape"),
    irregular("irregular"),
    unknown("unknown");

    val id: String
        get() = rawValue

    val title: String
        get() = when (this) {
            regular -> "方正"
            long -> "狭长"
            lShape -> "L 形"
            uShape -> "U 形"
            irregular -> "不规则"
            unknown -> "待识别"
        }
}

/*
 * Lists the four season sections, each with a raw value, a display title and a subtitle of three
 * topics joined by middle dots. Every title currently repeats its section's raw value.
 */
package com.belnorel.app.feature.season

enum class SeasonSection(val rawValue: String) {
    Lifestyle("过生活"),
    Schedule("做安排"),
    ChooseDay("选日子"),
    Calendar("翻黄历"),
    ;

    val title: String
        get() = when (this) {
            Lifestyle -> "过生活"
            Schedule -> "做安排"
            ChooseDay -> "选日子"
            Calendar -> "翻黄历"
        }

    val subtitle: String
        get() = when (this) {
            Lifestyle -> "饮食 · 起居 · 作息"
            Schedule -> "节气 · 家人 · 记事"
            ChooseDay -> "搬家 · 家宴 · 出行"
            Calendar -> "农历 · 节气 · 黄历"
        }
}

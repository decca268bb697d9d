package com.belnorel.app.shared

/** 日期/时刻的模式切换。 */
internal enum class DateTimeMode(val title: String) { Date("日期"), Time("时刻") }

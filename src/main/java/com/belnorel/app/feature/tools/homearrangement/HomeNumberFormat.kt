package com.belnorel.app.feature.tools.homearrangement

import java.util.Locale

/** One decimal place, e.g. 86.25 → "86.3"; the form fields and labels show numbers this way. */
fun formatOneDecimal(value: Double): String = String.format(Locale.ROOT, "%.1f", value)

@JvmName("formatOneDecimalOf")
fun Double.formatOneDecimal(): String = formatOneDecimal(this)

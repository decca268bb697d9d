@file:JvmName("BiographyIntakeLogicKt")

package com.belnorel.app.feature.biography

/** 取公历日对应的节气。 */
fun intakeTerm(month: Int, day: Int): Pair<String, String> = BiographyIntakeLogic.term(month, day)

/*
 * Biography card content: three required nullable texts, plus lists and a theme that default to
 * empty or null.
 */
package com.belnorel.app.feature.today.biography

data class TodayBiographyBook(
    val lessonLine: String?,
    val thesisFigure: String?,
    val peopleHero: String?,
    val claims: List<String> = emptyList(),
    val shadow: List<String> = emptyList(),
    val journeyTheme: String? = null,
)

/*
 * Groups conversation items under one calendar day with a display title.
 */
package com.belnorel.app.feature.ask

import java.time.LocalDate

data class AskBookDaySection(
    val day: LocalDate,
    val title: String,
    val items: List<AskConversationItem>,
)

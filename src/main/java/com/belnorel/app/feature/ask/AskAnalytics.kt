/*
 * Maps each AskCard role to its string identifier for analytics.
 */
package com.belnorel.app.feature.ask

internal val AskCard.Role.analyticsId: String
    get() =
        when (this) {
            AskCard.Role.helper -> "helper"
            AskCard.Role.advisor -> "advisor"
        }

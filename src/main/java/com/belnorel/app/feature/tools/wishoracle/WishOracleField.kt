/*
 * Enumerates three inputs: one question and two choices, A and B.
 */
package com.belnorel.app.feature.tools.wishoracle

enum class WishOracleField {
    Question,
    ChoiceA,
    ChoiceB,
}

/*
 * Immutable value that pairs a position with an age, with data-class equality and copy.
 */
package com.belnorel.app.feature.mindtrace.pet

data class PetCallState(
    val x: Double,
    val y: Double,
    val age: Double,
)

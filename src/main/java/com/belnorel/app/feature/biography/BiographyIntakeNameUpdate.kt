/*
 * Adapts the intake state into a function that forwards each name to updateName.
 */
package com.belnorel.app.feature.biography

internal class BiographyIntakeNameUpdate(
    private val receiver: BiographyIntakeState
) : Function1<String, Unit> {
    override fun invoke(name: String) {
        receiver.updateName(name)
    }
}

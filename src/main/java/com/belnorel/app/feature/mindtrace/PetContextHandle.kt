/*
 * Exposes a MindTracePetContext through the MindTracePetContextHandle interface, and each property
 * re-reads the wrapped context on every access.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.feature.mindtrace.pet.MindTracePetContext

internal class PetContextHandle(val context: MindTracePetContext) : MindTracePetContextHandle {
    override val kindRaw: String get() = context.kind.rawValue
    override val moodRaw: String get() = context.mood.name
    override val topCount: Int get() = context.topCount
}

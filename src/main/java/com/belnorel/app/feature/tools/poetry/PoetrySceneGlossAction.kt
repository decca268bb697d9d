/*
 * Shows a gloss that explains the scene picture. PoetrySceneGlossAction binds a non-null entry and
 * spec and forwards them to showSceneGloss.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss

internal class PoetrySceneGlossAction(
    private val entry: PoetryEntry,
    private val spec: PoetrySceneSpec,
    private val gloss: MutableState<BiographyGloss?>,
) : () -> Unit {
    override fun invoke() {
        showSceneGloss(entry, spec, gloss)
    }
}

/** The gloss of the picture; nothing until an entry exists. */
internal fun showSceneGloss(entry: PoetryEntry?, spec: PoetrySceneSpec?, gloss: MutableState<BiographyGloss?>) {
    if (entry == null) return
    // If spec or its pictureNote is null, the fixed default note is used. The third gloss field is
    // passed as null.
    gloss.value = BiographyGloss("画里的天", spec?.pictureNote ?: "天色取此刻。", null)
}

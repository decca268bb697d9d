/*
 * Wraps confirmSwap as a five-argument function object whose screen-level dependencies are bound
 * once, so each call supplies only the old and new person, slot and two flags.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope

internal class ConfirmSwapHandler(
    private val profile: HomeProfile,
    private val session: AppSession,
    private val viewModel: RelationshipPairViewModel,
    private val showsSwapSheet: MutableState<Boolean>,
    private val forceDemo: MutableState<Boolean>,
    private val scope: CoroutineScope,
) : (HomeProfile, HomeProfile, String, Boolean, Boolean) -> Unit {
    override operator fun invoke(oldPerson: HomeProfile, newPerson: HomeProfile, slot: String, isRelationships: Boolean, isRupture: Boolean) {
        // The state holders go through whole, so confirmSwap can read and set the flags.
        confirmSwap(profile, session, viewModel, forceDemo, showsSwapSheet, scope, oldPerson, newPerson, slot, isRelationships, isRupture)
    }
}

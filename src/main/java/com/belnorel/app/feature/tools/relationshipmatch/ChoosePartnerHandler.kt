package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the view model, profile, session and scope once. Candidates stays a State, so
 * choosePartner gets the list current at the call rather than one fixed at construction.
 */
internal class ChoosePartnerHandler(
    private val viewModel: RelationshipPairViewModel,
    private val profile: HomeProfile,
    private val candidates: State<List<HomeProfile>>,
    private val forceDemo: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val session: AppSession,
) : (String) -> Unit {
    override operator fun invoke(whom: String) {
        choosePartner(viewModel, profile, candidates.value, forceDemo, scope, session, whom)
    }
}

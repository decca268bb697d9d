package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the view model, profile, session and scope once. Candidates stays a State, so
 * choosePartner gets the holder itself rather than a list fixed at construction.
 */
private class ChoosePartnerHandler(
    private val viewModel: RelationshipPairViewModel,
    private val profile: HomeProfile,
    private val candidates: State<List<HomeProfile>>,
    private val forceDemo: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val session: AppSession,
) {
    operator fun invoke(whom: String) {
        choosePartner(
            viewModel = viewModel,
            profile = profile,
            candidates = candidates,
            forceDemo = forceDemo,
            scope = scope,
            session = session,
            whom = whom,
        )
    }
}

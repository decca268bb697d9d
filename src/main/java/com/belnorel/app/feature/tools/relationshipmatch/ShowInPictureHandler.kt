package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds the scope, focus job, scroll token and focus object, so a caller supplies only the focus
 * to show.
 */
private class ShowInPictureHandler(
    private val scope: CoroutineScope,
    private val focusJob: MutableState<Job?>,
    private val scrollTopToken: MutableIntState,
    private val focusObject: MutableState<RelationshipPairFocus?>,
) {
    operator fun invoke(focus: RelationshipPairFocus) {
        showInPicture(
            scope = scope,
            focusJob = focusJob,
            scrollTopToken = scrollTopToken,
            focusObject = focusObject,
            focus = focus,
        )
    }
}

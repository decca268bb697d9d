/*
 * Wraps showInPicture as a one-argument function object with the scope and the focus job, scroll
 * token and focus states bound once, so callers pass only the focus to show.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ShowInPictureHandler(
    private val scope: CoroutineScope,
    private val focusJob: MutableState<Job?>,
    private val scrollTopToken: MutableIntState,
    private val focusObject: MutableState<RelationshipPairFocus?>,
) : (RelationshipPairFocus) -> Unit {
    override operator fun invoke(focus: RelationshipPairFocus) {
        showInPicture(scope, focusJob, scrollTopToken, focusObject, focus)
    }
}

/*
 * Fetches the plan image for a reopened draft, taking the upload id from the draft's source
 * instead of a separate argument.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession

internal suspend fun fetchReopenedPlanImage(
    repository: HomeArrangementRepository,
    house: YangzhaiHouseResponse,
    draft: HomePlanDraft,
    session: UserSession,
): ByteArray = repository.fetchYangzhaiPlanImage(
    house.id,
    draft.source.uploadId,
    session,
)

/*
 * Wraps fetchPlanBodyImage in runCatchingNonCancel, so the result is ByteArray? and callers must
 * handle a missing body image.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession

internal suspend fun loadPlanBodyImage(
    repository: HomeArrangementRepository,
    house: YangzhaiHouseResponse,
    uploadId: String,
    session: UserSession,
): ByteArray? = runCatchingNonCancel { fetchPlanBodyImage(repository, house, uploadId, session) }

/*
 * Wraps fetchPlanImage in runCatchingNonCancel, so the result is ByteArray? and callers must
 * handle a missing plan image.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession

internal suspend fun loadPlanImage(
    repository: HomeArrangementRepository,
    house: YangzhaiHouseResponse,
    uploadId: String,
    session: UserSession,
): ByteArray? = runCatchingNonCancel { fetchPlanImage(repository, house, uploadId, session) }

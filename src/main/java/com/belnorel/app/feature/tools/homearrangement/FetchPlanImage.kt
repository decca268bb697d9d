/*
 * Fetches a plan upload's image as raw bytes from the repository using the house id, upload id and
 * session, catching nothing.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession

internal suspend fun fetchPlanImage(
    repository: HomeArrangementRepository,
    house: YangzhaiHouseResponse,
    uploadId: String,
    session: UserSession,
): ByteArray = repository.fetchYangzhaiPlanImage(house.id, uploadId, session)

/*
 * Fetches a plan upload's body image as raw bytes by passing the house id, upload id and session
 * to the repository, catching nothing.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession

internal suspend fun fetchPlanBodyImage(
    repository: HomeArrangementRepository,
    house: YangzhaiHouseResponse,
    uploadId: String,
    session: UserSession,
): ByteArray = repository.fetchYangzhaiPlanBodyImage(house.id, uploadId, session)

/*
 * Bundles a house, a plan upload and a recognition task into one kotlinx-serializable value.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanIntakeResponse(
    val house: YangzhaiHouseResponse,
    val upload: HomePlanUploadResponse,
    val recognition: HomePlanRecognitionTask,
)

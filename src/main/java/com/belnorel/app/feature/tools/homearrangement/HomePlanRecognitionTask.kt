/*
 * Serializable record of a recognition task's status, progress, retry flag and failure details.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class HomePlanRecognitionTask(
    val taskId: String,
    val status: String,
    val progress: Int,
    val draftId: String? = null,
    val failureCode: String? = null,
    val failureMessage: String? = null,
    val retryable: Boolean,
    val draft: HomePlanDraft? = null
)

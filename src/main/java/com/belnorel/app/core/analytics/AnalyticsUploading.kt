/*
 * Uploads a batch of records, optionally with an identity, and reports an AnalyticsUploadOutcome.
 */
package com.belnorel.app.core.analytics

/** 上传协议（可注入）。 */
interface AnalyticsUploading {
    suspend fun upload(records: List<AnalyticsRecord>, identity: AnalyticsIdentity?): AnalyticsUploadOutcome
}

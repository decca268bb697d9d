package com.belnorel.app.core.analytics

/** 上传结果三态。 */
enum class AnalyticsUploadOutcome { success, retry, drop }

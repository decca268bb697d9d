package com.belnorel.app.core.analytics

/** Signed-in identity sent with analytics uploads (AZL7-Identity-Id / AZL7-Identity-Type). */
data class AnalyticsIdentity(val id: String, val type: String)

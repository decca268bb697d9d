/*
 * Preference key strings for the mindtrace feature's stored settings.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * 偏好设置键。
 */
object MindTracePreferences {
    const val showInferredKey = "mindtrace.showInferred"
    const val previewPetKey = "mindtrace.previewPet"
}

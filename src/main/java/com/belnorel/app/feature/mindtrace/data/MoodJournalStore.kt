package com.belnorel.app.feature.mindtrace.data

/**
 * 心情记录的 owner id：预览模式用 `guest-local`，否则用档案 id。
 */
fun moodOwnerID(profileId: String, isPreview: Boolean): String {
    // Every preview session shares this one owner, and profileId is ignored.
    return if (isPreview) "guest-local" else profileId
}

/*
 * Preview profiles all share one fixed mood owner id; other profiles use their own id.
 */
package com.belnorel.app.feature.today.support

import com.belnorel.app.core.model.HomeProfile

val HomeProfile.moodOwnerID: String get() = if (isPreview) "guest-local" else id

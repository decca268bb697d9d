/*
 * Composition local that supplies the Apple sign-in provider and falls back to the unavailable one
 * when none is provided.
 */
package com.belnorel.app.feature.profile.deps

import androidx.compose.runtime.compositionLocalOf

val LocalAppleSignInProvider = compositionLocalOf<AppleSignInProvider> {
    AppleSignInProvider.Unavailable
}

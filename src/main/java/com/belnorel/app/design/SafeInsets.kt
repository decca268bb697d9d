/*
 * Carries top and bottom inset distances, which ProvideAppSafeInsets fills from the system bars.
 */
package com.belnorel.app.design

import androidx.compose.ui.unit.Dp

/**
 * Value equality lets an unchanged provided instance leave LocalAppSafeInsets readers untouched.
 */
data class SafeInsets(
    val top: Dp,
    val bottom: Dp,
)

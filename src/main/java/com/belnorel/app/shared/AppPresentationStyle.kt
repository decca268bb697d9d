/*
 * Holds shared backdrop colors, corner radii, shadow tints and a height ratio for presented panels
 * and dialogs, and picks their animation spec.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.hex

internal object AppPresentationStyle {
    val backdrop: Color = hex("29262B", 0.20f)

    val backdropSoft: Color = hex("29262B", 0.14f)

    val panelCornerRadius = 26.dp
    val dialogCornerRadius = 24.dp

    val panelShadow: Color = AppTheme.shadow.copy(alpha = 0.10f)

    val dialogShadow: Color = AppTheme.shadow.copy(alpha = 0.13f)

    /**
     * Example: 0.75 against an 800 dp height gives 600 dp.
     */
    const val panelMaxHeightRatio = 0.75f

    fun <T> spring(): FiniteAnimationSpec<T> = SwiftUIAnimation.spring(
        response = 0.36f,
        dampingFraction = 0.88f
    )

    fun <T> reducedMotion(): FiniteAnimationSpec<T> = SwiftUIAnimation.easeOut(0.18f)

    /**
     * Returns the short ease-out when rememberReduceMotion() is true, otherwise the spring; being
     * composable, it can only be called from composition.
     */
    @Composable
    fun <T> animation(): FiniteAnimationSpec<T> =
        if (rememberReduceMotion()) reducedMotion() else spring()
}

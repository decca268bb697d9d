/*
 * Describes how a modal sheet is presented: the detents it may rest at, the one it opens at,
 * whether backdrop taps and dismissal are allowed, and how the handle region and surface are
 * tinted. The companion supplies presets for common sheets. fixed builds a sheet with a single
 * chosen height, and AppModalDetent.resolvedHeight turns each detent into a height.
 */
package com.belnorel.app.shared

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class AppModalConfiguration(
    val detents: List<AppModalDetent>,
    val initialDetent: AppModalDetent,
    val dismissOnBackdrop: Boolean = true,
    val isDismissEnabled: Boolean = true,
    val showsHandle: Boolean = true,
    val handleRegionTintOpacity: Float = 0f,
    val handleRegionColor: Color? = null,
    /** Paper colour of the sheet, for panels that paint their own surface (e.g. the Ask sheets); null = default. */
    val backgroundColor: Color? = null,
) {
    companion object {
        val large = AppModalConfiguration(
            detents = listOf(AppModalDetent.Large),
            initialDetent = AppModalDetent.Large,
        )
        /**
         * Same single Large detent as large, differing only in a 0.09 handle-region tint opacity.
         */
        val largeTintedHeader = AppModalConfiguration(
            detents = listOf(AppModalDetent.Large),
            initialDetent = AppModalDetent.Large,
            handleRegionTintOpacity = 0.09f,
        )
        /**
         * Opens at Large but also lists Medium, so the sheet has two resting heights.
         */
        val adjustable = AppModalConfiguration(
            detents = listOf(AppModalDetent.Medium, AppModalDetent.Large),
            initialDetent = AppModalDetent.Large,
        )

        /**
         * One Height detent serves as both the only and the initial detent. resolvedHeight clamps
         * it to at least 240dp, so fixed(100.dp) ends up 240dp tall.
         */
        fun fixed(
            height: Dp,
            dismissOnBackdrop: Boolean = true,
            isDismissEnabled: Boolean = true,
            showsHandle: Boolean = true,
        ): AppModalConfiguration {
            val detent = AppModalDetent.Height(height)
            return AppModalConfiguration(
                detents = listOf(detent),
                initialDetent = detent,
                dismissOnBackdrop = dismissOnBackdrop,
                isDismissEnabled = isDismissEnabled,
                showsHandle = showsHandle,
            )
        }
    }
}

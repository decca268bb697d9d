package com.belnorel.app.shared

/**
 * Who owns the sheet chrome: whether it is provided and whether it shows a handle.
 */
internal data class AppBottomPanelChromeContext(
    val isProvided: Boolean = false,
    val showsHandle: Boolean = false,
)

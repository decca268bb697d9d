/*
 * Turns the controller's tab selection into a plain (HomeTab) -> Unit value that can be passed
 * wherever a callback is expected.
 */
package com.belnorel.app.shell

import com.belnorel.app.ink.HomeTab

internal class SelectHomeTabFunction(
    private val controller: HomeShellController,
) : (HomeTab) -> Unit {
    override fun invoke(tab: HomeTab) {
        controller.selectHomeTab(tab)
    }
}

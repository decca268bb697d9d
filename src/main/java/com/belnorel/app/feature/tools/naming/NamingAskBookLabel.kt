/*
 * Supplies the name-book label for the top-bar capsule as a composable function object, drawing
 * its text from the copy.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belnorel.app.ink.InkTopBarCapsuleLabel

private class NamingAskBookLabel(private val cp: NamingCopy) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        InkTopBarCapsuleLabel(cp.t("btnBook", "名字簿")) { Text("名字簿") }
    }
}

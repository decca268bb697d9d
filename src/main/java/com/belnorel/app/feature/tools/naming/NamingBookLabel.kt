/*
 * Renders a top-bar capsule label whose text comes from cp.t given a key and a literal string,
 * with an empty icon slot.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable

import com.belnorel.app.ink.InkTopBarCapsuleLabel

internal class NamingBookLabel(private val cp: NamingCopy) {
    @Composable
    operator fun invoke() {
        InkTopBarCapsuleLabel(
            cp.t("btnBook", "名字簿"),
            icon = {}
        )
    }
}

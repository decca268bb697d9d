/*
 * Forwards session hook calls to `ChineseScript`; protected names always use its default "profile"
 * source with replacement.
 */
package com.belnorel.app.core.i18n

import com.belnorel.app.core.session.ChineseScriptHooks

object ChineseScriptSessionHooks : ChineseScriptHooks {
    override fun registerProtectedNames(names: List<String?>) {
        ChineseScript.registerProtectedNames(names)
    }

    override fun registerSurnames(
        surnames: List<String?>,
        source: String,
        replace: Boolean,
    ) {
        ChineseScript.registerSurnames(surnames, source, replace)
    }
}

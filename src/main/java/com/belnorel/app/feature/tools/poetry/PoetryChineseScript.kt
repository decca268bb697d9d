package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.core.i18n.ChineseScript

/**
 * Displays poetry text in the app's Chinese script; delegates to [ChineseScript].
 */
object PoetryChineseScript {
    /**
     * All script conversion happens in ChineseScript; this adds no logic of its own.
     */
    fun display(text: String): String = ChineseScript.display(text)
}

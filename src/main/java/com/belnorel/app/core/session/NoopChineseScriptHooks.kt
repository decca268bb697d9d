/*
 * Implements ChineseScriptHooks with empty bodies, so any names and surnames passed in are
 * discarded.
 */
package com.belnorel.app.core.session

/** 默认空钩子，不调用任何 ChineseScript 代码。 */
object NoopChineseScriptHooks : ChineseScriptHooks {
    override fun registerProtectedNames(names: List<String?>) {
    }

    override fun registerSurnames(surnames: List<String?>, source: String, replace: Boolean) {
    }
}

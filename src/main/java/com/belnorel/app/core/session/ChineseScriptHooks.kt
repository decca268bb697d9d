package com.belnorel.app.core.session

/**
 * 中文显示钩子，与 ChineseScript 松耦合。
 */
interface ChineseScriptHooks {
    /** 登记需保护的名称。 */
    fun registerProtectedNames(names: List<String?>)

    /** 登记姓氏。 */
    fun registerSurnames(surnames: List<String?>, source: String, replace: Boolean)
}

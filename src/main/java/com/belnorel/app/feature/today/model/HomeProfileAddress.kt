/*
 * Builds the prefix used to address a profile by name, and treats the self placeholder like a
 * blank name.
 */
package com.belnorel.app.feature.today.model

/**
 * 档案称呼规则。
 */
object HomeProfileAddress {
    const val selfPlaceholderName: String = "我"

    /**
     * 称呼前缀：空名或自己档为空串，否则为「姓名，」。
     */
    fun addressPrefix(name: String): String {
        val n = name.trim()
        if (n.isEmpty() || n == selfPlaceholderName) return ""
        return "$n，"
    }
}

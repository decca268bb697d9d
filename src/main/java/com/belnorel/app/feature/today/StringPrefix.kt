/*
 * Gives one-character seal and mark labels, such as a name's first character.
 */
package com.belnorel.app.feature.today

/** 取首个码点（代理对不拆开）；空串返回空串。 */
fun String.prefix1(): String {
    if (isEmpty()) return ""
    return substring(0, offsetByCodePoints(0, 1))
}

package com.belnorel.app.feature.today.model

/** 按 Unicode 码点计数的字符串长度。 */
fun String.swiftCount(): Int = codePointCount(0, length)

/** 按码点取前 n 个字符；n ≤ 0 返回空串，n 不小于长度时返回原串。 */
fun String.swiftPrefix(n: Int): String {
    if (n <= 0) return ""
    if (n >= swiftCount()) return this
    // offsetByCodePoints keeps surrogate pairs whole, so emoji are never split.
    return substring(0, offsetByCodePoints(0, n))
}

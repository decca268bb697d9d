package com.belnorel.app.feature.today.model

/** 按 Unicode 码点计数的字符串长度。 */
fun swiftCount(s: String): Int = s.codePointCount(0, s.length)

/** 按码点取前 n 个字符；n ≤ 0 返回空串，n 不小于长度时返回原串。 */
fun swiftPrefix(s: String, n: Int): String {
    if (n <= 0) return ""
    if (n >= swiftCount(s)) return s
    // offsetByCodePoints keeps surrogate pairs whole, so emoji are never split.
    return s.substring(0, s.offsetByCodePoints(0, n))
}

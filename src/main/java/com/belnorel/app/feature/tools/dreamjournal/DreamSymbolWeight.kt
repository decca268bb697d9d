/*
 * Each weight maps to a stroke thickness factor for symbols.
 */
package com.belnorel.app.feature.tools.dreamjournal

/** 符号笔画粗细系数 */
enum class DreamSymbolWeight(val factor: Float) {
    Regular(0.065f),
    Medium(0.080f),
    Semibold(0.095f),
    Bold(0.115f),
}

/*
 * A compile-time constant that is inlined where it is read, so changes need a rebuild.
 */
package com.belnorel.app.feature.ask.quota

/**
 * 付费方案面板的显示开关。
 */
object AskPlansConfig {
    const val isVisible = true
}

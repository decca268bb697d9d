/*
 * Stages of the app's main flow, declared in the order launching, loadingHome, home.
 */
package com.belnorel.app.core.session

/**
 * App 主流程阶段。
 */
enum class AppPhase {
    launching,
    loadingHome,
    home,
}

package com.belnorel.app.core

import androidx.compose.runtime.staticCompositionLocalOf

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSession

// CompositionLocal：无默认值（强制根 Composable 显式 Provide）
val LocalAppSession = staticCompositionLocalOf<AppSession> {
    // Thrown on first read when no provider sits above the caller, so a missing ProvideAppCore
    // fails at once.
    error("未提供 AppSession：请在根 Composable 外层使用 ProvideAppCore")
}

// The same local under the lower-case name some callers use.
@JvmField val localAppSession = LocalAppSession

// 遥测 CompositionLocal（默认 Analytics 单例）
val LocalAnalytics = staticCompositionLocalOf<Analytics> { Analytics }

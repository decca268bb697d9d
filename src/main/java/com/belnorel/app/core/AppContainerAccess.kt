/*
 * Gives any Context the AppContainer held by LingqiApplication, and hands the session and
 * Analytics to composables through composition locals; Java sees these as static members of
 * AppContainerKt.
 */
@file:JvmName("AppContainerKt")

package com.belnorel.app.core

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import com.belnorel.app.LingqiApplication
import com.belnorel.app.core.analytics.Analytics

// 取得应用容器（由 LingqiApplication 持有）
val Context.appContainer: AppContainer
    get() = (applicationContext as LingqiApplication).container

// Function forms of the accessor above, as callers write them.
@JvmName("appContainerOf")
fun getAppContainer(context: Context): AppContainer = context.appContainer

/**
 * The property getter and both functions would all compile to getAppContainer(Context), so the
 * JvmNames keep their JVM signatures distinct.
 */
@JvmName("appContainerFrom")
fun Context.getAppContainer(): AppContainer = appContainer

// 根 Composable 一次性注入核心全局能力
@Composable
fun ProvideAppCore(container: AppContainer, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalAppSession provides container.appSession,
        LocalAnalytics provides Analytics,
        content = content,
    )
}

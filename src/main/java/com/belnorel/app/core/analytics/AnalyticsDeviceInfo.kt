package com.belnorel.app.core.analytics

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import java.util.Locale

/**
 * Android device/platform identity for analytics. App version and build come
 * from the package manager via [install].
 */
object AnalyticsDeviceInfo {

    const val platform = "android"

    @Volatile
    var appVersion: String = ""
        private set

    @Volatile
    var appBuild: String = ""
        private set

    /** True for a debuggable build. Derived from `ApplicationInfo.FLAG_DEBUGGABLE`. */
    @Volatile
    var isDebugBuild: Boolean = false
        private set

    /** Installs the app version + build from the package manager and reads the
     *  debuggable flag. Package manager failures leave the previous values. */
    fun install(context: Context) {
        val appContext = context.applicationContext
        runCatching {
            val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // A null versionName is stored as an empty string, the same as the value before
            // install.
            appVersion = info.versionName ?: ""
            // longVersionCode exists only from API 28 (P); older devices fall back to the int
            // versionCode.
            appBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toString()
            }
        }
        // This sits outside runCatching, so the debug flag is still refreshed when the package
        // lookup fails.
        isDebugBuild =
            (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /** Test-only: injects the app version/build + debug flag without an
     *  [android.content.pm.PackageInfo] or a real debuggable build. */
    fun installForTest(version: String, build: String, debug: Boolean) {
        appVersion = version
        appBuild = build
        isDebugBuild = debug
    }

    val osVersion: String get() = runCatching { Build.VERSION.RELEASE }.getOrNull().orEmpty()

    /**
     * An empty model reports as "unknown", while an empty OS version stays empty.
     */
    val deviceModel: String get() = runCatching { Build.MODEL }.getOrNull().orEmpty().ifEmpty { "unknown" }

    val language: String
        get() = runCatching { Locale.getDefault().toLanguageTag() }.getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?.let { AnalyticsSanitizer.slug(it) }
            ?: "unknown"
}

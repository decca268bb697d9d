/*
 * Reports whether the app may post notifications, treating POST_NOTIFICATIONS as a runtime
 * permission only from Android 13 (TIRAMISU) onward.
 */
package com.belnorel.app.shared

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object AppNotificationPermission {
    const val permission: String = "android.permission.POST_NOTIFICATIONS"

    fun isGranted(context: Context): Boolean {
        // Below TIRAMISU there is no runtime grant to check, so the permission counts as held.
        if (!requiresRuntimeRequest) return true
        return ContextCompat.checkSelfPermission(
            context,
            permission,
        ) == PackageManager.PERMISSION_GRANTED
    }

    val requiresRuntimeRequest: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}

/*
 * Suspends a caller until the user answers the notification permission dialog. request() puts a
 * fresh deferred in the shared companion field, starts this activity, and awaits that deferred.
 * The launcher callback completes it with the dialog result; if the activity is finishing without
 * a result, onDestroy completes it with false instead.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.Manifest
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按需触发通知权限弹窗的辅助 Activity。
 * 启动后立即请求 POST_NOTIFICATIONS 权限，收到结果后立即 finish()。
 *
 * 使用 [request] 挂起调用获得授权结果。
 */
class NotificationPermissionActivity : ComponentActivity() {
    companion object {
        @Volatile
        private var pending: CompletableDeferred<Boolean>? = null

        /** 触发权限弹窗并挂起等待授权结果，返回是否最终获得授权。 */
        suspend fun request(context: Context): Boolean {
            val deferred = CompletableDeferred<Boolean>()
            // A second request made before the first completes replaces this field, so only the
            // newest deferred receives the result.
            pending = deferred
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
            // start the activity.
            withContext(Dispatchers.Main) {
                context.startActivity(
                    android.content.Intent(context, NotificationPermissionActivity::class.java)
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            return deferred.await()
        }
    }

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * reaches STARTED.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> pending?.complete(granted); pending = null; finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the pending request's result is still delivered to the launcher, so
        // launching again would ask twice.
        if (savedInstanceState == null) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onDestroy() {
        // 未收到结果就被关闭时按未授权处理，避免调用方一直挂起
        if (isFinishing) {
            // When the callback has already run, pending is null and this does nothing.
            pending?.complete(false)
            pending = null
        }
        super.onDestroy()
    }
}

/*
 * Renders a poetry line card to a bitmap, saves it as a PNG in the app cache and opens the system
 * share chooser with a FileProvider URI. share runs the steps in order: render, track the open
 * event, stage the file, then launch the chooser. launch registers a one-shot receiver that fires
 * when the user picks a target. The object-level pendingReceiver field holds the receiver still
 * waiting, so the next launch can unregister it. reportComplete logs the final outcome and is not
 * called from within this object.
 */
package com.belnorel.app.feature.tools.poetry

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.core.content.FileProvider
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

// 竖版单句分享图的出图与调起系统分享面板。
// 分享源先生成静态 PNG，再交给系统分享目标。
// 写入新图前只保留最近 3 张旧的分享源，避免 cache/poetry_share 目录无限增长。
object PoetryLineCardShare {
    private const val ACTION_CHOSEN = "com.belnorel.app.POETRY_SHARE_CHOSEN"
    private const val DIRECTORY = "poetry_share"
    private const val CONTENT_TYPE = "poetry_line_card"
    /**
     * The receiver still waiting for the chooser's pick broadcast, shared across launches; it is
     * cleared when it fires or when a newer launch replaces it.
     */
    private var pendingReceiver: BroadcastReceiver? = null

    fun stage(context: Context, bitmap: Bitmap): Uri {
        val directory = File(context.cacheDir, DIRECTORY).apply { mkdirs() }
        // Pruning runs before the new file is written, so the directory can hold up to four PNGs
        // afterwards. For example, with five old files the two oldest are deleted, and the new one
        // makes four.
        directory.listFiles()
            ?.sortedByDescending { it.lastModified() }
            ?.drop(3)
            ?.forEach { it.delete() }
        // A random UUID gives every staged card its own file name, so a new card never reuses an
        // earlier file.
        val file = File(directory, "line-card-${UUID.randomUUID()}.png")
        FileOutputStream(file).use { output ->
            // PNG 无损保留海报文字、署名和水印的清晰边缘。
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        }
        // The authority must match a FileProvider registered for this app, or getUriForFile
        // rejects the file.
        return FileProvider.getUriForFile(context, authority(context), file)
    }

    fun launch(
        context: Context,
        uri: Uri,
        onChosen: () -> Unit,
    ) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // 收到选择回传后先注销，避免重复上报。
                runCatching { context.applicationContext.unregisterReceiver(this) }
                if (pendingReceiver === this) pendingReceiver = null
                onChosen()
            }
        }
        // A dismissed chooser never reports back, so the previous receiver is dropped here.
        pendingReceiver?.let { runCatching { context.applicationContext.unregisterReceiver(it) } }
        pendingReceiver = receiver
        val filter = IntentFilter(ACTION_CHOSEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.applicationContext.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            @Suppress("DEPRECATION")
            context.applicationContext.registerReceiver(receiver, filter)
        }
        // The broadcast is limited to this package and matches the receiver's ACTION_CHOSEN
        // filter. FLAG_MUTABLE on Android 12+ lets the system add the chosen component to the
        // intent. FLAG_UPDATE_CURRENT makes every launch reuse the single request code 0.
        val callback = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_CHOSEN).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0,
        )
        // Passing the PendingIntent's IntentSender makes the chooser broadcast back only when a
        // target is picked.
        val chooser = Intent.createChooser(send, null, callback.intentSender)
        // 找不到 Activity 时只能用 app context 启动，需要补上 NEW_TASK。
        findActivity(context)?.startActivity(chooser)
            ?: context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun share(
        context: Context,
        card: PoetryLineCard,
        onResult: (Boolean) -> Unit,
    ) {
        val bitmap = PoetryLineCardRenderer.render(context, card).asAndroidBitmap()
        Analytics.track(
            AnalyticsEvent.shareOpen,
            mapOf("content_type" to AnalyticsValue.string(CONTENT_TYPE)),
        )
        // onResult only ever receives true, and only when a target is chosen; if the chooser is
        // dismissed, it is never called.
        launch(context, stage(context, bitmap)) { onResult(true) }
    }

    fun reportComplete(success: Boolean) {
        Analytics.track(
            AnalyticsEvent.shareComplete,
            mapOf(
                "content_type" to AnalyticsValue.string(CONTENT_TYPE),
                "result" to AnalyticsValue.string(if (success) "success" else "cancel"),
            ),
        )
    }

    fun authority(context: Context): String = "${context.packageName}.poetryshare"

    /**
     * Walks the baseContext chain of wrappers until it reaches an Activity, and returns null for
     * application or other non-Activity contexts.
     */
    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}

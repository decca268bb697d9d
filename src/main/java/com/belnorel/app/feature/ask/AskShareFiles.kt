/*
 * Turns a share payload into an Android send chooser. stage writes a bitmap as a PNG in the cache
 * directory, and launch sends that file through a FileProvider URI with read permission, or sends
 * plain text when there is no file. getUriForFile needs a provider registered under this authority
 * that covers the directory. findActivity unwraps contexts so that the chooser starts from an
 * activity when there is one.
 */
package com.belnorel.app.feature.ask

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object AskShareFiles {
    private const val DIRECTORY = "poetry_share/ask"
    fun authority(context: Context): String = "${context.packageName}.poetryshare"

    /**
     * 写暂存 PNG 并返回文件。
     * 顺手只保留最近几张，避免 cache 累积。
     */
    fun stage(context: Context, bitmap: Bitmap): File {
        val directory = File(context.cacheDir, DIRECTORY).apply { mkdirs() }
        // Old files are pruned before the new one is written. With five existing files, the three
        // newest are kept and the new PNG makes four.
        directory.listFiles()?.sortedByDescending { it.lastModified() }?.drop(KEEP_RECENT)?.forEach { it.delete() }
        val output = File(directory, "ask-share-${UUID.randomUUID()}.png")
        FileOutputStream(output).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }
        return output
    }

    fun launch(context: Context, payload: AskSharePayload) {
        val send = Intent(Intent.ACTION_SEND)
        val imageFile = payload.imageFile
        if (imageFile != null) {
            send.type = "image/png"
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority(context), imageFile))
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            send.type = "text/plain"
            send.putExtra(Intent.EXTRA_TEXT, payload.text)
        }
        val chooser = Intent.createChooser(send, null)
        val activity = context.findActivity()
        if (activity != null) {
            activity.startActivity(chooser)
        } else {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    private const val KEEP_RECENT = 3
}

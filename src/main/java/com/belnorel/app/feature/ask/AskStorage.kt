/*
 * Holds two root directories set by install, and provides whole-file writes and reads that swallow
 * errors instead of throwing.
 */
package com.belnorel.app.feature.ask

import java.io.File

// 本机持久化的两个根目录与读写工具。
object AskStorage {
    @Volatile var filesDir: File? = null; private set
    @Volatile var cacheDir: File? = null; private set
    fun install(filesDir: File, cacheDir: File) { this.filesDir = filesDir; this.cacheDir = cacheDir }

    // 测试钩：不经 Android Context 直接指定两个根目录。
    fun installForTest(filesDir: File?, cacheDir: File?) { this.filesDir = filesDir; this.cacheDir = cacheDir }

    // 原子写：先写 .tmp 再 rename。
    fun writeAtomically(file: File, data: ByteArray) {
        try {
            file.parentFile?.mkdirs()
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeBytes(data)
            // If the rename fails, the old file is deleted and the rename is tried again, so the
            // target is briefly missing between those steps.
            if (!tmp.renameTo(file)) { file.delete(); tmp.renameTo(file) }
        } catch (_: Exception) { /* 写入失败时忽略 */ }
    }

    /**
     * Returns null for a null, missing or unreadable file, so callers cannot tell these cases
     * apart.
     */
    fun read(file: File?): ByteArray? {
        if (file != null && file.exists()) {
            return try {
                file.readBytes()
            } catch (_: Exception) {
                null
            }
        }
        return null
    }
}

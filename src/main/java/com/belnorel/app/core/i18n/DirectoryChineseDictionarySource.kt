/*
 * Reads `<name>.tsv` from a local directory, returning null when the path is not a regular file.
 */
package com.belnorel.app.core.i18n

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/** Optional local source for non-APK runs. */
class DirectoryChineseDictionarySource(private val directory: File) : ChineseDictionarySource {
    @Throws(FileNotFoundException::class)
    override fun open(name: String): InputStream? {
        val file = File(directory, "$name.tsv")
        return if (file.isFile) file.inputStream() else null
    }
}

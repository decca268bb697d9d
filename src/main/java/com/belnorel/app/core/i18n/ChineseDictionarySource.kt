package com.belnorel.app.core.i18n

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Dictionary provider seam. Production uses APK assets; a directory source
 * can be used instead without changing the converter.
 */
fun interface ChineseDictionarySource {
    /**
     * Callers must handle both a null result and a thrown exception.
     */
    @Throws(FileNotFoundException::class)
    fun open(name: String): InputStream?
}

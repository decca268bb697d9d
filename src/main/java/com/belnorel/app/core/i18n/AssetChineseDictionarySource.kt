package com.belnorel.app.core.i18n

import android.content.res.AssetManager
import java.io.InputStream

/** APK assets source for the shipped zh-Hant dictionaries. */
class AssetChineseDictionarySource(private val assets: AssetManager) : ChineseDictionarySource {
    /**
     * A missing or unreadable asset yields null instead of throwing.
     */
    override fun open(name: String): InputStream? =
        runCatching { assets.open("i18n/$name.tsv") }.getOrNull()
}

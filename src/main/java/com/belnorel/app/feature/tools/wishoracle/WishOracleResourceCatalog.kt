/*
 * Loads the wish-oracle lot list and closing messages from two bundled JSON assets into one
 * catalog, cached per process by shared(). fromAssets reads the text and fromJson decodes each
 * file on its own, so a missing or malformed file empties only its part instead of throwing.
 * installForTest replaces or clears the cache.
 */
package com.belnorel.app.feature.tools.wishoracle

import android.content.Context
import android.content.res.AssetManager
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 乞言签库目录（离线 JSON，取自 assets）：签文列表与终语文案。
 * 读取或解析失败时取空，不伪造内容。
 */
class WishOracleResourceCatalog(
    val lots: List<WishOracleLot>,
    val grailMessages: WishOracleGrailMessages,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        @Volatile private var sharedInstance: WishOracleResourceCatalog? = null

        /**
         * Double-checked locking: the volatile field is read without a lock, and only a miss loads
         * inside synchronized, so concurrent first callers read the assets once.
         */
        fun shared(context: Context): WishOracleResourceCatalog =
            sharedInstance ?: synchronized(this) {
                sharedInstance ?: fromAssets(context).also { sharedInstance = it }
            }

        /** 测试入口：注入自定义目录（传 null 则下次重新读取）。 */
        fun installForTest(catalog: WishOracleResourceCatalog?) { sharedInstance = catalog }

        fun fromAssets(context: Context): WishOracleResourceCatalog {
            val assets = context.applicationContext.assets
            // Any open or read failure, such as a missing asset, becomes null, which fromJson
            // turns into empty content.
            fun read(file: String): String? = runCatching {
                assets.open(file).bufferedReader(Charsets.UTF_8).use { it.readText() }
            }.getOrNull()
            return fromJson(read("wish-oracle-lots.json"), read("wish-oracle-grail.json"))
        }

        /** 纯 JSON 文本 → 目录（缺块或解析失败取空数组，绝不伪造）。 */
        fun fromJson(lotsJson: String?, grailJson: String?): WishOracleResourceCatalog {
            val lots = lotsJson?.let {
                runCatching { json.decodeFromString(ListSerializer(WishOracleLot.serializer()), it) }.getOrNull()
            } ?: emptyList()
            val grail = grailJson?.let {
                runCatching { json.decodeFromString(WishOracleGrailMessages.serializer(), it) }.getOrNull()
            } ?: WishOracleGrailMessages(emptyList(), emptyList(), emptyList())
            return WishOracleResourceCatalog(lots, grail)
        }
    }
}

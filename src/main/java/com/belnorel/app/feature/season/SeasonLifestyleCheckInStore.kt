/*
 * Every read or write calls the store lambda again, so the injected store is resolved per
 * operation. One key is built per identity and date from the namespace, the encoded identity and
 * the raw dateKey.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.cache.CacheKeyEncoding

/**
 * 二十四节气小功能里的养生签到仓库：按天记录已完成的养生项 id。
 *
 * 存储通过 KV 抽象（[SeasonKeyValueStore]）完成，保持可注入；key 由 namespace、身份与日期组成，每天一份。
 */
class SeasonLifestyleCheckInStore(
    private val store: () -> SeasonKeyValueStore = { SeasonRuntime.keyValueStore },
) {
    // This is the versioned prefix of every key, so changing it leaves earlier check-ins
    // unreachable.
    private val namespace = "com.belnorel.youlu.season-lifestyle-check-in.v1"

    /**
     * 该天已完成的项 id 集合；无记录时为空集。
     */
    fun completedItemIDs(dateKey: String, identityKey: String): Set<String> =
        store().stringArray(storageKey(dateKey, identityKey))?.toSet() ?: emptySet()

    /** 持久化该天完成集合。空集清除该天的记录。 */
    fun save(itemIDs: Set<String>, dateKey: String, identityKey: String) {
        val key = storageKey(dateKey, identityKey)
        if (itemIDs.isEmpty()) {
            store().remove(key)
            return
        }
        // Sorting makes the stored order stable whatever the set's iteration order is.
        store().setStringArray(key, itemIDs.sorted())
    }

    // Only identityKey passes through fileNameComponent, while dateKey is appended unchanged.
    private fun storageKey(dateKey: String, identityKey: String): String =
        "$namespace.${CacheKeyEncoding.fileNameComponent(identityKey)}.$dateKey"
}

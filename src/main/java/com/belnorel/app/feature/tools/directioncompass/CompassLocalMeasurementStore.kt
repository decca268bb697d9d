/*
 * Keeps up to 20 compass records as one JSON array string under a single preferences key. Save and
 * delete both start from load, which sorts newest first and keeps 20. They then rewrite the whole
 * list through persist and reload it to confirm the change. A missing or undecodable value reads
 * as empty, so the next save replaces it.
 */
package com.belnorel.app.feature.tools.directioncompass

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.builtins.ListSerializer

class CompassLocalMeasurementStore(
    private val preferences: AppPreferences = AppPreferences.shared,
    private val storageKey: String = defaultStorageKey,
) {
    companion object {
        const val defaultStorageKey = "youlu.direction_compass.measurements.v1"

        private val listSerializer = ListSerializer(CompassLocalMeasurementRecord.serializer())
    }

    fun load(): List<CompassLocalMeasurementRecord> {
        // 未存储时返回空列表；JSON 解析失败同样返回空列表。
        val raw = preferences.string(storageKey) ?: return emptyList()
        val records = try {
            AppJson.decoder.decodeFromString(listSerializer, raw)
        } catch (_: Exception) {
            return emptyList()
        }
        return records
            .sortedByDescending { it.createdAt }
            .take(20)
    }

    fun save(record: CompassLocalMeasurementRecord): List<CompassLocalMeasurementRecord>? {
        // 返回 null 表示保存失败或重新读取后找不到该记录。
        val next = load()
            .filter { it.id != record.id }
            .toMutableList()
            .apply { add(0, record) }
            .take(20)
        // With 20 stored records and a new id, the oldest drops off; an existing id is replaced.
        // The reloaded list is re-sorted by createdAt, so the record need not stay first.
        return persist(next).takeIf { it }?.let { load() }?.takeIf { it.any { item -> item.id == record.id } }
    }

    fun delete(id: String): List<CompassLocalMeasurementRecord>? {
        val next = load().filter { it.id != id }
        // Deleting an unknown id rewrites the same list and returns it.
        return persist(next).takeIf { it }?.let { load() }?.takeIf { loaded -> loaded.none { it.id == id } }
    }

    fun removeAll() {
        // Removes the key, so the next load returns an empty list.
        preferences.remove(storageKey)
    }

    /**
     * Returns false when encoding fails, before anything is written.
     */
    private fun persist(records: List<CompassLocalMeasurementRecord>): Boolean {
        val stored = try {
            AppJson.encoder.encodeToString(listSerializer, records)
        } catch (_: Exception) {
            return false
        }
        preferences.setString(storageKey, stored)
        // 写入后读回校验是否真正保存成功。
        return preferences.string(storageKey) == stored
    }
}

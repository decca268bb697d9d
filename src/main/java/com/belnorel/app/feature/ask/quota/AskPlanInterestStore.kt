/*
 * Tracks which plan ids the user has marked interest in. The set is loaded once from preferences
 * at construction and published as a StateFlow. `toggle` flips one id, logs an on or off analytics
 * click, replaces the flow value, then writes the whole set back as a sorted JSON array under a
 * versioned key. `shared` is one lazily created instance; separate instances would each keep their
 * own in-memory set over the same key.
 */
package com.belnorel.app.feature.ask.quota

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * 记录用户勾选了哪些付费方案（方案 id 集合），以排好序的 JSON 列表存进偏好设置。
 */
class AskPlanInterestStore(
    private val preferences: () -> AppPreferences = { AppPreferences.shared },
) {
    private val serializer = ListSerializer(String.serializer())
    // This must stay below `serializer`, because property initializers run in order and `load()`
    // reads it.
    private val _selected = MutableStateFlow(load())
    val selected: StateFlow<Set<String>> = _selected.asStateFlow()

    // 没有存过或解析失败时都当作空集合。
    private fun load(): Set<String> = preferences.invoke().string(key)
        ?.let {
            try {
                AppJson.decoder.decodeFromString(serializer, it).toSet()
            } catch (e: Exception) {
                null
            }
        }
        ?: emptySet()

    fun isSelected(id: String): Boolean = id in _selected.value

    fun toggle(id: String) {
        val next = if (id in _selected.value) {
            Analytics.click("ask_plan_interest_off", mapOf("content_id" to AnalyticsValue.string(id)))
            _selected.value - id
        } else {
            Analytics.click("ask_plan_interest_on", mapOf("content_id" to AnalyticsValue.string(id)))
            _selected.value + id
        }
        // The flow is updated before the write to preferences.
        _selected.value = next
        // Sorting makes the stored text deterministic, so {pack, member} is always saved as
        // ["member","pack"].
        preferences.invoke().setString(key, AppJson.encoder.encodeToString(serializer, next.sorted()))
    }

    companion object {
        const val key = "ask.planInterest.v1"

        val shared: AskPlanInterestStore by lazy { AskPlanInterestStore() }
    }
}

package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue

/**
 * MindTrace analytics emitter: the `element_click` interaction event plus the
 * content-lifecycle (`content_create` / `content_edit` / `content_delete`) and `light_interaction`
 * events. The events share the one sink/slug path, so it is consolidated here.
 *
 * Routed through the core analytics gateway by default ([sink] -> [sendToCore]).
 *
 *  - `element_click`: [elementId] is slugged ([click]);
 *  - content-lifecycle: only the content type category and a capped text length; deletion carries
 *    only the type;
 *  - `light_interaction`: the kind as a snake_case slug plus the action.
 *
 * Each sink takes a single `eventName -> properties` pair.
 */
object MindTraceAnalytics {

    /** Interaction-event sink (event name + properties). Core-backed by default. */
    @Volatile
    var sink: (eventName: String, properties: Map<String, Any>) -> Unit = ::sendToCore

    private fun sendToCore(eventName: String, properties: Map<String, Any>) {
        // Resolve the event's registered category, convert the properties to typed values and send.
        // Any failure is swallowed so analytics never breaks the caller.
        runCatching {
            // An event name with no registered AnalyticsEvent is still sent, with a null category.
            val category = AnalyticsEvent.entries.firstOrNull { it.rawValue == eventName }
                ?.category?.rawValue
            // Long is also wrapped with AnalyticsValue.int. Float and any other type fall through
            // and are sent as their toString() form.
            val typed = properties.mapValues { (_, value) ->
                when (value) {
                    is Int -> AnalyticsValue.int(value)
                    is Long -> AnalyticsValue.int(value)
                    is Boolean -> AnalyticsValue.bool(value)
                    is Double -> AnalyticsValue.double(value)
                    else -> AnalyticsValue.string(value.toString())
                }
            }
            Analytics.send(eventName, category, null, typed)
        }
    }

    /**
     * Lowercase, keep ASCII letters and digits only, collapse every other run to a single
     * underscore, drop leading and trailing underscores, capped at 64 characters.
     */
    fun slug(raw: String): String {
        val sb = StringBuilder()
        // Starting as true drops any separators before the first kept character.
        var wroteSeparator = true
        for (ch in raw) {
            // Non-ASCII letters and digits such as 'é' fail the code check and are treated as
            // separators.
            if (ch.code < 0x80 && ch.isLetterOrDigit()) {
                sb.append(ch)
                wroteSeparator = false
            } else {
                // Append a separator only after a non-empty token, so leading and consecutive
                // separators are dropped.
                if (!wroteSeparator) {
                    sb.append('_')
                    wroteSeparator = true
                }
            }
            // The cap is checked after every append, so the result never exceeds 64 characters.
            if (sb.length >= 64) break
        }
        // Only a single trailing '_' can remain here. For example, "Save Button!" builds
        // "Save_Button_", which returns "save_button".
        while (sb.endsWith("_")) sb.setLength(sb.length - 1)
        return sb.toString().lowercase()
    }

    /**
     * Lower-camelCase a raw kind value to snake_case, keeping acronyms intact, then slug it.
     */
    fun snakeCase(text: String): String {
        val sb = StringBuilder()
        var prevLowerOrDigit = false
        for (ch in text) {
            // An underscore is inserted only on a lower-or-digit to upper step. For example,
            // "moodNote" becomes "mood_note", "fooURL" becomes "foo_url", and "URLPath" becomes
            // "urlpath".
            if (ch.isUpperCase() && prevLowerOrDigit) sb.append('_')
            sb.append(ch)
            prevLowerOrDigit = ch.isLowerCase() || ch.isDigit()
        }
        return slug(sb.toString())
    }

    /** `element_click`: slugs [elementId] and emits through [sink]. */
    fun click(elementId: String) {
        sink("element_click", mapOf("element_id" to slug(elementId)))
    }

    /** `content_create` — [type] is a category; [textLength] is emitted as a capped length. */
    fun contentCreate(type: String, textLength: Int) = content("content_create", type, textLength)

    /** `content_edit` — content type category + capped length (no raw text). */
    fun contentEdit(type: String, textLength: Int) = content("content_edit", type, textLength)

    /** `content_delete` — content type category only; nothing about the deleted content. */
    fun contentDelete(type: String) = content("content_delete", type, null)

    private fun content(name: String, type: String, textLength: Int?) {
        val props = mutableMapOf<String, Any>("content_type" to slug(type))
        // Cap the length before emitting.
        textLength?.let { props["text_length"] = minOf(it, 100_000) }
        sink(name, props)
    }

    /** `light_interaction` — `kind` (snake_case slug) + `action`. */
    fun lightInteraction(kindRawValue: String, action: String) {
        sink(
            "light_interaction",
            mapOf("kind" to snakeCase(kindRawValue), "action" to action)
        )
    }
}

/*
 * Turns a server-sent-event text stream into AskStreamEvent values, one line per accept call. An
 * "event:" line stores a name, and the next "data:" line is decoded under that name by the
 * companion decode. After that data line the name goes back to "message". decode picks a JSON
 * payload type for each known name and reads it with AppJson.decoder. Unknown names and payloads
 * that fail to decode give null. The stored name is per instance, so each stream needs its own
 * parser.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson

class AskStreamLineParser {
    /**
     * Starts as "message", which decode does not map, so a data line with no event line before it
     * yields null.
     */
    private var eventName = "message"

    fun accept(line: String): AskStreamEvent? {
        return when {
            line.startsWith("event:") -> {
                // Returns null, because the name only applies to the next data line.
                eventName = line.removePrefix("event:").trimmingWhitespaces()
                null
            }
            line.startsWith("data:") -> {
                val payload = line.removePrefix("data:").trimmingWhitespaces()
                // The reset makes each event name cover exactly one data line.
                decode(eventName, payload).also { eventName = "message" }
            }
            else -> null
        }
    }

    companion object {
        fun decode(name: String, payload: String): AskStreamEvent? {
            return try {
                when (name) {
                    "meta" -> {
                        val value = AppJson.decoder.decodeFromString<MetaPayload>(payload)
                        AskStreamEvent.Meta(value.conversationId)
                    }
                    "delta" -> {
                        val value = AppJson.decoder.decodeFromString<DeltaPayload>(payload)
                        AskStreamEvent.Delta(value.text)
                    }
                    "capability" -> {
                        val value = AppJson.decoder.decodeFromString<CapPayload>(payload)
                        AskStreamEvent.Capability(
                            capability = AskCapability(value.id, value.title, value.kind),
                            phase = value.phase,
                        )
                    }
                    "done" -> {
                        val value = AppJson.decoder.decodeFromString<DonePayload>(payload)
                        AskStreamEvent.Done(
                            conversationID = value.conversationId,
                            messageID = value.messageId,
                            capabilities = value.capabilities,
                        )
                    }
                    "suggested" -> AskStreamEvent.Suggested(
                        AppJson.decoder.decodeFromString<SuggestedPayload>(payload).items,
                    )
                    "quota" -> AskStreamEvent.Quota(
                        AppJson.decoder.decodeFromString<AskQuota>(payload),
                    )
                    "error" -> {
                        val value = AppJson.decoder.decodeFromString<FailurePayload>(payload)
                        AskStreamEvent.Failure(value.code, value.message, value.quota)
                    }
                    else -> null
                }
            } catch (_: IllegalArgumentException) {
                null
            }
        }
    }
}

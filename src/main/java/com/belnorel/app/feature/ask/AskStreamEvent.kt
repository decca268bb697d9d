/*
 * Closed set of events a streamed answer can emit, so a when over them needs no else branch.
 */
package com.belnorel.app.feature.ask

sealed class AskStreamEvent {
    data class Meta(val conversationID: String) : AskStreamEvent()
    data class Capability(val capability: AskCapability, val phase: String) : AskStreamEvent()
    data class Delta(val text: String) : AskStreamEvent()
    data class Suggested(val items: List<String>) : AskStreamEvent()
    data class Quota(val quota: AskQuota) : AskStreamEvent()
    data class Done(val conversationID: String, val messageID: String, val capabilities: List<AskCapability>) : AskStreamEvent()
    /**
     * The quota here is nullable, so a failure may arrive with or without quota data.
     */
    data class Failure(val code: String, val message: String, val quota: AskQuota?) : AskStreamEvent()
}

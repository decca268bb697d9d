/*
 * Holds the immutable UI state of one ask chat screen and derives display strings and enablement
 * flags from its stored fields. The derived properties are recomputed on each access, so copying
 * the state with changed fields gives fresh answers without extra bookkeeping. Both canSend and
 * canRegenerate depend on isQuotaExhausted, and canRegenerate also needs lastPairIndex.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskCardDetail
import com.belnorel.app.feature.ask.AskConsentInfo
import com.belnorel.app.feature.ask.AskQuota
import com.belnorel.app.feature.ask.quota.AskQuotaFormat

data class AskChatState(
    val card: AskCard? = null,
    val detail: AskCardDetail? = null,
    val profileName: String? = null,
    val hasProfile: Boolean = false,
    val messages: List<AskChatMessage> = emptyList(),
    val draft: String = "",
    val isSending: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val quota: AskQuota? = null,
    val consent: AskConsentInfo? = null,
    val needsConsent: Boolean = false,
    val errorText: String? = null,
    val failedQuestion: String? = null,
) {
    val trimmedDraft: String get() = draft.askTrimmed()
    /**
     * Sending needs a non-empty draft after askTrimmed, no request in flight, and a quota that is
     * not used up. A null quota never blocks.
     */
    val canSend: Boolean get() = !isSending && !isQuotaExhausted && trimmedDraft.isNotEmpty()
    val sendsProfile: Boolean get() = hasProfile

    /**
     * A null quota counts as unlimited, while a remaining of 0 or below counts as exhausted.
     */
    val isQuotaExhausted: Boolean get() = quota != null && quota.remaining <= 0

    val showsQuota: Boolean get() = AskQuotaFormat.isMeaningful(quota)

    val quotaText: String?
        get() {
            val quota = quota ?: return null
            if (!showsQuota) return null
            // An exhausted quota shows no text here. A remaining of 1 gets the last-chance
            // wording, and 5 gets the count form.
            if (quota.remaining <= 0) return null
            if (quota.remaining == 1) return "今天只剩最后 1 次免费提问"
            return "今天还可以问 ${quota.remaining} 次"
        }

    val userDataReadCount: Int
        get() = messages.count { m ->
            m.role == AskChatMessage.Role.assistant && m.capabilities.any { it.isUserData }
        }

    val placeholder: String
        get() {
            val askPrompt = detail?.askPrompt
            // The card's askPrompt is used only before the first message.
            if (askPrompt != null && messages.isEmpty()) return askPrompt
            if (messages.isEmpty()) return "想问点什么，慢慢说"
            return "接着问…"
        }

    val subtitle: String
        get() {
            val card = card
            if (card != null) return card.title
            val profile = profileName
            if (profile != null) {
                val prefix = HomeProfile.addressPrefix(profile)
                // When addressPrefix is empty for the profile, the generic profile wording is used
                // instead of quoting the name.
                if (prefix.isEmpty()) return "按你的档案答"
                return "按「$profile」档案"
            }
            return "先查资料，再回答"
        }

    val isEmptyConversation: Boolean get() = messages.isEmpty() && !isLoadingHistory

    val canRegenerate: Boolean
        get() = !isSending && consent?.accepted == true && !isQuotaExhausted && lastPairIndex != null

    val lastPairIndex: Int?
        get() {
            // Gives the index of the final assistant reply only when it directly follows a user
            // message and has finished streaming. For example, [user, assistant] gives 1, while
            // [assistant, assistant] gives null.
            if (messages.size < 2) return null
            val last = messages[messages.size - 1]
            val prev = messages[messages.size - 2]
            if (last.role != AskChatMessage.Role.assistant || last.isStreaming) return null
            if (prev.role != AskChatMessage.Role.user) return null
            return messages.size - 1
        }
}

/*
 * Turns a typed question into a streamed chat turn held in one StateFlow that the UI only
 * observes. The flow runs in a set order. submit trims and caps the text, then checks consent and
 * quota. send appends the user message and an empty assistant placeholder, then launches
 * streamJob. That job feeds each backend event to handle, which patches the placeholder through
 * mutate. finish closes the turn, and the private vars inFlightQuestion, pendingQuestion,
 * regenBackup, carriedVersions and userStopped carry context from submit into finish. The trailing
 * String extensions trim and cut text by user-perceived characters.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.Haptics
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskCardDetail
import com.belnorel.app.feature.ask.AskChatRequest
import com.belnorel.app.feature.ask.AskStreamEvent
import java.text.BreakIterator
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Ask 对话的状态机：把流式事件逐个落进消息模型，合规 / 配额分支以状态呈现而不是抛错，Compose 只管订阅渲染；
 * 发送、流生命周期、历史对话、反馈、配额刷新都收在这里。
 */
class AskChatViewModel(
    /** 这轮聊的知识卡；null = 通用话题。 */
    val card: AskCard?,
    /** 知识卡全文（新会话时随问题带上）；通用话题为 null。 */
    val detail: AskCardDetail?,
    /** 打开历史对话时的会话 id；新会话为 null。 */
    conversationID: String?,
    private val profileID: String?,
    profileName: String? = null,
    private val sessionProvider: () -> UserSession?,
    /** 数据后端，可注入。 */
    internal val backend: AskChatBackend = AskNetworkChatBackend(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {

    /**
     * profileName is kept only when a profileID exists, so hasProfile and profileName never
     * disagree.
     */
    private val _state = MutableStateFlow(
        AskChatState(
            card,
            detail,
            profileName = if (profileID == null) null else profileName,
            hasProfile = profileID != null,
        )
    )
    val state: StateFlow<AskChatState> = _state.asStateFlow()

    /** 当前对话 id；null 表示新会话，由流事件回填。 */
    var conversationID: String? = conversationID
        /**
         * Written by open, startNew and the Meta and Done stream events; loadHistory compares
         * against it to drop stale results.
         */
        private set

    /**
     * Read from state, so it is null whenever the model was built without a profileID.
     */
    val profileName: String?
        get() = _state.value.profileName

    // region 发送与流式

    /** 当前正在往返的问题（没收到回答时回填输入框用）。 */
    private var inFlightQuestion: String? = null

    /** 合规未接受时先挂起的问题，接受后自动发送。 */
    private var pendingQuestion: String? = null

    /** 进行中的发送 job，供停止生成取消。 */
    private var streamJob: Job? = null

    /** 本轮是否由用户主动停止（影响是否留下 failedQuestion）。 */
    private var userStopped = false

    /** 重问时旧答案的历史版本，[send] 建占位消息时带上。 */
    private var carriedVersions: List<AskAnswerVersion> = emptyList()

    /** 重问前的原消息对（问 + 旧答）；新答没收到内容时回挂。 */
    private var regenBackup: Pair<AskChatMessage, AskChatMessage>? = null

    fun setDraft(value: String) = _state.update { it.copy(draft = value) }

    /** 外部直接置合规闸。 */
    fun setNeedsConsent(value: Boolean) = _state.update { it.copy(needsConsent = value) }

    /** 外部置错误文案。 */
    fun setErrorText(value: String?) = _state.update { it.copy(errorText = value) }

    /** 进入页面：拉合规与配额，有会话 id 时加载历史。只执行一次。 */
    fun start() {
        // started is set before launching, so a second call starts no duplicate consent or history
        // loads.
        if (started) return
        started = true
        scope.launch { refreshConsentAndQuota() }
        // History loads here only when the model was built with an id; open() loads its own.
        conversationID?.let { scope.launch { loadHistory(it) } }
    }

    /** 取消正在生成的回答。 */
    fun stop() {
        // Unlike stopStreaming, this leaves userStopped false, so an empty answer still leaves a
        // failedQuestion for retry.
        streamJob?.cancel()
    }

    /** 连 scope 一起取消。 */
    fun close() {
        // Cancels streamJob and every other coroutine launched on scope.
        scope.cancel()
    }

    private var started = false

    fun refresh() {
        scope.launch { refreshConsentAndQuota() }
    }

    /** 发送问题；text 为 null 时取输入框草稿。 */
    fun submit(text: String? = null) {
        // Trims whitespace and then keeps at most 500 grapheme clusters, so "  hi  " becomes "hi".
        // An explicit text and the draft get the same treatment.
        val q = (text ?: _state.value.draft).askTrimmed().askPrefixCharacters(MAX_QUESTION_LENGTH)
        // isSending blocks a second question while an answer is still streaming.
        if (q.isEmpty() || _state.value.isSending) return
        _state.update { it.copy(errorText = null, failedQuestion = null) }

        // 合规状态未知：先拉一次 status 再判；仍拿不到就报错并留下 failedQuestion。
        if (_state.value.consent == null) {
            // The recursive submit(q) gets an already trimmed q with text set, so the quota branch
            // below will not overwrite the draft.
            scope.launch {
                refreshConsentAndQuota()
                if (_state.value.consent == null) {
                    _state.update { it.copy(errorText = "网络暂时不可用，请稍后再试", failedQuestion = q) }
                } else {
                    submit(q)
                }
            }
            return
        }

        val consent = _state.value.consent
        // 合规未接受：挂起问题并弹出同意闸，接受后自动发送。
        if (consent == null || !consent.accepted) {
            // The question waits here until acceptConsent sends it or declineConsent puts it back
            // in the draft.
            pendingQuestion = q
            _state.update { it.copy(needsConsent = true) }
            return
        }

        // 配额用完：不发；来自输入框时把截断后的问题放回草稿。
        if (_state.value.isQuotaExhausted) {
            // Only draft-driven sends restore the draft; retry and regenerate pass text and leave
            // it untouched.
            if (text == null) _state.update { it.copy(draft = q) }
            return
        }

        // The draft is cleared only when the sent text equals the trimmed draft, so sending
        // another text keeps what the user typed.
        if (q == _state.value.trimmedDraft) _state.update { it.copy(draft = "") }
        send(q)
    }

    /** 停止生成：保留已收内容，不报网络错误。 */
    fun stopStreaming() {
        if (_state.value.isSending) {
            // Set before cancelling so that finish sees it and keeps only a draft, with no
            // failedQuestion.
            userStopped = true
            Analytics.click("ask_stop")
            streamJob?.cancel()
        }
    }

    /** 重发失败的那句。 */
    fun retry() {
        // Goes back through submit, so consent and quota are checked again.
        val question = _state.value.failedQuestion ?: return
        _state.update { it.copy(errorText = null, failedQuestion = null) }
        submit(question)
    }

    /**
     * 换个答案：把末轮旧答存为历史版本，用原问重新提问。原消息对暂存在 [regenBackup]，
     * 新答没收到任何内容时回挂。
     */
    fun regenerate() {
        val snapshot = _state.value
        val idx = snapshot.lastPairIndex
        // lastPairIndex points at the last answer, and the code takes its question from idx - 1.
        if (!snapshot.canRegenerate || idx == null) return
        val oldQuestion = snapshot.messages[idx - 1]
        val oldAnswer = snapshot.messages[idx]

        // An answer that already has two older versions yields three carried versions, with the
        // replaced answer last.
        val carried = oldAnswer.olderVersions +
            AskAnswerVersion(oldAnswer.serverID, oldAnswer.text, oldAnswer.capabilities, oldAnswer.suggested)
        regenBackup = Pair(oldQuestion, oldAnswer)
        carriedVersions = carried
        _state.update {
            // subList(0, idx - 1) drops the question, the answer and anything after them. toList
            // copies because subList is only a view.
            it.copy(
                messages = it.messages.subList(0, idx - 1).toList(),
            )
        }
        Analytics.click("ask_regenerate")
        // send attaches carriedVersions to the new placeholder and then clears them.
        submit(oldQuestion.text)
    }

    /** 切换显示的版本（索引相对 olderVersions）；null 或越界 = 当前版。 */
    fun showVersion(index: Int?, messageID: String) {
        mutate(messageID) { msg ->
            val sel = if (index != null && index >= 0 && index < msg.olderVersions.size) index else null
            msg.copy(shownVersion = sel)
        }
    }

    /** 改问：把末轮用户原问放回输入框，并从历史里拿掉这一对。 */
    fun reviseLastQuestion() {
        val snapshot = _state.value
        val idx = snapshot.lastPairIndex
        if (snapshot.isSending || idx == null) return
        val q = snapshot.messages[idx - 1].text
        _state.update {
            it.copy(
                messages = it.messages.subList(0, idx - 1).toList(),
                draft = q,
            )
        }
        Analytics.click("ask_revise")
    }

    /** 接受合规，并发送之前挂起的问题。 */
    fun acceptConsent() {
        // Without a known consent version there is nothing to accept, so the call does nothing.
        val version = _state.value.consent?.version ?: return
        scope.launch {
            try {
                val fresh = backend.acceptConsent(version, sessionProvider())
                _state.update {
                    it.copy(needsConsent = false, consent = fresh)
                }
                Analytics.click("ask_consent_accept")
                // 挂起的问题与输入框内容相同时清空草稿。
                pendingQuestion?.let { q ->
                    pendingQuestion = null
                    // Calls send directly, so the quota check in submit is not repeated here.
                    if (q == _state.value.trimmedDraft) _state.update { it.copy(draft = "") }
                    send(q)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // pendingQuestion is not cleared on this path, so a later successful accept still
                // sends it.
                _state.update { it.copy(needsConsent = false, errorText = "暂时无法记录你的同意，请稍后再试") }
            }
        }
    }

    /** 不同意：关闭同意闸，把挂起的问题放回输入框。 */
    fun declineConsent() {
        Analytics.click("ask_consent_decline")
        _state.update { it.copy(needsConsent = false) }
        pendingQuestion?.let {
            // The pending question replaces whatever is in the draft.
            _state.update { s -> s.copy(draft = it) }
            pendingQuestion = null
        }
    }

    private fun send(question: String) {
        // Returns before setting isSending if consent or its version is missing, so no placeholder
        // appears.
        val consent = _state.value.consent ?: return
        val acceptedVersion = consent.version ?: return

        _state.update { it.copy(isSending = true) }
        userStopped = false
        inFlightQuestion = question
        Haptics.impact(Haptics.Impact.Light)

        // A client-side id for the placeholder; the server's id arrives later in Done as serverID.
        val assistantID = UUID.randomUUID().toString()
        val carried = carriedVersions
        val assistant = AskChatMessage(
            id = assistantID, role = AskChatMessage.Role.assistant, text = "",
            phase = "正在想…", isStreaming = true,
            olderVersions = carried,
        )
        // Carried versions are used by exactly one send.
        carriedVersions = emptyList()
        _state.update {
            it.copy(
                messages = it.messages +
                    AskChatMessage(id = UUID.randomUUID().toString(), role = AskChatMessage.Role.user, text = question) +
                    assistant
            )
        }

        Analytics.click("ask_send", mapOf("content_id" to AnalyticsValue.string(card?.id ?: "general")))

        // The card's visible text goes only with the first question of a new conversation.
        val request = AskChatRequest(
            question = question,
            cardId = card?.id,
            conversationId = conversationID,
            profileId = profileID,
            visibleContext = if (conversationID == null) detail?.visibleText else null,
            localContext = null,
            consentVersion = acceptedVersion,
        )
        // The session is read once, before launching, and used for the whole stream.
        val session = sessionProvider()

        // Stored so that stop, stopStreaming, startNew and open can cancel it.
        streamJob = scope.launch {
            try {
                backend.streamAsk(request, session).collect { event ->
                    handle(event, assistantID = assistantID)
                }
                // Normal completion and cancellation both end with networkFailed = false; only
                // other exceptions count as network failures.
                finish(assistantID = assistantID, networkFailed = false)
            } catch (e: CancellationException) {
                // 被停止或取消：不算网络失败
                finish(assistantID = assistantID, networkFailed = false)
            } catch (e: Exception) {
                finish(assistantID = assistantID, networkFailed = true)
            }
        }
    }

    /**
     * Applies one stream event to the placeholder with assistantID. mutate ignores ids that are
     * gone, so events arriving after startNew or open are dropped.
     */
    internal fun handle(event: AskStreamEvent, assistantID: String) {
        when (event) {
            is AskStreamEvent.Meta -> conversationID = event.conversationID
            is AskStreamEvent.Capability -> mutate(assistantID) { msg ->
                msg.copy(
                    capabilities = if (msg.capabilities.contains(event.capability)) msg.capabilities
                    else msg.capabilities + event.capability,
                    phase = event.phase,
                )
            }
            is AskStreamEvent.Delta -> mutate(assistantID) {
                // Deltas are appended in arrival order.
                it.copy(text = it.text + event.text)
            }
            is AskStreamEvent.Suggested -> mutate(assistantID) { it.copy(suggested = event.items) }
            is AskStreamEvent.Quota -> _state.update { it.copy(quota = event.quota) }
            is AskStreamEvent.Done -> {
                conversationID = event.conversationID
                mutate(assistantID) {
                    // Done replaces capabilities with the server's final list and stores the
                    // server message id that feedback needs.
                    it.copy(serverID = event.messageID, capabilities = event.capabilities, phase = null, isStreaming = false)
                }
                Haptics.impact(Haptics.Impact.Soft)
            }
            is AskStreamEvent.Failure -> {
                event.quota?.let { quota -> _state.update { it.copy(quota = quota) } }
                // Clearing consent makes the next submit re-fetch status before sending.
                if (event.code == "consent_required") {
                    _state.update { it.copy(consent = null) }
                    scope.launch { refreshConsentAndQuota() }
                }
                // quota_exceeded sets no error text; the updated quota alone reflects it.
                if (event.code != "quota_exceeded") {
                    _state.update { it.copy(errorText = event.message) }
                }
                mutate(assistantID) { it.copy(phase = null, isStreaming = false) }
            }
        }
    }

    // endregion

    // region 消息状态机

    private fun finish(assistantID: String, networkFailed: Boolean) {
        // Runs on every exit path of the stream, including cancellation.
        mutate(assistantID) { it.copy(phase = null, isStreaming = false) }
        val q = inFlightQuestion
        val msgs = _state.value.messages.toMutableList()
        val idx = msgs.indexOfFirst { it.id == assistantID }
        if (idx >= 0) {
            // Example: with messages [Q1, A1, Q2, A2] where A2 is empty, A2 is removed, and Q2 is
            // removed too when its text equals the question in flight.
            if (msgs[idx].text.isEmpty()) {
                // 没收到任何内容——连同用户那句一起收起，不留空对话。
                msgs.removeAt(idx)
                if (idx > 0 && msgs[idx - 1].role == AskChatMessage.Role.user && msgs[idx - 1].text == q) {
                    msgs.removeAt(idx - 1)
                }
                _state.update { it.copy(messages = msgs.toList()) }
                q?.let { lost ->
                    // 输入框为空才回填草稿。
                    if (_state.value.draft.isEmpty()) _state.update { it.copy(draft = lost) }
                    // 用户主动停 / 配额用完 → 只留草稿；否则留 failedQuestion 供重试。
                    if (!userStopped && !_state.value.isQuotaExhausted) _state.update { it.copy(failedQuestion = lost) }
                }
                if (networkFailed && _state.value.errorText == null) {
                    _state.update {
                        it.copy(errorText = "网络不太稳定，这一句没能送达")
                    }
                }
                val backup = regenBackup
                // On a regenerate that produced nothing, the original pair is appended back at the
                // end, and the draft and failedQuestion are cleared because the old answer is
                // kept.
                if (backup != null) {
                    // 重问没收到内容：原问和原答一起回挂。
                    _state.update {
                        it.copy(
                            messages = it.messages + backup.first + backup.second,
                            draft = "",
                            failedQuestion = null,
                        )
                    }
                    if (networkFailed) {
                        _state.update {
                            it.copy(errorText = "这次没能重新回答，已保留原来的回答")
                        }
                    }
                }
            } else if (networkFailed && _state.value.errorText == null) {
                // 回答到一半中断：已收内容保留。
                _state.update { it.copy(errorText = "回答中断了，已保留收到的部分") }
            }
        }
        // These resets run in every case, so the next send starts with no backup and no question
        // in flight.
        regenBackup = null
        _state.update { it.copy(isSending = false) }
        streamJob = null
        inFlightQuestion = null
        scope.launch { refreshQuota() }
    }

    /**
     * Replaces the single message with that id inside one atomic update; an unknown id leaves the
     * state unchanged.
     */
    private fun mutate(id: String, change: (AskChatMessage) -> AskChatMessage) {
        _state.update { st ->
            val idx = st.messages.indexOfFirst { it.id == id }
            if (idx < 0) st else {
                val msgs = st.messages.toMutableList()
                msgs[idx] = change(msgs[idx])
                st.copy(messages = msgs)
            }
        }
    }

    /** 重置到新对话（+）。 */
    fun startNew() {
        // The cancelled stream's finish runs later and finds no placeholder, so it only clears the
        // flags.
        streamJob?.cancel()
        regenBackup = null
        carriedVersions = emptyList()
        conversationID = null
        pendingQuestion = null
        _state.update {
            it.copy(
                messages = emptyList(), draft = "", isSending = false,
                errorText = null, failedQuestion = null,
            )
        }
        Analytics.click("ask_new_conversation")
    }

    /** 打开历史对话。 */
    fun open(conversationID: String) {
        streamJob?.cancel()
        this.conversationID = conversationID
        pendingQuestion = null
        _state.update {
            it.copy(
                messages = emptyList(), draft = "", isSending = false,
                errorText = null, failedQuestion = null,
            )
        }
        // The id was set above, so loadHistory's check accepts these results unless another switch
        // happens first.
        scope.launch { loadHistory(conversationID) }
    }

    fun toggleFeedback(message: AskChatMessage, value: String) {
        // Only messages with a server id can get feedback.
        val serverID = message.serverID ?: return
        // Tapping the same value again clears it: the backend gets "", the local feedback becomes
        // null, and analytics logs ask_feedback_clear.
        val next = if (message.feedback == value) "" else value  // 再点一次撤销
        mutate(message.id) { it.copy(feedback = next.ifEmpty { null }) }
        Analytics.click("ask_feedback_${next.ifEmpty { "clear" }}")
        val session = sessionProvider()
        // The request is fire-and-forget; a failure is swallowed and the local state stays as set.
        scope.launch { attempt { backend.sendFeedback(serverID, next, session) } }
    }

    // endregion

    // region 配额 / 合规 / 历史

    private suspend fun refreshConsentAndQuota() {
        val session = sessionProvider()
        // Consent and quota load in parallel. A failed fetch yields null and keeps the previous
        // value.
        val (c, q) = coroutineScope {
            val consentResult = async { attempt { backend.fetchConsent(session) } }
            val quotaResult = async { attempt { backend.fetchQuota(session) } }
            consentResult.await() to quotaResult.await()
        }

        c?.let { fresh -> _state.update { it.copy(consent = fresh) } }
        q?.let { fresh -> _state.update { it.copy(quota = fresh) } }
    }

    private suspend fun refreshQuota() {
        attempt { backend.fetchQuota(sessionProvider()) }?.let { q -> _state.update { it.copy(quota = q) } }
    }

    private suspend fun loadHistory(id: String) {
        _state.update { it.copy(isLoadingHistory = true) }
        try {
            // This local detail shadows the card detail property.
            val detail = backend.fetchConversation(id, sessionProvider())
            // 加载期间已切到别的对话就丢弃结果。
            if (conversationID == id) {
                _state.update { st ->
                    st.copy(messages = detail.messages.map {
                        AskChatMessage(
                            id = it.id,
                            role = if (it.role == "assistant") AskChatMessage.Role.assistant else AskChatMessage.Role.user,
                            text = it.text,
                            capabilities = it.capabilities,
                            serverID = if (it.role == "assistant") it.id else null,
                            feedback = it.feedback,
                        )
                    })
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _state.update { it.copy(errorText = "这段对话暂时打不开，请稍后再试") }
        } finally {
            // The loading flag drops even when the result is discarded or the fetch fails.
            _state.update { it.copy(isLoadingHistory = false) }
        }
    }

    /** 吞错用：失败返回 null，取消照常抛出。 */
    internal suspend fun <T> attempt(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }

    // endregion

    companion object {
        /** 单问字数上限。 */
        const val MAX_QUESTION_LENGTH = 500
    }
}

/**
 * Scans forward to the first non-whitespace character, then backward from the end. An input of "
 * " ends with start 3 and end 2 and returns "", and an empty string skips the loop.
 */
internal fun String.askTrimmed(): String {
    var start = 0
    var end = length - 1
    var startFound = false

    while (start <= end) {
        val char = if (startFound) this[end] else this[start]
        val isWhitespace = char.isWhitespace()
        when {
            !startFound -> when {
                !isWhitespace -> startFound = true
                else -> start += 1
            }

            !isWhitespace -> break
            else -> end -= 1
        }
    }
    return substring(start, end + 1)
}

internal fun String.askCharacterCount(): Int {
    if (isEmpty()) return 0

    // Counts grapheme clusters, so "e" followed by a combining accent counts as one character.
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var count = 0
    while (iterator.next() != BreakIterator.DONE) {
        count++
    }
    return count
}

/**
 * Advances count character boundaries. For "abc", count 2 returns "ab", while count 500 runs out
 * of boundaries and returns the whole string.
 */
internal fun String.askPrefixCharacters(count: Int): String {
    if (count <= 0 || isEmpty()) return ""

    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var end = 0
    repeat(count) {
        end = iterator.next()
        if (end == BreakIterator.DONE) return this
    }
    return substring(0, end)
}

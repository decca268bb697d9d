/*
 * Holds the state of a dream-journal screen in Compose state holders: the text being written, the
 * book the repository composes from it, the saved history and favorites, and a draft kept in app
 * preferences under a key per identity. load works out the identity key, resets or restores the
 * draft, and then calls refreshBook to fetch history and favorites in parallel. compose, open and
 * relensIfNeeded each launch their work on scope into the single composeTask slot. Each captures
 * contextKey first and throws away its result if the identity has changed by the time the
 * repository answers. The companion's date helpers treat a "dream night" as ending at 04:00, and
 * stale restored results are dropped by that rule.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsSanitizer
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.season.nonEmpty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * 梦书 view model。状态用 mutableStateOf 暴露给 Compose；
 * `book == null && dreamText.isEmpty()` 时 load 会恢复草稿。
 *
 * [dreamDate] 是 Instant；提交模型时按 zoneProvider 的时区格式化成 yyyy-MM-dd。
 */
class DreamJournalViewModel(
    internal val repository: DreamServing = DreamRepositoryServing(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
    private val nowProvider: () -> Instant = { Instant.now() },
    private val zoneProvider: () -> ZoneId = { ZoneId.systemDefault() },
    private val preferences: () -> AppPreferences = { AppPreferences.shared },
    private val dwellSeconds: Double = analysisDwell,
) {
    // editing shows the text input and result shows the composed book; restoreDraft, compose and
    // open switch to result only once a book is present.
    enum class WorkspaceState { editing, result }

    /** 书内筛选：全部 / 反复的事项 / 收藏。 */
    enum class BookFilter { all, recurring, favorites }

    /** 落盘草稿快照。 */
    @Serializable
    private data class Draft(
        val text: String,
        val feeling: String? = null,
        val dreamDate: Long,
        val book: DreamComposeBook? = null,
        val recordID: String? = null,
        val recordCreatedAt: String? = null,
        val lensProfileID: String? = null,
    )

    // ── Observed state ──
    var dreamText: String by mutableStateOf("")
    var feeling: String? by mutableStateOf(null)
    // The initial value comes from the injected clock, so tests that pass a fixed nowProvider get
    // a fixed starting date.
    var dreamDate: Instant by mutableStateOf(nowProvider())
    var book: DreamComposeBook? by mutableStateOf(null)
        private set
    var workspaceState: WorkspaceState by mutableStateOf(WorkspaceState.editing)
        private set
    var isComposing: Boolean by mutableStateOf(false)
        private set
    var isOpeningRecord: Boolean by mutableStateOf(false)
        private set
    var errorMessage: String? by mutableStateOf(null)
    // Stays null until the repository has saved the history record; compose briefly shows a result
    // with no record id.
    var currentRecordID: String? by mutableStateOf(null)
        private set
    var currentRecordCreatedAt: String? by mutableStateOf(null)
        private set
    var history: List<ToolDreamHistory> by mutableStateOf(emptyList())
        private set
    /** 收藏记录（与 history 并行拉取）。 */
    var favorites: List<ToolDreamFavorite> by mutableStateOf(emptyList())
        private set
    var isLoadingBook: Boolean by mutableStateOf(false)
        private set
    /** 书内筛选（默认全部）。 */
    var bookFilter: BookFilter by mutableStateOf(BookFilter.all)

    // ── Non-observed ──
    /** 正在建簿 / 开簿 / 重建的后台任务。 */
    private var composeTask: Job? = null
    /** 最近一次开簿请求的序号。 */
    private var openGeneration: Int = 0
    /** 身份 context（`type|id`）+ 已打开记录 id → 簿（只在本进程内）。 */
    internal var contextKey: String = "anonymous|anonymous"
    // Keyed by history record id; reused by open to skip a repository call, cleared on identity
    // change and on relens, and re-seeded from a restored draft.
    internal var openedBooks: HashMap<String, DreamComposeBook> = hashMapOf()
    /** 当前结果所属 lens 档案 id。 */
    private var lensProfileID: String? = null

    val trimmedText: String get() = dreamText.trim()
    // Composing is blocked while a request is running, and whitespace-only text counts as empty.
    val canCompose: Boolean get() = trimmedText.isNotEmpty() && !isComposing

    /**
     * 文案：优先簿里的 copy，回落 AppPreferences 本地缓存；空/缺即回落 fallback。
     */
    fun t(key: String, fallback: String): String =
        book?.copy?.get(key)?.nonEmpty ?: cachedCopy[key]?.nonEmpty ?: fallback

    /** 缓存物化 —— 避免每次读都解 prefs。 */
    private var cachedCopyMemo: Map<String, String>? = null
    // Read lazily from preferences on first access; a missing or undecodable value becomes an
    // empty map, and that result is memoized as well.
    private val cachedCopy: Map<String, String>
        get() = cachedCopyMemo ?: run {
            val raw = preferences().string(COPY_KEY)
            (raw?.let { runCatching { AppJson.decoder.decodeFromString(copySerializer, it) }.getOrNull() } ?: emptyMap())
                .also { cachedCopyMemo = it }
        }

    // The memo is updated only when encoding succeeds, so preferences and memory stay in step: on
    // a failure neither changes.
    private fun setCachedCopy(value: Map<String, String>) {
        runCatching { AppJson.encoder.encodeToString(copySerializer, value) }
            .getOrNull()?.let {
                preferences().setString(COPY_KEY, it)
                cachedCopyMemo = value
            }
    }

    /** 梦的日期，按 zoneProvider 的时区格式化成 yyyy-MM-dd。 */
    val dreamDateString: String
        get() = DATE_FORMATTER.format(dreamDate.atZone(zoneProvider()))

    /**
     * 历史里跨梦重复出现的事项关键词：取 characters/objects/scene/actions，按顿号拆词、
     * 去掉两端空白，每条记录去重计数，频次 ≥2 才算重复。按频次降序，同频按字典序。
     */
    val recurringWords: List<Pair<String, Int>>
        get() {
            // Counts are per record, not per occurrence: a word that appears three times in one
            // analysis still adds only 1.
            val counts = HashMap<String, Int>()
            for (item in history) {
                val words = HashSet<String>()
                val a = item.result?.dreamAnalysis
                for (source in listOf(a?.characters, a?.objects, a?.scene, a?.actions)) {
                    // Null fields become an empty string, whose split yields one empty piece that
                    // the isNotEmpty check drops. For example, record A with characters "cat、dog"
                    // and objects "cat", plus record B with scene "dog", gives counts cat=1 and
                    // dog=2, so only (dog, 2) is kept.
                    for (t in (source ?: "").split("、")) {
                        val p = t.trim { it.isSpaceSeparator() }
                        if (p.isNotEmpty()) words.add(p)
                    }
                }
                for (w in words) counts[w] = (counts[w] ?: 0) + 1
            }
            // Sorting on the negated count puts higher counts first and then breaks ties
            // alphabetically, for example (rain,3), (cat,2), (dog,2).
            return counts.filter { it.value >= 2 }
                .entries
                .sortedWith(compareBy<Map.Entry<String, Int>> { -it.value }.thenBy { it.key })
                .map { it.key to it.value }
        }

    /**
     * 按 bookFilter 分流后的历史清单；收藏按原梦文本（trim 后）与历史记录匹配。
     */
    val filteredHistory: List<ToolDreamHistory>
        get() = when (bookFilter) {
            BookFilter.all -> history
            BookFilter.recurring -> {
                // A record matches by substring search in its raw dreamText, not in its analysis
                // fields, so a record can match a word that came only from other records.
                val words = recurringWords.map { it.first }
                if (words.isEmpty()) emptyList()
                else history.filter { rec -> words.any { (rec.dreamText ?: "").contains(it) } }
            }
            BookFilter.favorites -> {
                // Matching is by trimmed text, not by id, so two history records with the same
                // text both show as favorites.
                val favKeys = favorites.mapNotNull { it.dreamText?.trim() }.toSet()
                history.filter { (it.dreamText ?: "").trim() in favKeys }
            }
        }

    /**
     * 收藏态：原梦文本（trim 后）精确匹配收藏记录。
     */
    fun isFavorited(text: String?): Boolean = favoriteFor(text) != null

    // Blank input never matches, which also keeps favorites with a blank dreamText from matching.
    private fun favoriteFor(text: String?): ToolDreamFavorite? {
        val key = (text ?: "").trim()
        if (key.isEmpty()) return null
        return favorites.firstOrNull { (it.dreamText ?: "").trim() == key }
    }

    // While a book is shown its own dream text decides; before that the typed text does.
    val currentIsFavorited: Boolean get() = isFavorited(book?.dream ?: trimmedText)

    // ── 生命周期 ──

    /**
     * session 由调用方每次传入。身份变了就取消在跑的任务、清空已开的簿并按新身份恢复草稿；
     * 有真会话时再拉历史与收藏。
     */
    suspend fun load(session: UserSession?) {
        // A null session and a session without identity fields both map to "anonymous|anonymous",
        // the initial value, so the first anonymous load takes the else branch and only restores
        // the draft if nothing is in progress.
        val key = contextKeyOf(session)
        if (key != contextKey) {
            contextKey = key
            composeTask?.cancel() // 取消在跑的建簿，别让前身份的请求落进来
            isComposing = false
            openedBooks = hashMapOf()
            history = emptyList()
            favorites = emptyList()
            // Restoring reads the draft stored under the new contextKey, so each identity gets
            // back its own draft.
            restoreDraft()
        } else if (book == null && dreamText.isEmpty()) {
            restoreDraft()
        }
        // Local preview sessions get the draft but never a network fetch.
        if (session == null || session.isLocalPreview) return
        refreshBook(session)
    }

    /**
     * 并行拉存档历史 + 收藏单，各自失败不擦另一份（失败保留旧的）。
     */
    suspend fun refreshBook(session: UserSession) {
        // The finally block clears the loading flag even when the call is cancelled.
        isLoadingBook = true
        try {
            coroutineScope {
                // Each fetch maps a failure to null, so neither failure cancels the sibling or the
                // enclosing scope.
                val historyJob = async { runCatching { repository.fetchDreamHistory(session) }.getOrNull() }
                val favJob = async { runCatching { repository.fetchDreamFavorites(session) }.getOrNull() }
                // History is applied as soon as it arrives, before waiting for favorites; a null
                // result keeps the previous list.
                historyJob.await()?.let { history = newestFirst(it) }
                favJob.await()?.let { favorites = it }
            }
        } finally {
            isLoadingBook = false
        }
    }

    // ── 梦书主流程 ──

    /**
     * 建簿：空文本报错；无真会话报网络错；否则后台建簿，驻留够时长后上屏，再尝试落库。
     * 失败 → t("errorNetwork")。
     */
    fun compose(profile: HomeProfile?, session: UserSession?) {
        // Only the trimmed text is sent, so surrounding whitespace never reaches the repository or
        // the history key.
        val text = trimmedText
        if (text.isEmpty()) {
            Analytics.form("dream_compose", AnalyticsResult.failure, null, mapOf("reason" to AnalyticsValue.string("empty")))
            errorMessage = t("errorEmpty", "先写一两句，再记下。")
            return
        }
        if (session == null || session.isLocalPreview) {
            Analytics.form("dream_compose", AnalyticsResult.failure, null, mapOf("reason" to AnalyticsValue.string("no_session")))
            errorMessage = t("errorNetwork", "梦书没翻开，稍后再试。")
            return
        }
        Analytics.form("dream_compose", AnalyticsResult.success, 2, mapOf("text_length" to AnalyticsValue.int(AnalyticsSanitizer.length(text))))
        // Starting a new compose drops any earlier compose, open or relens still in flight.
        composeTask?.cancel()
        isComposing = true
        errorMessage = null
        // Together with dwell, this start time fixes the minimum time the composing state stays on
        // screen.
        val startedAt = nowProvider()
        val dwell = dwellSeconds
        val key = contextKey // 本次建簿所属 context
        val feelingVal = feeling
        val openDate = dreamDateString // 在调用线程先读好
        // Preview profiles are not sent to the repository, but their id is still recorded as the
        // lens.
        val boundProfile = profile?.takeUnless { it.isPreview }
        lensProfileID = profile?.id
        composeTask = scope.launch {
            try {
                val built = repository.composeDream(text, feelingVal, openDate, boundProfile, session)
                // 动画驻留：不足 dwell 秒则补足。
                val elapsed = Duration.between(startedAt, nowProvider()).toMillis() / 1000.0
                // Example: with a dwell of 5.0 and a request that took 1.8 s, remaining is 3.2 and
                // the delay is 3200 ms; a slower request gets no delay.
                val remaining = dwell - elapsed
                if (remaining > 0) delay((remaining * 1000).toLong())
                if (!isActive || key != contextKey) return@launch // 身份边界
                book = built
                built.copy?.let { setCachedCopy(it) } // 文案本地缓存
                workspaceState = WorkspaceState.result
                isComposing = false
                Analytics.content(AnalyticsEvent.contentCreate, "dream_record")
                // 草稿先落本地，再尝试落库。
                currentRecordID = null
                // Instant.toString ends in Z, which the offset branch of dateFromISO accepts, so
                // restoreDraft can judge staleness from this value before the server time replaces
                // it.
                currentRecordCreatedAt = nowProvider().truncatedTo(ChronoUnit.SECONDS).toString()
                persistDraft()
                // 有 legacy 才能落库；落库失败不弹错。
                val legacy = built.legacy ?: return@launch
                val saved = try {
                    // Saving uses the book's own dream text when present, so the history key
                    // matches what favorites and relens use.
                    repository.saveDreamHistory(ToolDreamHistoryRequest(built.dream ?: text, legacy), session)
                } catch (save: Throwable) {
                    // Cancellation is rethrown so it still stops the task, and any other save
                    // error becomes null so the shown result stays.
                    if (save is CancellationException) throw save
                    null
                }
                if (!isActive || key != contextKey) return@launch
                saved?.let { rec ->
                    val dreamKey = built.dream ?: text
                    // Drops the previous entry with the same id or the same trimmed text, so
                    // re-composing one dream leaves only one history row.
                    val rest = history.filter { it.id != rec.id && (it.dreamText ?: "").trim() != dreamKey }
                    history = newestFirst(listOf(rec) + rest)
                    currentRecordID = rec.id
                    currentRecordCreatedAt = rec.createdAt
                    // Caching under the new id lets open show this result again without a
                    // repository call.
                    openedBooks[rec.id] = built
                    persistDraft() // 带上记录 id 重新落草稿
                    HomeTimelineNotification.postInvalidation()
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                if (!isActive || key != contextKey) return@launch // 失败也守身份边界
                // Only a failure for the current identity clears the flag and reports an error; a
                // stale task leaves the new identity's state alone.
                isComposing = false
                Analytics.appError("dream_compose", Analytics.errorKind(error))
                errorMessage = t("errorNetwork", "梦书没翻开，稍后再试。")
            }
        }
    }

    // Sets book directly, without changing workspaceState or persisting a draft.
    internal fun setBook(value: DreamComposeBook?) {
        book = value
    }

    /** 取消建簿。 */
    fun cancelCompose() {
        // The cancelled task leaves book and workspaceState as they were; only the composing flag
        // is cleared here.
        composeTask?.cancel()
        isComposing = false
    }

    /** 清空当前的梦，回到书写态。 */
    fun beginNew() {
        composeTask?.cancel()
        isComposing = false
        book = null
        dreamText = ""
        feeling = null
        dreamDate = nowProvider()
        currentRecordID = null
        currentRecordCreatedAt = null
        lensProfileID = null
        errorMessage = null
        workspaceState = WorkspaceState.editing
        // Saving the empty state replaces any stored result, so a later restoreDraft returns to
        // writing.
        persistDraft()
    }

    /**
     * 开一本旧簿 —— 已开过的直接复用，否则按原梦文本重建。
     * 无真会话或空文本时不开。后台返回时守身份边界。
     */
    fun open(record: ToolDreamHistory, profile: HomeProfile?, session: UserSession?) {
        if (session == null || session.isLocalPreview) return
        // Records with a missing or empty text are ignored before any state changes.
        val text = record.dreamText?.nonEmpty ?: return
        composeTask?.cancel() // 别让正在建簿的新起草落地盖过打开的旧梦
        Analytics.content(AnalyticsEvent.contentOpen, "dream_record")
        // The record's id and time are set before the book arrives, so the draft saved below ties
        // the result to this record.
        currentRecordID = record.id
        currentRecordCreatedAt = record.createdAt
        dreamText = text
        feeling = null
        // An unparsable createdAt keeps the current dreamDate.
        dateFromISO(record.createdAt)?.let { dreamDate = it }
        // A cached book is shown at once, with no network call and no change to isOpeningRecord.
        openedBooks[record.id]?.let { cached ->
            book = cached
            workspaceState = WorkspaceState.result
            persistDraft()
            return
        }
        isOpeningRecord = true
        errorMessage = null
        val key = contextKey
        val boundProfile = profile?.takeUnless { it.isPreview }
        lensProfileID = profile?.id
        val openDate = dreamDateString
        // Each open takes a new generation number so that only the latest open can clear
        // isOpeningRecord.
        val generation = ++openGeneration
        composeTask = scope.launch {
            try {
                // Feeling is always null here because the history record carries none.
                val built = repository.composeDream(text, null, openDate, boundProfile, session)
                if (!isActive || key != contextKey) return@launch
                openedBooks[record.id] = built
                book = built
                workspaceState = WorkspaceState.result
                persistDraft()
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                if (isActive && key == contextKey) {
                    errorMessage = t("errorNetwork", "梦书没翻开，稍后再试。")
                }
            } finally {
                // Cleared in finally unless a newer open has started, so cancellation or failure
                // also ends the opening state.
                if (generation == openGeneration) isOpeningRecord = false
            }
        }
    }

    /**
     * 档案换了时按新档案重建当前结果。无原梦文本、同档案或无档案都不重建；
     * 发起时更新 lensProfileID。
     */
    fun relensIfNeeded(profile: HomeProfile?, session: UserSession?) {
        // The guards run in order: no book, not in result, no profile, no earlier lens, same lens,
        // no real session, or no dream text each return without changing anything.
        val current = book ?: return
        if (workspaceState != WorkspaceState.result || profile == null) return
        val oldProfileID = lensProfileID ?: return
        if (oldProfileID == profile.id) return
        if (session == null || session.isLocalPreview) return
        val text = current.dream?.nonEmpty ?: return // 无原梦文本不需要 relens
        val boundLens = profile.takeUnless { it.isPreview }
        lensProfileID = profile.id
        openedBooks = hashMapOf() // lens 变了，已开的簿全部失效
        // Only a feeling marked chosen is sent again; otherwise the rebuild has no feeling.
        val feelingKey = current.feeling?.takeIf { it.chosen == true }?.key
        // The book's own date is preferred, so a rebuild keeps the night it was first composed
        // for.
        val openDate = current.dreamDate ?: dreamDateString
        val key = contextKey
        composeTask?.cancel()
        composeTask = scope.launch {
            // A failed rebuild leaves the current book in place and shows no error; the new
            // lensProfileID is kept either way.
            runCatching {
                val rebuilt = repository.composeDream(text, feelingKey, openDate, boundLens, session)
                if (isActive && key == contextKey) {
                    // Only book is replaced; the draft is not saved again and openedBooks stays
                    // empty until the next open or save.
                    book = rebuilt
                }
            }
        }
    }

    /**
     * 切换当前簿的收藏：已收藏就按记录 id 删除，否则用原梦 + legacy 新建。
     * 返回切换后是否收藏；无会话 / 无簿返回 false。
     */
    suspend fun toggleFavorite(session: UserSession?): Boolean {
        val current = book ?: return false
        if (session == null || session.isLocalPreview) return false
        val text = current.dream?.nonEmpty ?: return false
        val legacy = current.legacy ?: return false
        // Lookup is by trimmed text, so the id removed is the favorite whose text matches the
        // book's dream.
        val existing = favoriteFor(text)
        // Local lists change only after the repository call succeeds.
        return try {
            if (existing != null) {
                repository.deleteDreamFavorite(existing.id, session)
                favorites = favorites.filter { it.id != existing.id }
                Analytics.content(AnalyticsEvent.contentUnfavorite, "dream_record")
                false
            } else {
                val saved = repository.saveDreamFavorite(ToolDreamFavoriteRequest(text, legacy), session)
                favorites = listOf(saved) + favorites
                Analytics.content(AnalyticsEvent.contentFavorite, "dream_record")
                true
            }
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            errorMessage = t("errorNetwork", "梦书没翻开，稍后再试。")
            // For example, a failed delete returns true and a failed save returns false, matching
            // the favorites list, which was not changed.
            existing != null // 写失败不翻已落账的状态
        }
    }

    // ── 删记录 ──

    suspend fun delete(record: ToolDreamHistory, session: UserSession?) {
        if (session == null || session.isLocalPreview) return
        try {
            // The record leaves the local list and cache only after the server delete succeeds; on
            // failure nothing local changes.
            repository.deleteDreamHistory(record.id, session)
            history = history.filter { it.id != record.id }
            Analytics.content(AnalyticsEvent.contentDelete, "dream_record")
            openedBooks.remove(record.id)
            // Deleting the record now on screen also clears the editor and saves that empty draft.
            if (currentRecordID == record.id) beginNew()
            HomeTimelineNotification.postInvalidation()
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            errorMessage = t("errorNetwork", "梦书没翻开，稍后再试。")
        }
    }

    // ── 草稿 ──

    private val draftKey: String get() = DRAFT_KEY_PREFIX + contextKey

    fun persistDraft() {
        // The date is stored as epoch milliseconds and decoded back with Instant.ofEpochMilli, so
        // restore keeps millisecond precision.
        val draft = Draft(
            text = dreamText,
            feeling = feeling,
            dreamDate = dreamDate.toEpochMilli(),
            book = book,
            recordID = currentRecordID,
            recordCreatedAt = currentRecordCreatedAt,
            lensProfileID = lensProfileID,
        )
        // If encoding fails, the previous stored draft is left as it is.
        val encoded = runCatching { AppJson.encoder.encodeToString(Draft.serializer(), draft) }.getOrNull()
            ?: return
        preferences().setString(draftKey, encoded)
    }

    private fun restoreDraft() {
        // A missing and an undecodable draft are treated the same.
        val draft = preferences().string(draftKey)
            ?.let { runCatching { AppJson.decoder.decodeFromString(Draft.serializer(), it) }.getOrNull() }
        if (draft == null) {
            resetToWriting()
            return
        }
        // Only drafts holding a result can go stale; a text-only draft survives across nights. A
        // draft whose recordCreatedAt is missing or unparsable is never stale.
        if (draft.book != null && isStaleResult(draft.recordCreatedAt, nowProvider(), zoneProvider())) {
            resetToWriting()
            preferences().remove(draftKey)
            return
        }
        dreamText = draft.text
        feeling = draft.feeling
        dreamDate = Instant.ofEpochMilli(draft.dreamDate)
        book = draft.book
        currentRecordID = draft.recordID
        currentRecordCreatedAt = draft.recordCreatedAt
        lensProfileID = draft.lensProfileID
        // A draft with a book goes straight back to the result view.
        workspaceState = if (draft.book == null) WorkspaceState.editing else WorkspaceState.result
        // Re-seeds the per-record cache, so opening that record again reuses the restored book.
        if (draft.recordID != null && draft.book != null) openedBooks[draft.recordID] = draft.book
    }

    // Changes only in-memory state; the stored draft stays unless the caller removes it.
    private fun resetToWriting() {
        dreamText = ""
        feeling = null
        book = null
        workspaceState = WorkspaceState.editing
        currentRecordID = null
        currentRecordCreatedAt = null
        dreamDate = nowProvider()
        lensProfileID = null
    }

    private fun contextKeyOf(session: UserSession?): String {
        // Each part falls back separately, giving keys such as "type|anonymous" when only the id
        // is missing.
        val type = session?.identityType ?: "anonymous"
        val id = session?.identityId ?: "anonymous"
        return "$type|$id"
    }

    // Sorts by createdAt, largest first.
    private fun newestFirst(list: List<ToolDreamHistory>): List<ToolDreamHistory> =
        list.sortedByDescending { it.createdAt }

    companion object {
        private const val COPY_KEY = "youlu.dream.copy"
        private const val DRAFT_KEY_PREFIX = "youlu.dream.draft|"

        /** 默认动画驻留秒数。 */
        const val analysisDwell: Double = 5.0

        /**
         * Used both to read and to write the cached copy, so the two stay in the same flat
         * string-to-string format.
         */
        private val copySerializer: KSerializer<Map<String, String>> =
            MapSerializer(String.serializer(), String.serializer())

        /** "yyyy-MM-dd"；格式化时区由调用方给。 */
        private val DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        /** 无偏移的日期时间 / 纯日期按 Asia/Shanghai 解析。 */
        private val SHANGHAI: ZoneId = ZoneId.of("Asia/Shanghai")

        /** 无偏移的 ISO 本地日期时间；纯日期走 [dateFromISO] 第三档。 */
        private val LOCAL_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

        /** 创建时间与 now 不在同一个"梦夜"（以凌晨 4 点为界）时返回 true。解析失败 → 不过期。 */
        fun isStaleResult(createdAt: String?, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): Boolean {
            // An unparsable createdAt returns false here, so such results are kept.
            val at = dateFromISO(createdAt) ?: return false
            return night(zone, at) != night(zone, now)
        }

        /**
         * Subtracting 4 hours before taking the date ties early-morning times to the previous
         * night. Created at 22:00 with now at 03:00 the next morning gives the same date, so not
         * stale. With now at 05:00 the dates differ, so stale.
         */
        private fun night(zone: ZoneId, instant: Instant): LocalDate =
            instant.minus(4, ChronoUnit.HOURS).atZone(zone).toLocalDate()

        /**
         * ISO-8601 解析：带偏移 > 无偏移按 Asia/Shanghai > 纯日期按 Asia/Shanghai。
         * 解析不了即 null。
         */
        fun dateFromISO(iso: String?): Instant? {
            // The return inside each runCatching leaves the function on the first successful
            // parse; a parse exception is caught and the next format is tried.
            if (iso.isNullOrEmpty()) return null
            // 1) 带偏移
            runCatching { return OffsetDateTime.parse(iso, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }
            // 2) 无偏移 datetime，按 Asia/Shanghai
            runCatching { return LocalDateTime.parse(iso, LOCAL_DATE_TIME).atZone(SHANGHAI).toInstant() }
            // 3) 纯日期，按 Asia/Shanghai 当天零点
            runCatching { return LocalDate.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay(SHANGHAI).toInstant() }
            // Reached only when all three formats fail.
            return null
        }

        /**
         * 历史分节标签：今天 / 昨天 / 本年 M月d日 / 他年 yyyy年M月d日。解析不了返回 ""。
         */
        fun dayLabel(iso: String?, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
            // The string is parsed with dateFromISO, so an offset-free value is read in
            // Asia/Shanghai and then shown in the given zone.
            val at = dateFromISO(iso) ?: return ""
            // Both dates use the same zone, so "today" depends on the zone passed in, not on the
            // string's offset.
            val day = at.atZone(zone).toLocalDate()
            val today = now.atZone(zone).toLocalDate()
            if (day == today) return "今天"
            if (day == today.minusDays(1)) return "昨天"
            // The year is added only for other years, so a date two days back in the current year
            // shows only month and day.
            return if (day.year == today.year) "${day.monthValue}月${day.dayOfMonth}日" else "${day.year}年${day.monthValue}月${day.dayOfMonth}日"
        }
    }
}

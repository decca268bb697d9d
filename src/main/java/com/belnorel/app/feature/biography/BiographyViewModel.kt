/*
 * Holds the Compose-observable state of one profile's biography page: a proposition draft, a
 * rulebook from which the reading and journey views are derived, and an archive analysis. load and
 * adopt reset the state when the profile's cache key changes, show cached snapshots first, then
 * fetch the draft and then the rulebook. Every suspending fetch captures a key or owner id before
 * it starts and drops its result if that value has since changed, so a slow response for an old
 * profile never lands on a new one. attach must run first, or retryBook, mark lookups and writes
 * and choice lookups and writes do nothing.
 */
package com.belnorel.app.feature.biography

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis
import com.belnorel.app.feature.biography.archive.ProfileArchiveRepository
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 小传页状态：用 Compose 原生状态观察。 */
class BiographyViewModel(
    private val repository: BiographyRepository = BiographyRepository.shared,
    private val archiveRepository: ProfileArchiveRepository = ProfileArchiveRepository.shared,
) {
    private val tag = "BiographyVM"

    var draft by mutableStateOf<BiographyLoadState<BiographyDraft>>(BiographyLoadState.Idle)
        private set

    var book by mutableStateOf<BiographyLoadState<BiographyRulebook>>(BiographyLoadState.Idle)
        private set

    var archive by mutableStateOf<ProfileArchiveAnalysis?>(null)
        private set

    var isArchiveLoading by mutableStateOf(false)
        private set

    /**
     * Recomputed from book on every read, so it always mirrors the rulebook state; Loading and
     * Failed pass straight through.
     */
    val reading: BiographyLoadState<BiographyReading>
        get() = when (val b = book) {
            is BiographyLoadState.Loaded -> BiographyLoadState.Loaded(b.data.reading)
            is BiographyLoadState.Loading -> BiographyLoadState.Loading
            is BiographyLoadState.Failed -> BiographyLoadState.Failed(b.message)
            BiographyLoadState.Idle -> BiographyLoadState.Idle
        }

    /**
     * A loaded rulebook whose journey is null reports Idle, not Loaded, so callers cannot tell it
     * apart from a rulebook that was never requested.
     */
    val journey: BiographyLoadState<BiographyJourney>
        get() = when (val b = book) {
            is BiographyLoadState.Loaded -> {
                val journey = b.data.journey
                if (journey != null) BiographyLoadState.Loaded(journey) else BiographyLoadState.Idle
            }
            is BiographyLoadState.Loading -> BiographyLoadState.Loading
            is BiographyLoadState.Failed -> BiographyLoadState.Failed(b.message)
            BiographyLoadState.Idle -> BiographyLoadState.Idle
        }

    val plain: BiographyRulebook.Plain? get() = book.value?.plain

    /**
     * Never used for its number: mark and answer read it to register a Compose dependency, and
     * each write bumps it, so those readers recompose after the light store changes.
     */
    private var markRevision by mutableIntStateOf(0)

    /**
     * Cache key of the profile the state currently belongs to; if it moves from A to B while A's
     * draft is still being fetched, A's result fails the key check and is discarded.
     */
    private var loadedKey: String? = null

    /**
     * Tracks archive ownership by profile id, separately from loadedKey, so archive loads and
     * biography loads do not invalidate each other.
     */
    private var archiveOwnerID: String? = null

    /**
     * Stays null until attach; the store-backed functions then return null or skip.
     */
    private var lightStore: AppLightInteractionStore? = null
    private var scope: CoroutineScope? = null

    /** 注入本地轻交互存储与协程作用域 */
    fun attach(lightStore: AppLightInteractionStore, scope: CoroutineScope) {
        this.lightStore = lightStore
        this.scope = scope
    }

    /** 先取命题草稿，再取规则书。 */
    suspend fun load(profile: HomeProfile, session: UserSession?) {
        // A different key clears all four pieces of state so the previous profile's data is never
        // shown under the new one.
        val key = BiographyRepository.cacheKey(profile)
        if (loadedKey != key) {
            draft = BiographyLoadState.Idle
            book = BiographyLoadState.Idle
            archive = null
            archiveOwnerID = null
        }

        // 本地快照先秒开，真实档案再在后台校正。
        (repository.cachedDraft(profile))?.let { draft = BiographyLoadState.Loaded(it) }
        // Unlike the draft snapshot, which is always applied, the cached book is used only when no
        // book data is present yet.
        if (book.value == null) {
            (repository.cachedBook(profile))?.let { book = BiographyLoadState.Loaded(it) }
        }

        // Returns early only for the same profile with both pieces present and a fresh book; a
        // stale book falls through, and because the draft is already present only the book is
        // refetched.
        if (loadedKey == key &&
            draft.value != null &&
            book.value != null &&
            repository.isBookFresh(profile)
        ) return
        // Set before any network call so that a later load or adopt for another profile
        // invalidates this run's results.
        loadedKey = key

        // 本地体验：不打后端，用端上占位文案
        if (session == null || session.isLocalPreview || profile.apiBirthTime.isNullOrEmpty()) {
            if (draft.value == null) {
                draft = BiographyLoadState.Failed("本地体验档案暂不能生成小传")
            }
            return
        }

        // 1) 命题草稿
        if (draft.value == null) {
            draft = BiographyLoadState.Loading
            try {
                val fetched = repository.draft(profile, session)
                // Checked after the suspension point, because the user may have switched profiles
                // while the request was in flight.
                if (loadedKey != key) return
                draft = BiographyLoadState.Loaded(fetched)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (loadedKey != key) return
                Log.e(tag, "小传底稿失败: ${e.message}")
                draft = BiographyLoadState.Failed("档案还没取回来，稍后再翻一次")
                // 无草稿就起不了规则书
                return
            }
        }
        // Also covers the path where a draft was already present and no fetch took place.
        if (loadedKey != key) return

        // 2) 规则书
        loadBook(profile, session, key)
    }

    /** 乐观展示：换页先秒显本地命题底稿/规则书快照，真实档案校正交给 [load]。 */
    fun adopt(profile: HomeProfile) {
        val key = BiographyRepository.cacheKey(profile)
        // Already on this profile: the existing state stays in place. Missing snapshots become
        // Loading rather than Idle, so a spinner shows until load runs.
        if (loadedKey == key) return
        loadedKey = key
        draft = repository.cachedDraft(profile)?.let { BiographyLoadState.Loaded(it) }
            ?: BiographyLoadState.Loading
        book = repository.cachedBook(profile)?.let { BiographyLoadState.Loaded(it) }
            ?: BiographyLoadState.Loading
        archive = null
        archiveOwnerID = null
    }

    /** 单独重试规则书环节。 */
    fun retryBook(profile: HomeProfile, session: UserSession?) {
        // Unlike load, there is no local-preview check here.
        if (session == null) return
        val key = BiographyRepository.cacheKey(profile)
        // The key is captured now; if the profile changes before the fetch ends, loadBook drops
        // the result.
        scope?.launch { loadBook(profile, session, key) }
    }

    private suspend fun loadBook(profile: HomeProfile, session: UserSession, key: String) {
        // An existing snapshot stays visible during the refresh instead of being replaced by
        // Loading.
        if (book.value == null) book = BiographyLoadState.Loading
        try {
            val full = repository.book(profile, session)
            if (loadedKey != key) return
            book = BiographyLoadState.Loaded(full)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (loadedKey != key) return
            Log.e(tag, "小传规则书失败: ${e.message}")
            // The error is reported even when a snapshot remains on screen.
            Analytics.appError("biography_book", Analytics.errorKind(e))
            // 已有规则书快照时不覆盖为失败
            if (book.value == null) {
                book = BiographyLoadState.Failed("这一章元气还没写完")
            }
        }
    }

    /** 拉档案分析。防旧响应串页。 */
    suspend fun loadArchive(profile: HomeProfile, session: UserSession?, force: Boolean = false) {
        if (session == null || session.isLocalPreview) return
        val cached = archive
        // Skips the fetch when this profile already has remote archive data, unless force is set.
        if (!force && archiveOwnerID == profile.id && cached != null && cached.hasRemoteData) return
        // Deduplicates concurrent loads for the same profile; a load for another profile goes
        // ahead and takes ownership.
        if (isArchiveLoading && archiveOwnerID == profile.id) return

        val ownerID = profile.id
        // Ownership is claimed before suspending, so an earlier load for another profile then
        // drops both its partial and its final results.
        archiveOwnerID = ownerID
        isArchiveLoading = true
        try {
            // Clearing the cache first ensures the forced fetch cannot return the old analysis.
            if (force) archiveRepository.removeCache(profile)
            val next = archiveRepository.fetchRuleAnalysis(profile, session) { partial ->
                // 部分结果到达：直接替换展示态，不等全量
                if (archiveOwnerID == ownerID) archive = partial
            }
            if (archiveOwnerID != ownerID) return
            archive = next
        } finally {
            // Only the current owner clears the flag, so a superseded load cannot switch off the
            // spinner of the newer one; exceptions still propagate to the caller.
            if (archiveOwnerID == ownerID) isArchiveLoading = false
        }
    }

    // ── 朱批 ──

    fun mark(claim: BiographyClaim, profile: HomeProfile): BiographyMark? {
        // 读 markRevision 建立订阅（见 setMark 注释）
        markRevision
        // Marks are keyed by kind, profile id and claim key, so the same claim can carry a
        // different mark in each profile.
        val item = lightStore?.item(
            AppLightInteractionKind.BiographyMark, profile.id, claim.key,
        )
        val raw = item?.value ?: return null
        return BiographyMark.fromRawValue(raw)
    }

    fun setMark(
        mark: BiographyMark?,
        claim: BiographyClaim,
        profile: HomeProfile,
        session: UserSession?,
    ) {
        // Without a store, the call does nothing at all: no analytics, no local write and no
        // server sync.
        val store = lightStore ?: return
        Analytics.content(AnalyticsEvent.contentEdit, "biography_mark", properties = mapOf("value" to AnalyticsValue.string(mark?.rawValue ?: "clear")))
        if (mark != null) {
            store.record(
                AppLightInteractionKind.BiographyMark, profile.id, claim.key,
                "朱批：${mark.label}", claim.text, mark.rawValue,
            )
        } else {
            store.remove(AppLightInteractionKind.BiographyMark, profile.id, claim.key)
        }
        // bump 触发无状态 peek 的视图体重读
        markRevision++
        // 同步到服务端
        val currentDraft = draft.value
        // The server sync runs only when the draft has data with a bazi prefill; otherwise the
        // mark stays local. A cleared mark is sent as "clear".
        if (currentDraft != null) {
            val prefill = currentDraft.bazi
            if (prefill != null) {
                repository.syncMark(
                    BiographyMarkRequest(
                        prefill,
                        profile.gender,
                        claim.key,
                        mark?.rawValue ?: "clear",
                    ),
                    session,
                )
            }
        }
    }

    // ── 正文内轻决断：选中即落本地，不打后端 ──

    fun answer(choice: BiographyReading.Choice, profile: HomeProfile): String? {
        // 读 markRevision 建立订阅（见 setMark 注释）
        markRevision
        val item = lightStore?.item(AppLightInteractionKind.BiographyChoice, profile.id, choice.id)
        return item?.value
    }

    /**
     * Any option other than "a" records choice.b as the text and is reported as "b", while the
     * stored value is the option string exactly as given.
     */
    fun answer(option: String, choice: BiographyReading.Choice, profile: HomeProfile) {
        Analytics.content(AnalyticsEvent.contentEdit, "biography_choice", properties = mapOf("value" to AnalyticsValue.string(if (option == "a") "a" else "b")))
        lightStore?.let {
            it.record(
                AppLightInteractionKind.BiographyChoice, profile.id, choice.id,
                choice.prompt, if (option == "a") choice.a else choice.b, option,
            )
        }
        // Bumped even when no store is attached.
        markRevision++ // 驱动 peek 视图重读其 compose 状态
    }

    /**
     * Concatenates draft claims, then reading claims, then shadow claims, without removing
     * duplicates; a part with no data contributes nothing.
     */
    fun allClaims(): List<BiographyClaim> =
        (draft.value?.claims.orEmpty()) + (reading.value?.claims.orEmpty()) + (reading.value?.shadow.orEmpty())

    companion object {
        /** 是否已展开过该档案的小传 */
        fun hasUnrolled(profileID: String): Boolean {
            // Flag stored per profile id in preferences; this class only ever sets it to true.
            return AppPreferences.shared.bool("youlu.biography.unrolled.$profileID")
        }

        fun setUnrolled(profileID: String) {
            AppPreferences.shared.setBool("youlu.biography.unrolled.$profileID", true)
            // Logged on every call, even when the flag was already set.
            Analytics.content(AnalyticsEvent.contentOpen, "biography_unroll")
        }
    }
}

/*
 * Keeps the signed-in identity, the profile list, the selected profile id, the launch phase and a
 * status text in state flows, and moves them through launch, sign-in, sign-out, account deletion
 * and profile edits. bootstrap reads the stored session and then takes one of three routes: it
 * restores a profile snapshot at once and refreshes in the background, or it fetches profiles, or
 * it logs in anonymously with a time limit that falls back to an offline preview home. Writing the
 * session or profile backing properties also re-registers protected names and updates the
 * analytics user. Background jobs are kept in fields, are cancelled before they are replaced, and
 * check that the session is unchanged before they act.
 */
package com.belnorel.app.core.session

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsIdentity
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.fortune.FortuneSummaryStore
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.AuthSessionResponse
import com.belnorel.app.core.network.CreateProfileRequest
import com.belnorel.app.core.network.ProfileDTO
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.design.AppProfileEnvironment
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.Serializable

/**
 * 应用会话状态：身份、档案、选中档案与加载阶段，均以 `StateFlow` 暴露。
 */
class AppSession(
    private val network: AppSessionNetworking,
    val hooks: AppSessionHooks = AppSessionHooks(),
    private val scope: CoroutineScope,
    private val timing: Timing = Timing(),
    private val renewalCenter: AnonymousSessionRenewalCenter = AnonymousSessionRenewalCenter.shared,
    private val fortuneSummaryStore: FortuneSummaryStore = FortuneSummaryStore.shared,
) {
    private val TAG = "AppSession"

    /**
     * All values are milliseconds; for example the settle wait polls every 150 ms and gives up at
     * 8000 ms, and the first-launch login is cut off at 10000 ms.
     */
    data class Timing(
        val firstLaunchLoginTimeoutMs: Long = 10_000,
        val launchSettledMaxWaitMs: Long = 8_000,
        val launchSettledPollMs: Long = 150,
        val anonymousTokenRefreshDelayMs: Long = 2_000,
        val profilePrewarmDelayMs: Long = 900,
        val homePlanPrewarmDelayMs: Long = 120,
    )

    private val _phase = MutableStateFlow(AppPhase.launching)
    val phase: StateFlow<AppPhase> = _phase.asStateFlow()
    private var phaseValue: AppPhase
        get() = _phase.value
        set(value) {
            // Only a real change is traced, so setting home again while already on home leaves no
            // trace mark.
            val previous = _phase.value
            _phase.value = value
            if (value != previous) {
                LaunchTrace.mark("会话阶段 $previous → $value")
            }
        }
    private val _statusText = MutableStateFlow("正在打开灵栖元气")
    val statusText: StateFlow<String> = _statusText.asStateFlow()
    private var statusTextValue: String
        get() = _statusText.value
        set(value) { _statusText.value = value }
    private val _userSession = MutableStateFlow<UserSession?>(null)
    val userSession: StateFlow<UserSession?> = _userSession.asStateFlow()
    /**
     * Every assignment re-registers protected names and updates the analytics user, so each write
     * here has side effects, even when the same session is written again.
     */
    private var userSessionValue: UserSession?
        get() = _userSession.value
        set(value) {
            _userSession.value = value
            refreshProtectedNames()
            refreshAnalyticsUser()
        }
    private val _profiles = MutableStateFlow<List<HomeProfile>>(emptyList())
    val profiles: StateFlow<List<HomeProfile>> = _profiles.asStateFlow()
    private val _selectedProfileId = MutableStateFlow<String?>(null)
    val selectedProfileId: StateFlow<String?> = _selectedProfileId.asStateFlow()
    private val _isAwaitingContinuationAfterAccountDeletion = MutableStateFlow(false)
    val isAwaitingContinuationAfterAccountDeletion: StateFlow<Boolean> =
        _isAwaitingContinuationAfterAccountDeletion.asStateFlow()
    private var awaitingContinuationValue: Boolean
        get() = _isAwaitingContinuationAfterAccountDeletion.value
        set(value) { _isAwaitingContinuationAfterAccountDeletion.value = value }
    /**
     * Writes here have the same side effects as the session setter; writes to the selected id
     * below have none and are not persisted by themselves.
     */
    private var profilesValue: List<HomeProfile>
        get() = _profiles.value
        set(value) {
            _profiles.value = value
            refreshProtectedNames()
            refreshAnalyticsUser()
        }
    private var selectedProfileIdValue: String?
        get() = _selectedProfileId.value
        set(value) { _selectedProfileId.value = value }

    /**
     * bootstrap sets hasBootstrapped so it runs once; launchSettled is only set by
     * markLaunchSettled and lets the prewarm jobs stop waiting early.
     */
    private var hasBootstrapped = false
    private var launchSettled = false
    /**
     * Each job field is cancelled before a new job is stored, so at most one job of each kind is
     * tracked at a time.
     */
    private var anonymousTokenRefreshTask: Job? = null
    private var profilePrewarmTask: Job? = null
    private var homePlanPrewarmTask: Job? = null
    private var profileRefreshTask: Job? = null
    private var sessionCleanupTask: Job? = null

    private val preferences get() = AppPreferences.shared
    /**
     * Both keys start with "youlu", so the prefix sweep in clearAccountLocalData removes the
     * snapshot and the deletion marker together with the other keys.
     */
    private val profileSnapshotStorageKey = "youlu.profile.snapshot.v1"
    private val accountDeletionMarkerKey = "youlu.account-deletion.awaiting-continuation.v1"

    /**
     * The fallback chain keeps this non-null: with profiles [A, B] and selected id "X", no id
     * matches and A is returned; with an empty list, HomeProfile.sample is returned.
     */
    val selectedProfile: HomeProfile
        get() = profilesValue.firstOrNull { it.id == selectedProfileIdValue }
            ?: profilesValue.firstOrNull()
            ?: HomeProfile.sample

    /** 直接写入选中档案 id，不持久化档案快照、不触发预热。 */
    fun setSelectedProfileId(id: String?) {
        selectedProfileIdValue = id
    }

    /**
     * The candidate names are every profile name plus the session nickname, which is null when
     * there is no session; each name's one-grapheme prefix is also registered as a surname, and
     * null names stay null in that list.
     */
    private fun refreshProtectedNames() {
        val names = profilesValue.map { it.name } + listOf(userSessionValue?.nickname)
        hooks.chineseScript.registerProtectedNames(names)
        val surnames = names.map { name ->
            name?.graphemePrefix(1)
        }
        hooks.chineseScript.registerSurnames(surnames, "profile-surname", true)
    }

    /**
     * A local preview session reports no identity. Otherwise an Apple session is reported as
     * "apple", an anonymous one as "anonymous" and any other as "other", with its identity id and
     * type. With no session the kind is "none".
     */
    private fun refreshAnalyticsUser() {
        val session = userSessionValue
        val kind: String
        val identity: AnalyticsIdentity?
        if (session != null) {
            when {
                session.isLocalPreview -> { kind = "local_preview"; identity = null }
                else -> {
                    kind = when {
                        session.isApple -> "apple"
                        session.isAnonymous -> "anonymous"
                        else -> "other"
                    }
                    identity = AnalyticsIdentity(session.identityId, session.identityType)
                }
            }
        } else {
            kind = "none"
            identity = null
        }
        // Preview profiles are left out, so the preview list alone reports a count of zero.
        val realCount = profilesValue.count { !it.isPreview }
        Analytics.updateUser(kind, identity, realCount)
    }

    /**
     * The profile argument is ignored, so every profile gets the same element and therefore the
     * same tint and text color.
     */
    fun environmentElement(profile: HomeProfile): String {
        // 环境色一律回落土调，不随档案变化
        return "土"
    }

    fun environmentTint(profile: HomeProfile): Color {
        return AppProfileEnvironment.tint(environmentElement(profile))
    }

    fun environmentTextColor(profile: HomeProfile): Color {
        return AppProfileEnvironment.textColor(environmentElement(profile))
    }

    fun markLaunchSettled() {
        launchSettled = true
    }

    /**
     * The loop ends once launchSettled is true or the time limit is reached. With the default
     * timing it runs at most 54 times (waited 0, 150, … 7950), so it waits about 8100 ms before it
     * gives up.
     */
    private suspend fun waitForLaunchSettled() {
        var waited = 0L
        while (!launchSettled && waited < timing.launchSettledMaxWaitMs) {
            try {
                delay(timing.launchSettledPollMs)
            } catch (e: CancellationException) {
                return
            }
            waited += timing.launchSettledPollMs
        }
    }

    /**
     * Steps in order: clear the deletion marker, load the stored session, and then log in
     * anonymously if there is none, take the anonymous fast path, drop an expired Apple session,
     * restore the snapshot, or fetch the profiles.
     */
    suspend fun bootstrap() {
        if (hasBootstrapped) return
        hasBootstrapped = true
        LaunchTrace.mark("bootstrap 开始")
        statusTextValue = "正在读取本地会话"
        // 账号已删除标记只是提示，这里顺手清掉
        if (preferences.bool(accountDeletionMarkerKey)) {
            LaunchTrace.mark("bootstrap 分支：清除旧的账号已删除标记，重新建立本机匿名身份")
            preferences.remove(accountDeletionMarkerKey)
        }
        // A null here means first install or reinstall, so login is bounded by
        // firstLaunchLoginTimeoutMs; on timeout the user gets the offline home and reconnection
        // goes on in the background.
        val session = loadStoredSession()
        if (session == null) {
            LaunchTrace.mark("bootstrap 分支：本地无会话（首次安装或重装），需先登录")
            // 无本地会话：使用首启超时上限，超时后 establish 会在后台继续登录
            establishAnonymousSession(fallback = null, timeoutMs = timing.firstLaunchLoginTimeoutMs)
            return
        }
        LaunchTrace.mark("bootstrap 分支：本地已有会话 type=${session.identityType}")

        // 匿名会话走快路径：不校验令牌过期，续期交给后台
        if (session.isAnonymous) {
            enterHomeFromStoredAnonymousSession(session)
            return
        }

        // An expired Apple token is not used; signOut removes it and builds a fresh anonymous
        // session.
        if (session.isApple && shouldDropAppleSession(session)) {
            signOut()
            return
        }
        userSessionValue = session
        // The session is set before the restore, so the prewarm jobs find it; with a matching
        // snapshot the home screen shows at once and the list is fetched again in the background.
        if (restoreCachedProfiles(session)) {
            phaseValue = AppPhase.home
            statusTextValue = "首页已准备好"
            scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
            scheduleHomePlanPrewarm()
            refreshProfilesInBackground(session)
            return
        }
        // No timeout is passed here, so the profile fetch for a stored non-anonymous session has
        // no time limit.
        enterHome(session)
    }

    /** 重启匿名快路径：有档案快照即刻进首页并后台刷新档案，令牌稍后在后台续期。 */
    private suspend fun enterHomeFromStoredAnonymousSession(saved: UserSession) {
        // Registering first lets the renewal center track this session before the delayed renewal
        // job below runs.
        renewalCenter.register(saved)
        userSessionValue = saved
        val restored = restoreCachedProfiles(saved)
        LaunchTrace.mark("匿名快路径：档案快照${if (restored) "命中" else "未命中"} profiles=${profilesValue.size}")
        if (restored) {
            statusTextValue = "首页已准备好"
            phaseValue = AppPhase.home
            scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
            scheduleHomePlanPrewarm()
            refreshProfilesInBackground(saved)
        } else {
            // Without a snapshot the profile fetch is bounded; if it times out, enterHome shows
            // the preview list and starts a background refresh.
            enterHome(saved, timeoutMs = timing.firstLaunchLoginTimeoutMs)
        }
        // Renewal is scheduled on both branches, so the stored token is used first and renewed
        // only after anonymousTokenRefreshDelayMs.
        scheduleAnonymousTokenRefresh(saved)
    }

    /**
     * A new call cancels any pending renewal, so only the latest saved session gets renewed.
     */
    private fun scheduleAnonymousTokenRefresh(saved: UserSession) {
        anonymousTokenRefreshTask?.cancel()
        anonymousTokenRefreshTask = scope.launch {
            try {
                delay(timing.anonymousTokenRefreshDelayMs)
            } catch (e: CancellationException) {
                return@launch
            }
            // If sign-in, sign-out or deletion has replaced the session during the delay, the old
            // session is not renewed.
            if (!isActive || userSessionValue != saved) return@launch
            try {
                renewalCenter.renew(saved)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.i(TAG, "匿名令牌后台续期失败，保留现有令牌 error=${e.message}")
            }
        }
    }

    /**
     * A null limit runs the operation with no time limit.
     */
    private suspend fun <T> withLaunchTimeout(timeoutMs: Long?, operation: suspend () -> T): T {
        if (timeoutMs == null) return operation()
        try {
            return withTimeout(timeoutMs) { operation() }
        } catch (e: TimeoutCancellationException) {
            throw AnonymousLoginTimeoutError()
        }
    }

    private suspend fun requestAnonymousLogin(credential: String, timeoutMs: Long?): AuthSessionResponse {
        return withLaunchTimeout(timeoutMs) {
            network.anonymousLogin(credential)
        }
    }

    /**
     * A successful login replaces the session and loads profiles. On failure it uses an anonymous
     * fallback session if one is given, and otherwise enters the offline preview home.
     * keepsHomeVisible stops the phase from dropping back to loadingHome.
     */
    private suspend fun establishAnonymousSession(
        fallback: UserSession? = null,
        keepsHomeVisible: Boolean = false,
        timeoutMs: Long? = null,
    ) {
        if (!keepsHomeVisible) {
            phaseValue = AppPhase.loadingHome
        }
        statusTextValue = "正在准备本机资料"
        try {
            val endKey = LaunchTrace.begin("读取钥匙串匿名凭证")
            val credential = AppInstallationIdentity.credential
            endKey()
            val limitLabel = timeoutMs?.let { "${it}ms" } ?: "无"
            val endLogin = LaunchTrace.begin("匿名登录请求（超时上限 $limitLabel）")
            val response = requestAnonymousLogin(credential, timeoutMs)
            endLogin()
            val session = UserSession(
                response.token,
                response.identityId,
                response.identityType,
                response.nickname,
                false,
            )
            // The server must return an anonymous identity type; anything else is treated as a
            // failure and goes to the catch below.
            if (!session.isAnonymous) {
                throw AppNetworkError.serverMessage("匿名会话响应无效")
            }
            // The session is registered for renewal and persisted before it is published, so a
            // restart after this point finds it stored.
            renewalCenter.register(session)
            persist(session)
            userSessionValue = session
            enterHome(session, keepsHomeVisible = keepsHomeVisible)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LaunchTrace.mark("匿名会话未建立：${describe(e)}")
            Log.e(TAG, "匿名会话暂未建立 error=${describe(e)}")
            // With no usable anonymous fallback the user still reaches home on the preview list; a
            // reconnect is scheduled only for a timeout, and other errors wait for an explicit
            // retry.
            if (fallback == null || !fallback.isAnonymous) {
                enterOfflineAnonymousHome()
                // 首启登录超时：先进入本机体验，后台继续连接
                if (e is AnonymousLoginTimeoutError) {
                    scheduleReconnectAfterLaunchTimeout()
                }
                return
            }
            // The previous anonymous session is put back; on a snapshot hit no network call is
            // made here.
            userSessionValue = fallback
            if (restoreCachedProfiles(fallback)) {
                phaseValue = AppPhase.home
                statusTextValue = "已使用本机资料"
                scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
                scheduleHomePlanPrewarm()
            } else {
                enterHome(fallback)
            }
        }
    }

    /**
     * This runs without a time limit and with home kept visible, so a slow server can finish login
     * later without hiding the offline home.
     */
    private fun scheduleReconnectAfterLaunchTimeout() {
        scope.launch {
            LaunchTrace.mark("首启登录超时，已先进入本机体验，后台继续连接")
            retryAnonymousSession(keepsHomeVisible = true)
            LaunchTrace.mark("后台连接结束 已有会话=${userSessionValue != null}")
        }
    }

    /**
     * The session is set to null first and then the preview profiles are set, so analytics ends
     * with kind "none" and a real count of zero.
     */
    private fun enterOfflineAnonymousHome() {
        userSessionValue = null
        profilesValue = HomeProfile.previewList
        selectedProfileIdValue = profilesValue.firstOrNull()?.id
        statusTextValue = "已进入本机体验"
        phaseValue = AppPhase.home
    }

    /**
     * Only an existing anonymous session is offered as fallback, so a failed retry keeps it
     * instead of dropping to offline mode.
     */
    suspend fun retryAnonymousSession(keepsHomeVisible: Boolean = false) {
        establishAnonymousSession(
            fallback = userSessionValue?.takeIf { it.isAnonymous },
            keepsHomeVisible = keepsHomeVisible,
        )
    }

    /**
     * The local preview session is persisted like a real one, and enterHome gives it the preview
     * list without any network call.
     */
    suspend fun enterLocalPreview() {
        val session = UserSession(
            "local-preview",
            "local-preview",
            "local",
            "舒逸",
            true,
        )
        persist(session)
        userSessionValue = session
        enterHome(session)
    }

    /**
     * Only token expiry is checked, so an unexpired Apple session is always kept at launch.
     */
    private suspend fun shouldDropAppleSession(session: UserSession): Boolean {
        return session.isTokenExpired
    }

    /**
     * The server response must be an Apple identity. Local data is merged only after confirmation.
     * Then the old jobs and caches are cleared and the new session is loaded with home kept
     * visible.
     */
    suspend fun signInWithApple(
        identityToken: String,
        fullName: String,
        confirmMerge: (suspend (localProfileCount: Int) -> Boolean)? = null,
    ) {
        val response = network.appleLogin(identityToken, fullName)
        val session = UserSession(
            response.token,
            response.identityId,
            response.identityType,
            response.nickname,
            false,
        )
        if (!session.isApple) {
            throw AppNetworkError.serverMessage("Apple 登录响应无效")
        }
        // 本机匿名身份有正式档案时，经确认后才并入 Apple 账号；取消也照常进入 Apple 账号
        val previous = userSessionValue
        // Merging needs a real anonymous session, a confirm callback and at least one non-preview
        // profile; if the user declines, sign-in still goes on without merging.
        if (previous != null && previous.isAnonymous && !previous.isLocalPreview && confirmMerge != null) {
            val localCount = profilesValue.count { !it.isPreview }
            if (localCount > 0 && confirmMerge(localCount)) {
                mergeLocalDataIntoApple(session, previous)
            }
        }
        // 清理旧会话的后台任务与本地缓存
        profileRefreshTask?.cancel()
        profilePrewarmTask?.cancel()
        homePlanPrewarmTask?.cancel()
        anonymousTokenRefreshTask?.cancel()
        preferences.remove(profileSnapshotStorageKey)
        fortuneSummaryStore.clearAll()
        sessionCleanupTask?.cancel()
        sessionCleanupTask = launchSessionCleanup()
        persist(session)
        userSessionValue = session
        enterHome(session, keepsHomeVisible = true)
        HomeTimelineNotification.postInvalidation()
    }

    /** 登录 Apple 后把本机匿名身份的资料并入 Apple 账号。 */
    private suspend fun mergeLocalDataIntoApple(appleSession: UserSession, anonymous: UserSession) {
        val credential = AppInstallationIdentity.credential
        val anonResponse = network.anonymousLogin(credential)
        // 本机凭证对应的匿名身份必须与当前匿名会话一致，否则不合并
        if (anonResponse.identityId != anonymous.identityId ||
            !anonResponse.identityType.equals(anonymous.identityType, ignoreCase = true)
        ) {
            throw AppNetworkError.serverMessage("本机资料身份校验未通过，未做任何合并")
        }
        // The merge is sent with the Apple session and the freshly issued anonymous token, not the
        // token stored in the old session.
        val response = network.mergeAnonymousAccount(appleSession, anonResponse.token)
        Log.i(TAG, "本机资料已并入 Apple 账号：迁移 ${response.movedRows} 行，重复 ${response.droppedDuplicateRows} 行")
    }

    /**
     * 退出当前账号：清理会话与本地缓存，回到本机匿名身份。
     */
    suspend fun signOut() {
        // The method is read before the session is cleared; afterwards it would always be "other".
        Analytics.track(AnalyticsEvent.signOut, mapOf("method" to AnalyticsValue.string(if (userSessionValue?.isApple == true) "apple" else "other")))
        profileRefreshTask?.cancel()
        profilePrewarmTask?.cancel()
        homePlanPrewarmTask?.cancel()
        anonymousTokenRefreshTask?.cancel()
        // Stored session, snapshot and summaries are removed before the in-memory state is reset,
        // so a crash in between cannot restore the old identity on restart.
        AppSessionStore.remove()
        preferences.remove(profileSnapshotStorageKey)
        fortuneSummaryStore.clearAll()
        userSessionValue = null
        profilesValue = HomeProfile.previewList
        selectedProfileIdValue = profilesValue.firstOrNull()?.id
        statusTextValue = "正在切换到本机资料"
        // The phase goes to loadingHome while the new anonymous login runs;
        // establishAnonymousSession is called without a fallback, so a failed login ends on the
        // offline home.
        phaseValue = AppPhase.loadingHome
        sessionCleanupTask?.cancel()
        sessionCleanupTask = launchSessionCleanup()
        establishAnonymousSession()
    }

    /**
     * The repository is read before launching, so the job clears the one set when cleanup began;
     * enterHome joins this job before it loads profiles.
     */
    private fun launchSessionCleanup(): Job {
        val profileArchiveRepository = hooks.profileArchiveRepository
        return scope.launch {
            profileArchiveRepository.clearCache()
            network.clearYangzhaiPlanImageCache()
        }
    }

    /**
     * 删除当前账号及其后端数据：Apple 账号随后退出登录；匿名账号清理本地数据后重新建立匿名身份。
     */
    suspend fun deleteAccount(appleAuthorizationCode: String? = null) {
        // Local preview and missing sessions are rejected before any network call or analytics
        // event.
        val session = userSessionValue
        if (session == null || session.isLocalPreview) {
            throw AccountDeletionError.SessionUnavailable
        }

        // The renewal job is stopped first so it cannot renew the account while it is being
        // deleted.
        anonymousTokenRefreshTask?.cancel()
        Analytics.track(AnalyticsEvent.accountDeleteStart, mapOf("method" to AnalyticsValue.string(if (session.isApple) "apple" else "anonymous")))
        try {
            network.deleteAccount(
                session,
                if (session.isApple) appleAuthorizationCode else null,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The failure is tracked and rethrown, so the session and local data stay as they
            // were.
            Analytics.track(AnalyticsEvent.accountDeleteFailure, mapOf("error_type" to AnalyticsValue.string(Analytics.errorKind(e))))
            throw e
        }
        Analytics.track(AnalyticsEvent.accountDeleteSuccess, mapOf("method" to AnalyticsValue.string(if (session.isApple) "apple" else "anonymous")))

        // An Apple account goes back to anonymous through signOut; the local wipe below is only
        // for anonymous accounts.
        if (session.isApple) {
            signOut()
            HomeTimelineNotification.postInvalidation()
            return
        }

        // Order matters: stop jobs, forget the renewal session, wipe local data, start the cache
        // cleanup and wait for it, and only then show the deleted state and log in again.
        profileRefreshTask?.cancel()
        profilePrewarmTask?.cancel()
        homePlanPrewarmTask?.cancel()
        renewalCenter.clear()
        clearAccountLocalData()
        sessionCleanupTask?.cancel()
        sessionCleanupTask = launchSessionCleanup()
        waitForPendingSessionCleanup()
        enterDeletedAccountState()
        HomeTimelineNotification.postInvalidation()
        // This clears the awaiting flag that enterDeletedAccountState just set and logs in again
        // while the deleted state stays on screen.
        continueAfterAccountDeletion(keepsHomeVisible = true)
    }

    /** 清除账号已删除标记并重新建立本机匿名身份。 */
    suspend fun continueAfterAccountDeletion(keepsHomeVisible: Boolean = false) {
        preferences.remove(accountDeletionMarkerKey)
        awaitingContinuationValue = false
        establishAnonymousSession(
            fallback = null,
            keepsHomeVisible = keepsHomeVisible,
        )
    }

    /**
     * Every preference key starting with "youlu" is removed, along with the stored session,
     * summaries and the optional light interaction and mood journal stores.
     */
    private fun clearAccountLocalData() {
        AppSessionStore.remove()
        for (key in preferences.allKeys()) {
            if (key.startsWith("youlu")) {
                preferences.remove(key)
            }
        }
        fortuneSummaryStore.clearAll()
        hooks.lightInteractionStore?.clearAll()
        hooks.moodJournalStore?.removeAll()
    }

    /**
     * Unlike signOut this sets the phase to home, so the user sees the preview list with the
     * deleted status instead of a loading screen.
     */
    private fun enterDeletedAccountState() {
        userSessionValue = null
        profilesValue = HomeProfile.previewList
        selectedProfileIdValue = profilesValue.firstOrNull()?.id
        awaitingContinuationValue = true
        phaseValue = AppPhase.home
        statusTextValue = "账号与数据已删除"
    }

    /**
     * Choosing the current profile again does nothing, so no analytics event, snapshot write or
     * prewarm happens.
     */
    fun selectProfile(profile: HomeProfile) {
        if (selectedProfileIdValue == profile.id) return
        Analytics.track(AnalyticsEvent.profileSwitch, mapOf("count" to AnalyticsValue.int(profilesValue.size)))
        selectedProfileIdValue = profile.id
        persistProfileSnapshot()
        scheduleSelectedProfileDataPrewarm(profile.id)
    }

    /**
     * 新建档案前置校验：会话不可用时返回提示文案，否则返回 null。
     */
    fun profileCreateUnavailableMessage(): String? {
        val session = userSessionValue
        if (session == null || session.isLocalPreview) {
            return ProfileCreateError.SessionUnavailable.errorDescription
        }
        return null
    }

    /**
     * 新建档案前确保会话可用：不可用时在首页可见的前提下重建匿名会话，返回仍不可用时的提示。
     */
    suspend fun prepareForProfileCreation(): String? {
        // Returns at once when a real session exists; otherwise the deletion marker and flag are
        // cleared first so the UI does not keep asking to continue.
        if (profileCreateUnavailableMessage() == null) return null
        if (awaitingContinuationValue) {
            preferences.remove(accountDeletionMarkerKey)
            awaitingContinuationValue = false
        }
        // No time limit and home kept visible; the return value is rechecked afterwards, so a
        // failed login still yields the unavailable message.
        val fallback = userSessionValue?.takeIf { it.isAnonymous }
        establishAnonymousSession(
            fallback = fallback,
            keepsHomeVisible = true,
            timeoutMs = null,
        )
        return profileCreateUnavailableMessage()
    }

    /**
     * Validation order: session, then a name that is not blank after trimming, then non-empty
     * province and city; each failure throws before any network call.
     */
    suspend fun createProfile(request: CreateProfileRequest) {
        val session = userSessionValue
        if (session == null || session.isLocalPreview) {
            throw ProfileCreateError.SessionUnavailable
        }
        if (request.name.trimmingWhitespacesAndNewlines().isEmpty()) {
            throw ProfileCreateError.InvalidName
        }
        if (request.provinceName.isEmpty() || request.cityName.isEmpty()) {
            throw ProfileCreateError.InvalidLocation
        }
        // A background refresh started earlier could finish after creation and replace the list
        // with one that lacks the new profile, so it is cancelled first.
        profileRefreshTask?.cancel()
        profileRefreshTask = null
        val created: ProfileDTO
        try {
            created = network.createProfile(request, session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Analytics.form("create_profile", AnalyticsResult.failure, 6, mapOf("error_type" to AnalyticsValue.string(Analytics.errorKind(e))))
            throw e
        }
        Analytics.form("create_profile", AnalyticsResult.success, 6)
        Analytics.content(AnalyticsEvent.contentCreate, "profile")
        // The form result is tracked before the list refresh, so a refresh failure does not change
        // the reported success.
        refreshProfilesAfterCreating(created, session)
        HomeTimelineNotification.postInvalidation()
    }

    /**
     * 删除档案前置校验：预览档案与本机预览会话不可删除。
     */
    fun profileDeleteUnavailableMessage(profile: HomeProfile): String? {
        val session = userSessionValue
            ?: return ProfileDeleteError.SessionUnavailable.errorDescription
        if (session.isLocalPreview || profile.isPreview) {
            return ProfileDeleteError.PreviewProfile.errorDescription
        }
        return null
    }

    /**
     * Checks match profileDeleteUnavailableMessage but throw instead; a false server result throws
     * ServerRejected before any local cache is touched.
     */
    suspend fun deleteProfile(profile: HomeProfile) {
        val session = userSessionValue
        if (session == null) {
            throw ProfileDeleteError.SessionUnavailable
        }
        if (session.isLocalPreview || profile.isPreview) {
            throw ProfileDeleteError.PreviewProfile
        }
        profileRefreshTask?.cancel()
        profileRefreshTask = null
        val previousProfileId = selectedProfileIdValue
        // A missing profile gives -1, which becomes 0, so the fallback selection later starts from
        // the first item.
        val removedIndex = profilesValue.indexOfFirst { it.id == profile.id }.coerceAtLeast(0)
        val deleted = network.deleteProfile(profile.id, session)
        if (!deleted) throw ProfileDeleteError.ServerRejected
        Analytics.content(AnalyticsEvent.contentDelete, "profile")
        profilePrewarmTask?.cancel()
        profilePrewarmTask = null
        hooks.profileArchiveRepository.removeCache(profile)
        fortuneSummaryStore.remove(profile.id)
        hooks.lightInteractionStore?.removeByOwner(profile.id)
        hooks.moodJournalStore?.removeByOwner(profile.id)
        refreshProfilesAfterDeleting(
            deleted = profile,
            session = session,
            previousProfileId = previousProfileId,
            removedIndex = removedIndex,
        )
        HomeTimelineNotification.postInvalidation()
    }

    /**
     * Waits for cleanup first, then loads the profile list, selects the first profile, writes the
     * snapshot and schedules prewarming; home is always the last phase set.
     */
    private suspend fun enterHome(
        session: UserSession,
        keepsHomeVisible: Boolean = false,
        timeoutMs: Long? = null,
    ) {
        waitForPendingSessionCleanup()
        if (!keepsHomeVisible) {
            phaseValue = AppPhase.loadingHome
        }
        statusTextValue = "正在整理档案"
        if (session.isLocalPreview) {
            profilesValue = HomeProfile.previewList
        } else {
            val end = LaunchTrace.begin("拉取档案列表")
            var timedOut = false
            try {
                val dtos = withLaunchTimeout(timeoutMs) { network.fetchProfiles(session) }
                profilesValue = dtos.map { HomeProfile(it) }
                // An empty server list becomes the preview list, so the home screen always has at
                // least one profile.
                if (profilesValue.isEmpty()) profilesValue = HomeProfile.previewList
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LaunchTrace.mark("拉取档案列表失败：${describe(e)}")
                // Only a timeout starts a background refresh; other failures keep the preview list
                // until something else reloads.
                timedOut = e is AnonymousLoginTimeoutError
                profilesValue = HomeProfile.previewList
            }
            end()
            // 拉取超时：档案交给后台刷新
            if (timedOut) refreshProfilesInBackground(session)
        }

        // The first profile is selected even when a previous selection existed, so entering home
        // always starts on the head of the list.
        val profile = profilesValue.firstOrNull()
        selectedProfileIdValue = profile?.id
        LaunchTrace.mark("档案就绪 正式档案数=${profilesValue.count { !it.isPreview }}")
        persistProfileSnapshot()
        scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
        scheduleHomePlanPrewarm()
        statusTextValue = "正在准备首页"
        phaseValue = AppPhase.home
    }

    /**
     * 创建档案后重新拉取档案列表；拉取失败时把新建档案并入本地列表。
     */
    private suspend fun refreshProfilesAfterCreating(created: ProfileDTO, session: UserSession) {
        // On fetch failure the new profile is appended after the non-preview profiles, dropping
        // any entry with the same id: [preview P] becomes [new], and [A, new] becomes [A, new]
        // with no duplicate.
        val newProfile = HomeProfile(created)
        try {
            val dtos = network.fetchProfiles(session)
            profilesValue = dtos.map { HomeProfile(it) }
            if (profilesValue.isEmpty()) profilesValue = listOf(newProfile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "创建后刷新档案失败，使用新建档案回退 error=${describe(e)}")
            profilesValue = profilesValue.filter { !it.isPreview && it.id != newProfile.id } + newProfile
        }
        // The new profile is selected; if the fetched list lacks its id, newProfile.id is used
        // anyway.
        selectedProfileIdValue = profilesValue.firstOrNull { it.id == created.id }?.id ?: newProfile.id
        persistProfileSnapshot()
        scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
    }

    /**
     * The previous selection is kept if it still exists. Otherwise the profile now at the removed
     * position is chosen, clamped to the last index.
     */
    private suspend fun refreshProfilesAfterDeleting(
        deleted: HomeProfile,
        session: UserSession,
        previousProfileId: String?,
        removedIndex: Int,
    ) {
        try {
            val dtos = network.fetchProfiles(session)
            profilesValue = dtos.map { HomeProfile(it) }
            if (profilesValue.isEmpty()) profilesValue = HomeProfile.previewList
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "删除后刷新档案失败，使用本地列表回退 error=${describe(e)}")
            profilesValue = profilesValue.filter { it.id != deleted.id }
            if (profilesValue.isEmpty()) profilesValue = HomeProfile.previewList
        }

        if (previousProfileId != null && profilesValue.any { it.id == previousProfileId }) {
            selectedProfileIdValue = previousProfileId
            persistProfileSnapshot()
            scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
            return
        }
        // Example: deleting C at index 2 from [A, B, C] leaves [A, B]; the index is clamped to 1
        // and B is selected. Deleting A at index 0 selects B, which moved into index 0.
        val fallbackIndex = removedIndex.coerceAtMost(max(profilesValue.size - 1, 0))
        selectedProfileIdValue = profilesValue.getOrNull(fallbackIndex)?.id ?: profilesValue.firstOrNull()?.id
        persistProfileSnapshot()
        scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
    }

    /**
     * The old prewarm is cancelled even when nothing new starts, so switching to a preview profile
     * stops any prewarm already running.
     */
    private fun scheduleSelectedProfileDataPrewarm(priorityProfileId: String?) {
        profilePrewarmTask?.cancel()
        val session = userSessionValue ?: return
        val profile = profilesValue.firstOrNull { it.id == priorityProfileId } ?: return
        if (session.isLocalPreview || profile.isPreview) return

        profilePrewarmTask = scope.launch {
            try {
                delay(timing.profilePrewarmDelayMs)
            } catch (e: CancellationException) {
                return@launch
            }
            // The job waits the delay and then for launch to settle, so with default timing
            // preloading can start as late as about 9000 ms.
            waitForLaunchSettled()
            if (!isActive || userSessionValue != session) return@launch
            hooks.profileArchiveRepository.preloadProfile(profile, session)
        }
    }

    /**
     * Runs after homePlanPrewarmDelayMs and the settle wait, and only while the captured session
     * is still current.
     */
    private fun scheduleHomePlanPrewarm() {
        homePlanPrewarmTask?.cancel()
        val session = userSessionValue ?: return
        if (session.isLocalPreview) return

        // 非本机预览会话才预热首页方案图片
        homePlanPrewarmTask = scope.launch {
            try {
                delay(timing.homePlanPrewarmDelayMs)
            } catch (e: CancellationException) {
                return@launch
            }
            waitForLaunchSettled()
            if (!isActive || userSessionValue != session) return@launch
            network.prewarmYangzhaiPlanImages(session)
        }
    }

    /**
     * The selection survives a refresh when its id is still in the list, and otherwise moves to
     * the first profile; failures keep the current list and snapshot.
     */
    private fun refreshProfilesInBackground(session: UserSession) {
        if (session.isLocalPreview) return
        profileRefreshTask?.cancel()
        val job = scope.launch {
            try {
                val dtos = network.fetchProfiles(session)
                // The result is dropped if the session changed while the fetch was running, so an
                // old identity's profiles never replace the current ones.
                if (!isActive || userSessionValue != session) return@launch
                val nextProfiles = dtos.map { HomeProfile(it) }
                // An empty server list becomes the preview list; persistProfileSnapshot then
                // removes the stored snapshot because no real profiles remain.
                if (nextProfiles.isEmpty()) {
                    profilesValue = HomeProfile.previewList
                    selectedProfileIdValue = profilesValue.firstOrNull()?.id
                    persistProfileSnapshot()
                    scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
                    return@launch
                }
                val previousSelectedProfileId = selectedProfileIdValue
                profilesValue = nextProfiles
                selectedProfileIdValue = if (previousSelectedProfileId != null &&
                    nextProfiles.any { it.id == previousSelectedProfileId }
                ) {
                    previousSelectedProfileId
                } else {
                    nextProfiles.firstOrNull()?.id
                }
                persistProfileSnapshot()
                scheduleSelectedProfileDataPrewarm(selectedProfileIdValue)
            } catch (e: CancellationException) {
                return@launch
            } catch (e: Exception) {
                if (!isActive) return@launch
                Log.i(TAG, "档案后台刷新失败，继续使用本地快照 error=${describe(e)}")
            }
        }
        profileRefreshTask = job
    }

    /**
     * Returns true only when profiles were set: always for local preview, and otherwise when a
     * decodable snapshot for the same identity id and type holds at least one profile.
     */
    private fun restoreCachedProfiles(session: UserSession): Boolean {
        if (session.isLocalPreview) {
            profilesValue = HomeProfile.previewList
            selectedProfileIdValue = profilesValue.firstOrNull()?.id
            return true
        }
        val raw = preferences.string(profileSnapshotStorageKey) ?: return false
        val snapshot = try {
            AppJson.decoder.decodeFromString(ProfileSnapshot.serializer(), raw)
        } catch (e: Exception) {
            return false
        }
        // A snapshot saved by another identity, such as the anonymous one before Apple sign-in, is
        // ignored rather than shown.
        if (snapshot.identityId != session.identityId ||
            snapshot.identityType != session.identityType ||
            snapshot.profiles.isEmpty()
        ) {
            return false
        }
        // The saved selection is used only if that id is still among the restored profiles,
        // otherwise the first one.
        profilesValue = snapshot.profiles
        val selectedProfileId = snapshot.selectedProfileId
        selectedProfileIdValue = if (selectedProfileId != null &&
            profilesValue.any { it.id == selectedProfileId }
        ) {
            selectedProfileId
        } else {
            profilesValue.firstOrNull()?.id
        }
        return true
    }

    /**
     * Only real profiles are saved, keyed to the current identity; with no real profiles the
     * stored snapshot is removed instead of being overwritten.
     */
    private fun persistProfileSnapshot() {
        val session = userSessionValue ?: return
        if (session.isLocalPreview) return
        val realProfiles = profilesValue.filter { !it.isPreview }
        if (realProfiles.isEmpty()) {
            preferences.remove(profileSnapshotStorageKey)
            return
        }
        // 游客占位下的心情记录改绑到最早的正式档案
        HomeProfile.earliest(realProfiles)?.let { firstReal ->
            hooks.moodJournalStore?.adoptGuestNotes(firstReal.id)
            hooks.lightInteractionStore?.reassignMoodNotes("guest-local", firstReal.id)
        }
        // savedAt records the write time; restoreCachedProfiles does not read it.
        val snapshot = ProfileSnapshot(
            identityId = session.identityId,
            identityType = session.identityType,
            profiles = realProfiles,
            selectedProfileId = selectedProfileIdValue,
            savedAt = System.currentTimeMillis(),
        )
        // An encoding failure leaves the previously stored snapshot as it was.
        val raw = try {
            AppJson.encoder.encodeToString(ProfileSnapshot.serializer(), snapshot)
        } catch (e: Exception) {
            return
        }
        preferences.setString(profileSnapshotStorageKey, raw)
    }

    private fun persist(session: UserSession) {
        AppSessionStore.persist(session)
    }

    private fun loadStoredSession(): UserSession? {
        return AppSessionStore.load()
    }

    /** 等待上一轮会话清理任务完成。 */
    suspend fun waitForPendingSessionCleanup() {
        // Returns at once when no cleanup job has been started; join also returns normally if the
        // job was cancelled.
        sessionCleanupTask?.join()
    }

    /**
     * The app's error types provide their own description; other throwables fall back to the
     * message, then to toString.
     */
    private fun describe(e: Throwable): String {
        return when (e) {
            is AppNetworkError -> e.errorDescription
            is AnonymousLoginTimeoutError -> e.errorDescription
            else -> e.message ?: e.toString()
        }
    }

    /**
     * Stored as JSON under profileSnapshotStorageKey; identityId and identityType tie it to one
     * identity.
     */
    @Serializable
    private data class ProfileSnapshot(
        val identityId: String,
        val identityType: String,
        val profiles: List<HomeProfile>,
        val selectedProfileId: String?,
        val savedAt: Long,
    )
}

/*
 * Holds the state of a name-generator form and drives requests for pages of names, plus the user's
 * naming history and favorites. Date, location and prefill updates, like every compose request,
 * write a JSON draft to a key-value store keyed by the attached session's identity. attach
 * restores that draft, applies any pending surname prefill and loads records. seek starts a fresh
 * batch 0, and more asks for the next batch while excluding names already shown; both go through
 * compose, which keeps a single cancellable job on the injected scope. Deletes update the lists at
 * once and reload the records if the server call fails.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.URLError
import com.belnorel.app.core.network.URLErrorCode
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.feature.tools.ToolLocationData
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.KeyValueStore
import com.belnorel.app.shared.SharedKeyValueStores
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** Naming generator home: remembered surname/birth fields plus compose/history/favorites state. */
class NamingComposeViewModel(
    internal val repository: NamingComposeServing = NamingRepositoryServing(),
    private val defaults: KeyValueStore = SharedKeyValueStores.default,
    private val lightStore: () -> AppLightInteractionStore = { AppLightInteractionStore.shared },
    private val nowProvider: () -> Instant = { Instant.now() },
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
    private val registerSurnames: (List<String>, String) -> Unit = { surnames, source ->
        ChineseScript.registerSurnames(surnames, source)
    },
) {
    // Tracks only the first-page request; a follow-up page leaves phase alone and uses
    // isLoadingMore instead.
    sealed class Phase {
        data object Idle : Phase()

        data object Loading : Phase()

        data object Loaded : Phase()

        /**
         * The message is user-facing text, either from plainMessage or the fixed no-session text.
         */
        data class Failed(
            val message: String,
        ) : Phase()
    }

    // compose cancels this job before launching a new one, so at most one tracked compose request
    // runs at a time.
    private var composeJob: Job? = null
    // loadRecords cancels the previous load before starting, so the latest load is the one that
    // writes the lists.
    private var recordsJob: Job? = null
    // Set only by attach and read when each request starts. Null means no compose, record, save or
    // delete call reaches the repository.
    private var session: UserSession? = null

    /** Owner ID used for light timeline stamps, not record APIs. */
    var stampOwnerID: String? = null

    // Backing state that keeps the surname observable while the public setter adds the
    // registerSurnames side effect.
    private var surnameState by mutableStateOf("")

    /** The surname being entered. Every write is passed to registerSurnames. */
    var surname: String
        get() = surnameState
        set(value) {
            surnameState = value
            // Called on every assignment, including blank or unchanged values; nothing here
            // filters duplicates.
            registerSurnames(listOf(value), "naming-surname")
        }

    // Sent unchanged in compose and favorite requests; restored from and saved to the draft.
    var gender by mutableStateOf(1)
    // Starts at the current instant but counts as unset until birthConfirmed is true; saveDraft
    // stores a null date until then.
    var birthDate by mutableStateOf(nowProvider())

    /** Set once a birth date has been picked, restored or prefilled. */
    var birthConfirmed by mutableStateOf(false)
        private set

    var province by mutableStateOf("北京")
    // Defaults to the first city listed for the default province, or empty if that province lists
    // none.
    var city by mutableStateOf(ToolLocationData.cities("北京").firstOrNull().orEmpty())
    // When true, requestBirthTime shifts birthDate with trueSolarDate before formatting.
    var useSolarTime by mutableStateOf(true)
    // Holds one of three strings. restoreDraft coerces unknown values to the first, and prefill
    // and saveFavorite map them to and from the codes 0, 1 and 2.
    var lengthType by mutableStateOf("不限")
    var generation by mutableStateOf("")
    var excludedCharacters by mutableStateOf("")
    var showsMore by mutableStateOf(false)

    // Null means the input form is showing. more() needs a non-null value, and compose uses it to
    // choose between failing the phase and only setting a message.
    var response: NamingComposeResponse? by mutableStateOf(null)
        private set
    var phase: Phase by mutableStateOf(Phase.Idle)
        private set
    // Updated only after a page arrives, so during a pending or failed request it still holds the
    // index of the last loaded page.
    var batch by mutableStateOf(0)
        private set
    var isLoadingMore by mutableStateOf(false)
        private set
    // Replaced wholesale by loadRecords and trimmed locally by deleteHistory.
    var history: List<ToolNamingHistory> by mutableStateOf(emptyList())
        private set
    var favorites: List<ToolNamingFavorite> by mutableStateOf(emptyList())
        private set
    var isLoadingRecords by mutableStateOf(false)
        private set
    // IDs of names whose favorite save is in flight; used to ignore repeat taps and to back
    // isSavingFavorite.
    var savingFavoriteIDs: Set<String> by mutableStateOf(emptySet())
        private set
    // One-off notice text; the setter is public so the UI can clear it after showing it.
    var message: String? by mutableStateOf(null)

    // Names shown on earlier pages of the current seek, sent as excludedNames. It grows with each
    // more() call and is cleared by seek and reask.
    private var exposedNames: List<String> = emptyList()
    private val apiFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    // One draft per identity; without a session the key ends in local, so switching identities
    // reads a different draft.
    private val draftKey: String get() = "youlu.naming.compose.draft.${session?.identityId ?: "local"}"

    /** Text overrides carried by the latest response. */
    val copy: NamingCopy get() = NamingCopy(response?.copy.orEmpty())
    // A whitespace-only surname does not count, and a confirmed birth date is also required.
    val canSeek get() = surname.trimmingWhitespaces().isNotEmpty() && birthConfirmed
    // Matches by name text rather than ID, so a favorite marks every name with the same text,
    // whatever its batch.
    fun isFavorited(name: NamingComposeResponse.Name): Boolean = favorites.any { it.result?.name == name.name }
    fun isSavingFavorite(name: NamingComposeResponse.Name): Boolean = name.id in savingFavoriteIDs
    // Reports whether a city-level longitude exists or the province's value is used as an
    // approximation.
    val longitudeNotice: String
        get() {
            val resolution = ToolLocationData.longitudeResolution(province, city)
            return if (resolution.isCityLevel) {
                "按${city}经度换算真太阳时"
            } else {
                "${city}经度暂无，按${province}近似"
            }
        }

    // Formatted in the view model's zone with apiFormatter, so a local clock time of 8:30 becomes
    // 08:30:00 in the time part, after the optional solar shift.
    private val requestBirthTime: String
        get() =
            apiFormatter.format(
                (if (useSolarTime) ToolLocationData.trueSolarDate(birthDate, province, city) else birthDate)
                    .atZone(zone),
            )

    // Restores the draft when the identity changes or no result is showing, so a visible result
    // keeps its inputs for the same identity. A pending prefill then overrides the surname, and
    // records always reload.
    fun attach(session: UserSession?) {
        val sameIdentity = this.session?.identityId == session?.identityId
        this.session = session
        if (!sameIdentity || response == null) {
            restoreDraft()
        }
        consumePendingPrefill()
        loadRecords()
    }

    private fun consumePendingPrefill() {
        // The transfer is consumed once; a pending surname clears any shown result and returns to
        // Idle before being saved.
        val pending = NamingSurnamePrefillTransfer.consume() ?: return
        surname = pending // routes through registerSurnames
        response = null
        phase = Phase.Idle
        saveDraft()
    }

    // A first-page load falls back to Idle so a later attach does not show a stuck spinner.
    // isLoadingMore is reset by compose's cancellation handler. Favorite and delete coroutines are
    // not tracked here and keep running.
    fun detach() {
        composeJob?.cancel()
        composeJob = null
        if (phase == Phase.Loading) phase = Phase.Idle
        recordsJob?.cancel()
        recordsJob = null
    }

    fun updateBirthDate(date: Instant) {
        birthDate = date
        // Confirming the date lets canSeek pass and makes saveDraft store it.
        birthConfirmed = true
        saveDraft()
    }

    fun updateLocation(
        province: String,
        city: String,
    ) {
        this.province = province
        val cities = ToolLocationData.cities(province)
        // A city not listed for the province falls back to its first city, or empty when none is
        // listed.
        this.city = if (city in cities) city else cities.firstOrNull().orEmpty()
        saveDraft()
    }

    // Public so the UI can persist direct field edits. If encoding fails, nothing is written and
    // the older draft stays.
    fun saveDraft() {
        val draft =
            Draft(
                surname = surname,
                gender = gender,
                birthDate = if (birthConfirmed) birthDate.toReferenceSeconds() else null,
                province = province,
                city = city,
                useSolarTime = useSolarTime,
                lengthType = lengthType,
                generation = generation,
                excludedCharacters = excludedCharacters,
            )
        runCatching { AppJson.encoder.encodeToString(Draft.serializer(), draft) }.getOrNull()?.let {
            defaults.putString(draftKey, it)
        }
    }

    private fun restoreDraft() {
        // A missing or undecodable draft leaves every field as it is.
        val saved = defaults.getString(draftKey) ?: return
        val draft = runCatching { AppJson.decoder.decodeFromString(Draft.serializer(), saved) }.getOrNull() ?: return
        val persistedSurname = draft.surname
        // Goes through the surname setter, so the restored value is registered again.
        surname = persistedSurname
        gender = draft.gender
        // A null stored date leaves birthDate and birthConfirmed untouched.
        draft.birthDate?.let {
            birthDate = fromReferenceSeconds(it)
            birthConfirmed = true
        }
        // Values no longer in the location data fall back to the default province and its first
        // city.
        province = draft.province.takeIf { it in ToolLocationData.provinces }
            ?: "北京"
        city = draft.city.takeIf { it in ToolLocationData.cities(province) }
            ?: ToolLocationData.cities(
                province,
            ).firstOrNull().orEmpty()
        useSolarTime = draft.useSolarTime
        lengthType = draft.lengthType.takeIf { it in listOf("不限", "单字", "双字") } ?: "不限"
        generation = draft.generation
        excludedCharacters = draft.excludedCharacters
        // Expands the extra options whenever any of them differs from its default.
        showsMore = generation.isNotEmpty() || excludedCharacters.isNotEmpty() || lengthType != "不限"
    }

    /** Reopen the inputs of one saved history record; missing values keep the current ones. */
    fun prefill(record: ToolNamingHistory) {
        // Assigning through the setter also registers the surname.
        this.surname = record.surname ?: surname
        gender = record.gender ?: gender
        // A date that cannot be parsed leaves birthDate unchanged. Solar-time dates are converted
        // back to clock time using the record's location, or the current one where the record has
        // none.
        record.birthDate?.let(::parse)?.let { parsed ->
            birthDate =
                if (record.storedDateIsSolarTime) {
                    ToolLocationData.originalClockDate(parsed, record.province ?: province, record.city ?: city)
                } else {
                    parsed
                }
            birthConfirmed = true
        }
        // An unknown or missing province leaves both province and city as they are.
        record.province?.takeIf { it in ToolLocationData.provinces }?.let { newProvince ->
            province = newProvince
            val cities = ToolLocationData.cities(newProvince)
            city = record.city?.takeIf { it in cities } ?: cities.firstOrNull().orEmpty()
        }
        useSolarTime = record.useSolarTime ?: useSolarTime
        // Unlike the other fields, a missing code resets the length to the first option instead of
        // keeping the current value. Any code other than 1 or 2 does the same.
        lengthType = when (record.lengthType ?: 0) {
            1 -> "单字"
            2 -> "双字"
            else -> "不限"
        }
        // The marker string means no generation character; saveFavorite writes the same marker for
        // an empty value.
        generation = (record.generationChar ?: "").takeIf { it != "无" }.orEmpty()
        excludedCharacters = record.excludedCharacters.orEmpty()
        showsMore = generation.isNotEmpty() || excludedCharacters.isNotEmpty() || lengthType != "不限"
        saveDraft()
    }

    // Accepts a T or space separator and keeps the first 19 graphemes. A 16-character yyyy-MM-dd
    // HH:mm value gets :00 appended. Longer values with fractions or offsets are cut to seconds,
    // and any other length gives null.
    private fun parse(iso: String): Instant? {
        val wall = iso.replace("T", " ").graphemePrefix(19)
        return when (wall.length) {
            16 -> parseWall("$wall:00")
            19 -> parseWall(wall)
            else -> null
        }
    }

    private fun parseWall(text: String): Instant? =
        try {
            // The wall-clock text is read in the view model's zone; malformed text gives null.
            LocalDateTime.parse(text, apiFormatter).atZone(zone).toInstant()
        } catch (e: DateTimeParseException) {
            null
        }

    fun seek() {
        // Clearing response and exposedNames makes compose treat this as a first-page request.
        if (!canSeek) return
        batch = 0
        exposedNames = emptyList()
        response = null
        compose(0)
    }

    fun more() {
        // Does nothing before a first page exists or while a follow-up page is loading. It adds
        // the current page's names to the exclusion list before asking for batch + 1.
        val current = response ?: return
        if (isLoadingMore) return
        exposedNames = exposedNames + current.names.map { it.name }
        compose(batch + 1)
    }

    /** Back to the input; the field values are kept. */
    fun reask() {
        // Cancelling the job also lets compose's cancellation handler reset isLoadingMore.
        composeJob?.cancel()
        composeJob = null
        response = null
        phase = Phase.Idle
        batch = 0
        exposedNames = emptyList()
    }

    // Reuses the last loaded page index and the current exclusion list; before any page loads this
    // is batch 0.
    fun retry() = compose(batch)

    private fun compose(next: Int) {
        // Without a session, the phase fails immediately, even if a page is on screen.
        val session = this.session ?: run {
            Analytics.form("naming_compose", AnalyticsResult.failure, properties = mapOf("reason" to AnalyticsValue.string("no_session")))
            phase = Phase.Failed("还没连上，稍后再试。")
            return
        }
        composeJob?.cancel()
        saveDraft()
        // A follow-up request needs both a shown page and a positive batch, so a retry of batch 0
        // counts as a first-page request.
        val isMore = response != null && next > 0
        Analytics.form(
            "naming_compose",
            AnalyticsResult.success,
            6,
            properties = mapOf("kind" to AnalyticsValue.string(if (isMore) "more" else "first"), "count" to AnalyticsValue.int(next)),
        )
        if (isMore) isLoadingMore = true else phase = Phase.Loading
        // The count is fixed at 9. The generation value is trimmed and cut to its first grapheme,
        // and empty optional fields are sent as null.
        val request =
            NamingComposeRequest(
                surname = surname.trimmingWhitespaces(),
                gender = gender,
                birthTime = requestBirthTime,
                lengthType = lengthType,
                generation = generation.trimmingWhitespaces().takeIf { it.isNotEmpty() }?.graphemePrefix(1),
                excludedCharacters = excludedCharacters.takeIf { it.isNotEmpty() },
                excludedNames = exposedNames,
                batch = next,
                count = 9,
                province = province,
                city = city,
                useSolarTime = useSolarTime,
            )
        composeJob =
            scope.launch {
                try {
                    val startedAt = nowProvider()
                    val fetched = repository.composeNames(request, session)
                    // Example: a fetch taking 1.2 s leaves 2.4 s, so the delay is 2400 ms. A fetch
                    // over 3.6 s gets no delay, and follow-up pages are never held.
                    if (!isMore) {
                        // Hold the first page for at least seekMinimumDwell seconds.
                        val remaining =
                            seekMinimumDwell -
                                (
                                    nowProvider().toEpochMilli() -
                                        startedAt.toEpochMilli()
                                ) / 1000.0
                        if (remaining > 0) delay((remaining * 1000).toLong())
                    }
                    // Checked after the dwell so a job cancelled during the delay does not
                    // overwrite state.
                    if (!isActive) return@launch
                    response = fetched
                    batch = next
                    phase = Phase.Loaded
                    isLoadingMore = false
                    Analytics.content(AnalyticsEvent.contentCreate, "naming_result", properties = mapOf("count" to AnalyticsValue.int(fetched.names.size)))
                    // Records reload after every successful page.
                    loadRecords()
                } catch (error: CancellationException) {
                    // Resets the spinner and rethrows so the coroutine still finishes as
                    // cancelled.
                    isLoadingMore = false
                    throw error
                } catch (error: Throwable) {
                    if (!isActive) return@launch
                    isLoadingMore = false
                    Analytics.appError("naming_compose", code = Analytics.errorKind(error))
                    // With no page shown the screen fails; with a page shown, only a message is
                    // set and the page stays.
                    if (response == null) phase = Phase.Failed(plainMessage(error)) else message = plainMessage(error)
                }
            }
    }

    fun loadRecords() {
        val session = this.session
        recordsJob?.cancel()
        // A missing or local-preview session clears both lists and makes no calls.
        if (session == null || session.isLocalPreview) {
            recordsJob = null
            history = emptyList()
            favorites = emptyList()
            isLoadingRecords = false
            return
        }
        isLoadingRecords = true
        recordsJob =
            scope.launch {
                // Both fetches run concurrently, and each failure becomes null independently.
                val loadedHistory = async { runCatching { repository.fetchNamingHistory(session) }.getOrNull() }
                val loadedFavorites = async { runCatching { repository.fetchNamingFavorites(session) }.getOrNull() }
                val historyResult = loadedHistory.await()
                val favoriteResult = loadedFavorites.await()
                if (!isActive) return@launch
                // A failed fetch keeps that list's previous contents instead of clearing it.
                historyResult?.let { history = it }
                favoriteResult?.let { favorites = it }
                isLoadingRecords = false
            }
    }

    fun toggleFavorite(name: NamingComposeResponse.Name) {
        // Like isFavorited, this matches by name text, so a tap removes any favorite with the same
        // text.
        val existing = favorites.firstOrNull { it.result?.name == name.name }
        if (existing != null) deleteFavorite(existing) else saveFavorite(name)
    }

    private fun saveFavorite(name: NamingComposeResponse.Name) {
        // A second save for the same name ID is ignored while the first is in flight.
        if (name.id in savingFavoriteIDs) return
        val session = this.session
        if (session == null || session.isLocalPreview) {
            message = "连上之后才能收进名字簿"
            return
        }
        savingFavoriteIDs = savingFavoriteIDs + name.id
        // Uses the form's current inputs, not those of the shown page. The birth date is sent
        // unconverted, with a T separator, and the length string maps to codes 0 to 2.
        val request =
            ToolNamingFavoriteRequest(
                surname,
                gender,
                apiFormatter.format(birthDate.atZone(zone)).replace(" ", "T"),
                when (lengthType) {
                    "单字" -> 1
                    "双字" -> 2
                    else -> 0
                },
                generation.ifEmpty { "无" },
                province,
                city,
                useSolarTime,
                null,
                null,
                null,
                excludedCharacters.takeIf { it.isNotEmpty() },
                name.detail,
            )
        scope.launch {
            try {
                val favorite = repository.saveNamingFavorite(request, session)
                // Light-store entries for older favorites with the same name text are removed
                // before the new favorite replaces them, leaving one per name.
                favorites.filter { it.result?.name == favorite.result?.name }.forEach {
                    lightStore().remove(AppLightInteractionKind.NamingFavorite, it.id)
                }
                // The new favorite goes to the front, replacing any entry with the same name text.
                favorites =
                    listOf(favorite) + favorites.filter { it.result?.name != favorite.result?.name }
                Analytics.content(
                    AnalyticsEvent.contentFavorite,
                    "naming_name",
                )
                stampFavorite(favorite)
                // Let open timelines pick up the new favorite.
                HomeTimelineNotification.postInvalidation()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                val text = error.localizedDescription
                // Server may report a duplicate; refresh the records instead of failing.
                if (text.contains("已收藏") || text.contains("重复") || text.contains("409")) {
                    loadRecords()
                } else {
                    message = "没收进去，再试一次。"
                }
            } finally {
                // Runs on success, failure and cancellation, so the ID never stays blocked.
                savingFavoriteIDs = savingFavoriteIDs - name.id
            }
        }
    }

    fun deleteFavorite(record: ToolNamingFavorite) {
        val session = this.session
        // Removed locally first; without a server session the local removal is all that happens.
        favorites = favorites.filterNot { it.id == record.id }
        if (session == null || session.isLocalPreview) return
        scope.launch {
            try {
                repository.deleteNamingFavorite(record.id, session)
                Analytics.content(AnalyticsEvent.contentUnfavorite, "naming_name")
                lightStore().remove(AppLightInteractionKind.NamingFavorite, record.id)
                // Let open timelines drop the removed favorite.
                HomeTimelineNotification.postInvalidation()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Throwable) {
                // A failed delete reloads the records so the list again matches the server.
                loadRecords()
            }
        }
    }

    /** Records a light home-timeline interaction for a saved favorite. */
    private fun stampFavorite(favorite: ToolNamingFavorite) {
        // Nothing is recorded without an owner ID or when the favorite has an empty name.
        val owner = stampOwnerID ?: return
        val name = favorite.result?.name.orEmpty()
        if (name.isEmpty()) return
        lightStore().record(
            AppLightInteractionKind.NamingFavorite,
            owner,
            favorite.id,
            title = "收下名字「$name」",
            detail = "收进了名字簿",
        )
    }

    fun deleteHistory(record: ToolNamingHistory) {
        val session = this.session
        // Same optimistic pattern as deleteFavorite, but without a light-store entry to remove.
        history = history.filterNot { it.id == record.id }
        if (session == null || session.isLocalPreview) return
        scope.launch {
            try {
                repository.deleteNamingHistory(record.id, session)
                Analytics.content(AnalyticsEvent.contentDelete, "naming_history")
                // Same timeline-sync edge as deleteFavorite above.
                HomeTimelineNotification.postInvalidation()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Throwable) {
                loadRecords()
            }
        }
    }

    // Draft dates are stored as seconds since 2001-01-01T00:00:00Z.
    private fun Instant.toReferenceSeconds(): Double =
        this.toEpochMilli() / 1000.0 - REFERENCE_EPOCH_SECONDS

    // Inverse of toReferenceSeconds, truncated to whole milliseconds by toLong; 0.0 gives the
    // reference instant.
    private fun fromReferenceSeconds(seconds: Double): Instant =
        Instant.ofEpochMilli(((seconds + REFERENCE_EPOCH_SECONDS) * 1000).toLong())

    // Missing keys in stored JSON decode to these defaults.
    @Serializable
    internal data class Draft(
        val surname: String = "",
        val gender: Int = 1,
        val birthDate: Double? = null,
        val province: String = "北京",
        val city: String = "",
        val useSolarTime: Boolean = true,
        val lengthType: String = "不限",
        val generation: String = "",
        val excludedCharacters: String = "",
    )

    companion object {
        private const val REFERENCE_EPOCH_SECONDS: Double = 978307200.0

        /** Minimum time, in seconds, before the first seek result is shown. */
        const val seekMinimumDwell: Double = 3.6

        /** Maps an error to the user-facing text. */
        internal fun plainMessage(error: Throwable): String {
            // Being offline gets its own fixed text.
            if ((error as? URLError)?.code == URLErrorCode.notConnectedToInternet) {
                return "没连上网，稍后再试。"
            }
            val text = error.localizedDescription
            // Server texts that mention the surname or birth field are shown as they are; every
            // other error gets the generic retry text.
            return if (text.contains("姓氏") || text.contains("出生")) text else "这一页没翻开，再试一次。"
        }
    }
}

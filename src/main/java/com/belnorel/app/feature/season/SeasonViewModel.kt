/*
 * Holds the Compose-observable state for a season screen: a dashboard built for a viewed date and
 * a calendar month, the record for the selected calendar day, lifestyle check-ins, and
 * schedule-memo lists. Public navigation methods move viewedDate or calendarMonthDate, call
 * rebuildDashboard synchronously, and then launch loads. Those loads go through fetchWellness,
 * fetchHuangliDay, fetchHuangliMonth and fetchNotes, which share in-flight tasks per key, read and
 * write the disk cache through cachedTask, and store results in the in-memory caches through the
 * remember* helpers, which trim the caches. The session, sessionEpoch and loadGeneration fields
 * are checked after each suspension, so results from an older session or an older load are
 * dropped. With no session, or with a local-preview session, nothing is fetched and the selected
 * day reports a local error message instead.
 */
package com.belnorel.app.feature.season

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/**
 * The caches, task maps and counters below are plain fields and HashMaps with no locking, so every
 * launched coroutine touches them from whatever dispatcher scope uses. The default scope runs on
 * Dispatchers.Main.immediate, and its SupervisorJob keeps one failed child from cancelling the
 * others.
 */
class SeasonViewModel(
    private val todayProvider: () -> Instant = { Instant.now() },
    internal val repository: SeasonDataServing = SeasonDataRepository(),
    private val diskCache: SeasonDiskCache = SeasonDiskCache.shared,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
) {
    private var session: UserSession? = null
    // Incremented on every session change and prefixed into each task key by scopedTaskKey, so a
    // request made after the change never joins a deferred that was started under the previous
    // session.
    private var sessionEpoch = 0
    // Incremented by each loadRemoteForViewedDate and by cancelRemoteWork. loadRemote and
    // prefetchAdjacentWellness capture the value at launch and compare it again after suspending,
    // which discards results once a newer load has begun.
    private var loadGeneration = 0
    private var loadTask: Job? = null
    private var adjacentPrefetchTask: Job? = null
    private var scheduleMemoOverviewTask: Job? = null
    // Set before the load starts rather than when it finishes, so repeated loadIfNeeded calls
    // launch only one load. updateSession resets it.
    private var hasLoadedRemote = false
    private var hasLoadedNotes = false
    private var hasLoadedScheduleMemoOverview = false
    private var pendingLifestyleAnchor: SeasonLifestyleAnchor? = null
    // The last selected day object, kept while another month is browsed. selectedCalendarDay falls
    // back to it only when its key still equals selectedCalendarDayKey.
    private var pinnedSelectedDay: SeasonCalendarDay? = null

    // Starts from today's date with no remote data. rebuildDashboard replaces the whole value each
    // time and never edits it in place.
    var dashboard by mutableStateOf(SeasonDashboard.make(todayProvider()))
        private set
    var selectedDayRecord by mutableStateOf<SeasonHuangliDayRecord?>(null)
        private set
    var isLoadingRemote by mutableStateOf(false)
        private set
    var isLoadingSelectedHuangliDay by mutableStateOf(false)
        private set
    var selectedHuangliDayErrorMessage by mutableStateOf<String?>(null)
        private set
    var lifestyleCheckedItemIDs by mutableStateOf(emptySet<String>())
        private set
    // Only ever incremented. It is bumped when calendar-visible data changes without a dashboard
    // rebuild: schedule-memo results, wellness for the selected date, and cache clears.
    var calendarContentRevision by mutableStateOf(0)
        private set
    var scheduleMemoFavorites by mutableStateOf(emptyList<ToolAuspiciousFavorite>())
        private set
    var scheduleMemoHistory by mutableStateOf(emptyList<ToolAuspiciousHistory>())
        private set
    var isLoadingScheduleMemoOverview by mutableStateOf(false)
        private set
    var selectedSection by mutableStateOf(SeasonSection.Lifestyle)
    var selectedCalendarDayKey by mutableStateOf<String?>(null)
    var toastMessage by mutableStateOf<String?>(null)
    // Searches the current month grid first, then the pinned day. A key that appears in neither
    // yields null, even while the key itself stays set.
    val selectedCalendarDay: SeasonCalendarDay?
        get() {
            val keyValue = selectedCalendarDayKey ?: return null
            val selected = dashboard.calendar.days.firstOrNull { it.key == keyValue }
            if (selected != null) {
                return selected
            }
    
            return if (pinnedSelectedDay?.key == keyValue) pinnedSelectedDay else null
        }
    // Loaded means wellness is already cached for the viewed date. Otherwise the state is Updating
    // while any remote load runs, and LocalReference when no load is running.
    val lifestyleDataState: SeasonLifestyleDataState
        get() {
            val date = viewedDate
            val key = SeasonDateText.key(date)
            if (wellnessCache[key] != null) {
                return SeasonLifestyleDataState.Loaded
            }
    
            return if (isLoadingRemote) SeasonLifestyleDataState.Updating else SeasonLifestyleDataState.LocalReference
        }
    // toggleLifestyleCheckIn refuses changes unless this is true. The comparison is by calendar
    // day, not by exact instant.
    val canCheckInLifestyle: Boolean get() = isViewingToday()

    var viewedDate = todayProvider()
        private set
    var calendarMonthDate = viewedDate
        private set
    // Start of the day that viewedDate was last synced to automatically. syncToTodayIfStale
    // compares the current day against it.
    private var autoTodayAnchor = SeasonCal.startOfDay(viewedDate)
    private val lifestyleCheckInStore = SeasonLifestyleCheckInStore()
    // The three caches are keyed by day key or month key only, with no identity. For that reason
    // updateSession clears them when the identity changes. Each insert through a remember* helper
    // trims them.
    internal val wellnessCache = HashMap<String, SeasonWellnessPayload>()
    internal val huangliDayCache = HashMap<String, SeasonHuangliDayRecord>()
    internal val monthMetaCache = HashMap<String, Map<String, SeasonHuangliMonthMeta>>()
    // The task maps are keyed by scopedTaskKey. Concurrent callers asking for the same key await
    // one shared Deferred instead of fetching twice.
    private val wellnessTasks = HashMap<String, Deferred<SeasonWellnessPayload?>>()
    private val huangliDayTasks = HashMap<String, Deferred<SeasonHuangliDayRecord?>>()
    private val monthMetaTasks = HashMap<String, Deferred<List<SeasonHuangliMonthMeta>?>>()
    private val notesTasks = HashMap<String, Deferred<List<SeasonNoteRecord>?>>()
    // Kept sorted by how far each note's start is from the viewed date at the time it was loaded.
    internal var notes: List<SeasonNoteRecord> = emptyList()

    // Selection falls back from the default-selected day to the first day of the current month. No
    // remote work starts here; loadIfNeeded or updateSession starts it.
    init {
        selectedCalendarDayKey = dashboard.calendar.days.firstOrNull { it.isSelectedDefault }?.key
            ?: dashboard.calendar.days.firstOrNull { it.isCurrentMonth }?.key
        reloadLifestyleCheckIns()
    }

    fun isViewingToday(): Boolean {
        return SeasonCal.isSameDay(viewedDate, todayProvider())
    }

    // Builds a neighbouring month grid without changing any state. Month metadata is used only if
    // it is already cached, and nothing is fetched, so an uncached month shows an empty meta map.
    fun calendarPreview(monthOffset: Int): SeasonMonthCalendar {
        val month = startOfMonth(SeasonCal.addMonths(calendarMonthDate, monthOffset))
        val context = SeasonSolarTermCalendar.shared.context(month)
        return SeasonMonthCalendar.make(
            month,
            context,
            monthMetaCache[SeasonDateText.monthKey(month)] ?: emptyMap()
        )
    }

    // An equal session is ignored. Check-ins are reloaded because their storage key includes the
    // identity. A new session whose identityId and identityType both match the previous one
    // (including both being null) keeps the caches and only cancels work. Any other change clears
    // every in-memory cache. In both cases hasLoadedRemote is reset, so loadIfNeeded starts a
    // fresh load right away.
    fun updateSession(session: UserSession?) {
        val previous = this.session
        if (previous == session) {
            return
        }
    
        val previousIdentityId = previous?.identityId
        val previousIdentityType = previous?.identityType
        val newIdentityId = session?.identityId
        val newIdentityType = session?.identityType
        val sameIdentity =
            previousIdentityId == newIdentityId && previousIdentityType == newIdentityType
        this.session = session
        reloadLifestyleCheckIns()
        // Bumping the epoch makes every later fetch build new task keys. A deferred from the old
        // session that is still in a map can then no longer be joined.
        sessionEpoch += 1
        if (sameIdentity) {
            cancelRemoteWork()
        } else {
            clearRemoteCache()
        }
        hasLoadedRemote = false
        loadIfNeeded()
    }

    // The schedule-memo overview is attempted on every call and guards itself. The remote day load
    // starts only once until hasLoadedRemote is reset.
    fun loadIfNeeded() {
        loadScheduleMemoOverviewIfNeeded()
        if (hasLoadedRemote) {
            return
        }
    
        hasLoadedRemote = true
        loadRemoteForViewedDate(includeNotes = true)
    }

    // Does nothing beyond clearing the loading flag when there is no session or a local-preview
    // session. forceRefresh cancels any running overview task and fetches again even after a
    // successful load.
    fun loadScheduleMemoOverviewIfNeeded(forceRefresh: Boolean = false) {
        val session = session
        if (session == null || session.isLocalPreview) {
            isLoadingScheduleMemoOverview = false
            return
        }

        if (!forceRefresh && hasLoadedScheduleMemoOverview) {
            return
        }

        scheduleMemoOverviewTask?.cancel()
        isLoadingScheduleMemoOverview = true
        val repository = repository
        val task = scope.launch {
            // Favorites and history are fetched concurrently. coroutineScope returns only after
            // both have finished.
            val (favorites, history) = coroutineScope {
                val favoritesTask = async { repository.fetchAuspiciousFavorites(session = session) }
                val historyTask = async { repository.fetchAuspiciousHistory(session = session) }
                Pair(favoritesTask.await(), historyTask.await())
            }

            // Results are dropped if this task was cancelled by a newer request or the session
            // changed meanwhile. The newer request or cancelRemoteWork owns the loading flag in
            // those cases.
            if (!isActive || this@SeasonViewModel.session != session) {
                return@launch
            }

            // A null list means that fetch failed, so the previously shown list stays.
            if (favorites != null) {
                scheduleMemoFavorites = favorites
            }
            if (history != null) {
                scheduleMemoHistory = history
            }
            // Counts as loaded if at least one list arrived. When both fail, the next loadIfNeeded
            // tries again.
            hasLoadedScheduleMemoOverview = favorites != null || history != null
            isLoadingScheduleMemoOverview = false
            scheduleMemoOverviewTask = null
            calendarContentRevision += 1
        }
        scheduleMemoOverviewTask = task
    }

    // The direction is passed to dateForAdjacentHou. A null result shows a toast and leaves all
    // state unchanged. Otherwise both dates move, the selection resets to the default day of the
    // new month, and notes are not reloaded.
    fun shiftArchive(direction: Int) {
        val nextHou = SeasonSolarTermCalendar.shared.dateForAdjacentHou(viewedDate, direction)
        if (nextHou == null) {
            resetToast("没有更多物候")
            return
        }
    
        viewedDate = nextHou
        calendarMonthDate = nextHou
        reloadLifestyleCheckIns()
        rebuildDashboard(keepingSelectedDay = false)
        loadRemoteForViewedDate(includeNotes = false)
    }

    fun setPendingLifestyleAnchor(anchor: SeasonLifestyleAnchor) {
        pendingLifestyleAnchor = anchor
    }

    // Returns Top when nothing is pending, and clears the pending anchor so each one is consumed
    // only once.
    fun takePendingLifestyleAnchor(): SeasonLifestyleAnchor {
        val anchor = pendingLifestyleAnchor ?: SeasonLifestyleAnchor.Top
        pendingLifestyleAnchor = null
        return anchor
    }

    // Acts only after the calendar day has changed since the anchor was set. For example, with the
    // anchor on day D and the clock now on D+1, a viewer still on D is moved to D+1. A viewer who
    // navigated to another day only has the anchor advanced.
    fun syncToTodayIfStale() {
        val today = SeasonCal.startOfDay(todayProvider())
        if (today == autoTodayAnchor) return
        val wasAnchoredOnSeason = SeasonCal.startOfDay(viewedDate) == autoTodayAnchor
        autoTodayAnchor = today
        if (wasAnchoredOnSeason) {
            backToToday()
        }
    }

    // Resets both dates to the current instant and moves the anchor, so syncToTodayIfStale treats
    // this day as the synced one.
    fun backToToday() {
        val today = todayProvider()
        autoTodayAnchor = SeasonCal.startOfDay(today)
        viewedDate = today
        calendarMonthDate = today
        reloadLifestyleCheckIns()
        rebuildDashboard(keepingSelectedDay = false)
        loadRemoteForViewedDate(includeNotes = false)
    }

    // Unlike browseCalendarMonth, this resets the selection to the new month's default day. It
    // then loads that month's metadata and the record for the new selection.
    fun shiftCalendarMonth(delta: Int) {
        calendarMonthDate = startOfMonth(SeasonCal.addMonths(calendarMonthDate, delta))
        rebuildDashboard(keepingSelectedDay = false)
        loadHuangliMonthIfNeeded(calendarMonthDate)
        selectedCalendarDay?.let { loadHuangliDayIfNeeded(it.date) }
    }

    // Moves the shown month while keeping the current selection, even when the selected day lies
    // outside the new month.
    fun browseCalendarMonth(delta: Int) {
        applyBrowsedCalendarMonth(startOfMonth(SeasonCal.addMonths(calendarMonthDate, delta)))
    }

    // Does nothing when there is no selection, when the key does not parse, or when the month
    // already matches.
    fun alignCalendarMonthToSelection() {
        val selectedCalendarDayKey = selectedCalendarDayKey ?: return
        val selectedDate = SeasonDateCoding.parseDay(selectedCalendarDayKey) ?: return
        if (!SeasonCal.isSameMonth(selectedDate, calendarMonthDate)) {
            applyBrowsedCalendarMonth(startOfMonth(selectedDate))
        }
    }

    // rebuildDashboard with keepingSelectedDay set to false replaces the selected key and record.
    // Both are captured first and restored afterwards, so only the grid changes.
    private fun applyBrowsedCalendarMonth(month: Instant) {
        val previousKey = selectedCalendarDayKey
        val previousRecord = selectedDayRecord
        // Keep the selected day reachable while another month is shown.
        selectedCalendarDay?.let { pinnedSelectedDay = it }
        calendarMonthDate = month
        rebuildDashboard(keepingSelectedDay = false)
        selectedCalendarDayKey = previousKey
        selectedDayRecord = previousRecord
        loadHuangliMonthIfNeeded(month)
    }

    // Changes only the calendar month and the selection; viewedDate stays. Keeping the selected
    // day is possible because the date's own month is now shown. The selected record comes from
    // the cache when present, is kept when it already belongs to the key, and is otherwise cleared
    // before the day, month and wellness loads start.
    fun jumpCalendar(date: Instant) {
        val key = SeasonDateText.key(date)
        calendarMonthDate = startOfMonth(date)
        selectedCalendarDayKey = key
        rebuildDashboard(keepingSelectedDay = true)
        loadHuangliMonthIfNeeded(date)
        val cached = huangliDayCache[key]
        if (cached != null) {
            selectedDayRecord = cached
        } else if (selectedDayRecord?.solarDate != key) {
            selectedDayRecord = null
        }
        loadHuangliDayIfNeeded(date)
        loadWellnessForSelectedDateIfNeeded(date)
    }

    // Moves viewedDate as well as the calendar, so check-ins and the whole remote load follow the
    // new date. Notes are not reloaded.
    fun jumpArchive(date: Instant) {
        viewedDate = date
        calendarMonthDate = date
        selectedCalendarDayKey = SeasonDateText.key(date)
        reloadLifestyleCheckIns()
        rebuildDashboard(keepingSelectedDay = true)
        loadRemoteForViewedDate(includeNotes = false)
    }

    // Clears the error first so the screen does not show it while the new request runs.
    fun retrySelectedHuangliDay() {
        val day = selectedCalendarDay ?: return
        selectedHuangliDayErrorMessage = null
        loadHuangliDayIfNeeded(day.date)
    }

    fun isLifestyleItemChecked(itemID: String): Boolean {
        return itemID in lifestyleCheckedItemIDs
    }

    // Returns the new checked state, or false without any change for a blank id or when the viewed
    // date is not today. Ids are trimmed before use, so " a " and "a" are the same item. The whole
    // set is saved under the viewed date's key and the session identity.
    fun toggleLifestyleCheckIn(itemID: String): Boolean {
        val normalizedItemID = itemID.trim()
        if (normalizedItemID.isEmpty() || !canCheckInLifestyle) {
            return false
        }
    
        val isChecked: Boolean
        if (normalizedItemID in lifestyleCheckedItemIDs) {
            lifestyleCheckedItemIDs = lifestyleCheckedItemIDs - normalizedItemID
            isChecked = false
        } else {
            lifestyleCheckedItemIDs = lifestyleCheckedItemIDs + normalizedItemID
            isChecked = true
        }
        lifestyleCheckInStore.save(
            itemIDs = lifestyleCheckedItemIDs,
            dateKey = SeasonDateText.key(viewedDate),
            identityKey = lifestyleCheckInIdentityKey
        )
        return isChecked
    }

    fun showToast(message: String) {
        resetToast(message)
    }

    // Both overloads only read the in-memory cache and never start a fetch.
    fun huangliRecord(day: SeasonCalendarDay): SeasonHuangliDayRecord? {
        return huangliDayCache[day.key]
    }

    fun huangliRecord(forKey: String): SeasonHuangliDayRecord? {
        return huangliDayCache[forKey]
    }

    // Cached days are returned directly, and the rest are fetched concurrently. With no session or
    // a local-preview session, only cached days come back. Days whose fetch fails are missing from
    // the result. Fetched records are keyed by their own solarDate, while cached ones use the
    // computed key.
    suspend fun fetchHuangliRecords(dates: List<Instant>): Map<String, SeasonHuangliDayRecord> {
        val records = HashMap<String, SeasonHuangliDayRecord>()
        val uncachedDates = dates.filter { date ->
            val key = SeasonDateText.key(date)
            val cached = huangliDayCache[key]
            if (cached != null) {
                records[key] = cached
                false
            } else {
                true
            }
        }
    
        val session = session
        if (uncachedDates.isNotEmpty() && session != null && !session.isLocalPreview) {
            // The fetches run in the view model's scope, not the caller's, so cancelling the
            // caller does not cancel them for other waiters.
            val tasks = uncachedDates.map { date ->
                scope.async {
                    fetchHuangliDay(date, session)
                }
            }
            for (task in tasks) {
                val record = task.await()
                if (record != null) {
                    records[record.solarDate] = record
                }
            }
        }
    
        return records
    }

    // The result is discarded; successful fetches still land in huangliDayCache through
    // rememberHuangliDay.
    suspend fun prefetchHuangliDays(dates: List<Instant>) {
        fetchHuangliRecords(dates)
    }

    // Cancels the previous load and its adjacent prefetch, then captures both dates so later
    // navigation cannot change what this load fetches.
    private fun loadRemoteForViewedDate(includeNotes: Boolean) {
        loadTask?.cancel()
        adjacentPrefetchTask?.cancel()
        loadGeneration += 1
        val generation = loadGeneration
        val date = viewedDate
        val calendarDate = calendarMonthDate
        loadTask = scope.launch {
            loadRemote(date, calendarDate, includeNotes, generation)
        }
    }

    private suspend fun loadRemote(date: Instant, calendarDate: Instant, includeNotes: Boolean, generation: Int) {
        // A newer load supersedes this one.
        if (!currentCoroutineContext().isActive || generation != loadGeneration) {
            return
        }
    
        val session = session
        // With no remote source, the dashboard is rebuilt from whatever is cached. The viewed day
        // gets the local error only if it is also the selected day.
        if (session == null || session.isLocalPreview) {
            isLoadingRemote = false
            rebuildDashboard(keepingSelectedDay = true)
            finishSelectedHuangliDayLoad(
                key = SeasonDateText.key(date),
                record = null,
                errorMessage = "本机资料暂未连接，联网后可重新同步这一天。"
            )
            return
        }
    
        val dataKey = SeasonDateText.key(date)
        val monthKey = SeasonDateText.monthKey(calendarDate)
        // Only missing pieces are fetched. Notes load at most once per cache lifetime, and only
        // when includeNotes is set.
        val needsWellness = wellnessCache[dataKey] == null
        val needsHuangli = huangliDayCache[dataKey] == null
        val needsMonth = monthMetaCache[monthKey] == null
        val shouldLoadNotes = includeNotes && !hasLoadedNotes
        // Everything is already cached, so the dashboard is rebuilt and the selected-day state
        // settled without any network work.
        if (!needsWellness && !needsHuangli && !needsMonth && !shouldLoadNotes) {
            isLoadingRemote = false
            rebuildDashboard(keepingSelectedDay = true)
            finishSelectedHuangliDayLoad(dataKey, huangliDayCache[dataKey], errorMessage = null)
            return
        }
    
        // Shows the selected-day spinner, which prepareSelectedHuangliDayLoad does only when the
        // viewed day is also the selected day.
        if (needsHuangli) {
            prepareSelectedHuangliDayLoad(dataKey)
        }
        isLoadingRemote = true
        var dayRecord: SeasonHuangliDayRecord? = null
        var loadedNotes: List<SeasonNoteRecord>? = null
        // The four fetches run concurrently. Wellness and month results are not kept here, because
        // the fetch methods have already stored them in the caches.
        coroutineScope {
            val wellnessTask = if (needsWellness) async { fetchWellness(date, session) } else null
            val dayTask = if (needsHuangli) async { fetchHuangliDay(date, session) } else null
            val monthTask = if (needsMonth) async { fetchHuangliMonth(calendarDate, session) } else null
            val notesTask = if (shouldLoadNotes) async { fetchNotes(session) } else null
            wellnessTask?.await()
            dayRecord = dayTask?.await()
            monthTask?.await()
            loadedNotes = notesTask?.await()
        }
    
        // Checked again after suspending, because navigation, a newer load, or a session change
        // may have happened during the fetches.
        if (!currentCoroutineContext().isActive || generation != loadGeneration || this.session != session) {
            return
        }
    
        val loadedResults = loadedNotes
        // A failed notes fetch leaves hasLoadedNotes false, so the next load that includes notes
        // retries.
        if (shouldLoadNotes && loadedResults != null) {
            hasLoadedNotes = true
            // Notes are ordered by the distance of their start from the viewed date.
            // sortedBy is stable, so ties keep the fetched order.
            notes = loadedResults.sortedBy { note ->
                abs(note.startDate.toEpochMilli() - date.toEpochMilli())
            }
        }
        rebuildDashboard(keepingSelectedDay = true)
        // Settled only when this load started the selected-day spinner. A null dayRecord then
        // surfaces the sync error unless an earlier record for the same key is still shown.
        if (needsHuangli) {
            finishSelectedHuangliDayLoad(
                key = dataKey,
                record = dayRecord,
                errorMessage = "这一天的资料暂时没有同步完成，请稍后再试。"
            )
        }
        isLoadingRemote = false
        // Runs after the main load has finished. The next loadRemoteForViewedDate or
        // cancelRemoteWork cancels it.
        adjacentPrefetchTask = scope.launch {
            prefetchAdjacentWellness(date, session, generation)
        }
    }

    // Works for any date. prepareSelectedHuangliDayLoad and finishSelectedHuangliDayLoad change
    // visible state only when the date is the selected one, so a stale completion after the
    // selection moves has no effect.
    private fun loadHuangliDayIfNeeded(date: Instant) {
        val dataKey = SeasonDateText.key(date)
        prepareSelectedHuangliDayLoad(dataKey)
        val cached = huangliDayCache[dataKey]
        if (cached != null) {
            finishSelectedHuangliDayLoad(dataKey, cached, errorMessage = null)
            return
        }
    
        val session = session
        if (session != null && !session.isLocalPreview) {
            scope.launch {
                val record = fetchHuangliDay(date, session)
                if (this@SeasonViewModel.session != session) {
                    return@launch
                }
    
                finishSelectedHuangliDayLoad(
                    key = dataKey,
                    record = record,
                    errorMessage = "这一天的资料暂时没有同步完成，请稍后再试。"
                )
            }
        } else {
            finishSelectedHuangliDayLoad(
                key = dataKey,
                record = null,
                errorMessage = "本机资料暂未连接，联网后可重新同步这一天。"
            )
        }
    }

    // Three outcomes: a cached record is shown at once; a record already shown for this key stays
    // without a spinner; otherwise the record is cleared and the spinner is started.
    private fun prepareSelectedHuangliDayLoad(key: String) {
        if (selectedCalendarDayKey != key) {
            return
        }
    
        val cached = huangliDayCache[key]
        if (cached != null) {
            selectedDayRecord = cached
            isLoadingSelectedHuangliDay = false
            selectedHuangliDayErrorMessage = null
            return
        }
    
        if (selectedDayRecord?.solarDate == key) {
            isLoadingSelectedHuangliDay = false
            selectedHuangliDayErrorMessage = null
            return
        }
    
        selectedDayRecord = null
        isLoadingSelectedHuangliDay = true
        selectedHuangliDayErrorMessage = null
    }

    // A fresh record wins, then the cache, then a record already shown for the same key. The error
    // message appears only when no record remains. For example, a failed fetch while the same
    // day's record is on screen leaves that record and no error.
    private fun finishSelectedHuangliDayLoad(
        key: String,
        record: SeasonHuangliDayRecord?,
        errorMessage: String?
    ) {
        if (selectedCalendarDayKey != key) {
            return
        }
    
        val cached = huangliDayCache[key]
        if (record != null) {
            selectedDayRecord = record
        } else if (cached != null) {
            selectedDayRecord = cached
        } else if (selectedDayRecord?.solarDate != key) {
            selectedDayRecord = null
        }
    
        isLoadingSelectedHuangliDay = false
        selectedHuangliDayErrorMessage = if (selectedDayRecord != null) null else errorMessage
    }

    // When the month is cached or nothing can be fetched, the dashboard is rebuilt at once.
    // Otherwise it is rebuilt only after a successful fetch, and only if the session is unchanged
    // and the same month is still shown.
    private fun loadHuangliMonthIfNeeded(date: Instant) {
        val monthKey = SeasonDateText.monthKey(date)
        val session = session
        if (monthMetaCache[monthKey] == null && session != null && !session.isLocalPreview) {
            scope.launch {
                val meta = fetchHuangliMonth(date, session)
                if (meta != null &&
                    this@SeasonViewModel.session == session &&
                    SeasonDateText.monthKey(calendarMonthDate) == monthKey
                ) {
                    rebuildDashboard(keepingSelectedDay = true)
                }
            }
        } else {
            rebuildDashboard(keepingSelectedDay = true)
        }
    }

    // Prefetches wellness for the previous and next adjacent dates, skipping a direction whose
    // date is null, and runs both concurrently. The results reach the dashboard only through the
    // cache and the rebuild below.
    private suspend fun prefetchAdjacentWellness(date: Instant, session: UserSession, generation: Int) {
        val adjacentDates = listOfNotNull(
            SeasonSolarTermCalendar.shared.dateForAdjacentHou(date, -1),
            SeasonSolarTermCalendar.shared.dateForAdjacentHou(date, 1)
        )
        coroutineScope {
            for (adjacentDate in adjacentDates) {
                launch {
                    fetchWellness(adjacentDate, session)
                }
            }
        }
    
        if (!currentCoroutineContext().isActive || generation != loadGeneration || this.session != session) {
            return
        }
    
        // Rebuilds only if the viewed day is still the one this prefetch was for.
        if (SeasonDateText.key(viewedDate) == SeasonDateText.key(date)) {
            rebuildDashboard(keepingSelectedDay = true)
        }
    }

    // The lookup has three levels: the in-memory cache, then an in-flight task for the same scoped
    // key, then a new task that tries the disk cache before the repository. The task lives in the
    // view model's scope, so one waiter being cancelled does not cancel it for the others.
    internal suspend fun fetchWellness(date: Instant, session: UserSession): SeasonWellnessPayload? {
        val dataKey = SeasonDateText.key(date)
        wellnessCache[dataKey]?.let {
            return it
        }
    
        val cacheKey = scopedCacheKey(dataKey, session)
        val taskKey = scopedTaskKey(cacheKey)
        wellnessTasks[taskKey]?.let {
            // Joins the running fetch instead of starting another one; the result is still stored
            // only if the session is unchanged.
            return rememberWellness(awaitOrNull(it), dataKey, session)
        }
    
        val task = scope.async {
            cachedTask(
                serializer = SeasonWellnessPayload.serializer(),
                diskKey = "wellness|$cacheKey",
                maxAge = 86400L
            ) {
                repository.fetchWellness(date, session)
            }
        }
        wellnessTasks[taskKey] = task
        val payload = awaitOrNull(task)
        // The entry is removed once its result is in, so a later cache miss starts a new task. If
        // cancelRemoteWork already cleared the map, this removal does nothing.
        wellnessTasks.remove(taskKey)
        return rememberWellness(payload, dataKey, session)
    }

    // The same three-level lookup as fetchWellness. The record is stored under its own solarDate,
    // which is the key the cache lookup above expects to match.
    internal suspend fun fetchHuangliDay(date: Instant, session: UserSession): SeasonHuangliDayRecord? {
        val dataKey = SeasonDateText.key(date)
        huangliDayCache[dataKey]?.let {
            return it
        }
    
        val cacheKey = scopedCacheKey(dataKey, session)
        val taskKey = scopedTaskKey(cacheKey)
        huangliDayTasks[taskKey]?.let {
            return rememberHuangliDay(awaitOrNull(it), session)
        }
    
        val task = scope.async {
            cachedTask(
                serializer = SeasonHuangliDayRecord.serializer(),
                diskKey = "day|$cacheKey",
                maxAge = 2592000L
            ) {
                repository.fetchHuangliDay(date, session)
            }
        }
        huangliDayTasks[taskKey] = task
        val payload = awaitOrNull(task)
        huangliDayTasks.remove(taskKey)
        return rememberHuangliDay(payload, session)
    }

    // A memory hit returns the values of the associateBy map, where entries sharing a solarDate
    // have already collapsed to the last one.
    internal suspend fun fetchHuangliMonth(date: Instant, session: UserSession): List<SeasonHuangliMonthMeta>? {
        val dataKey = SeasonDateText.monthKey(date)
        monthMetaCache[dataKey]?.let {
            return it.values.toList()
        }
    
        val cacheKey = scopedCacheKey(dataKey, session)
        val taskKey = scopedTaskKey(cacheKey)
        monthMetaTasks[taskKey]?.let {
            return rememberHuangliMonth(awaitOrNull(it), dataKey, session)
        }
    
        val task = scope.async {
            cachedTask(
                serializer = ListSerializer(SeasonHuangliMonthMeta.serializer()),
                diskKey = "month|$cacheKey",
                maxAge = 2592000L
            ) {
                repository.fetchHuangliMonth(date, session)
            }
        }
        monthMetaTasks[taskKey] = task
        val payload = awaitOrNull(task)
        monthMetaTasks.remove(taskKey)
        return rememberHuangliMonth(payload, dataKey, session)
    }

    // There is no in-memory check; repeat calls rely on the disk cache, and forceRefresh skips the
    // disk read. The result becomes null if the session changed while it was loading.
    internal suspend fun fetchNotes(session: UserSession, forceRefresh: Boolean = false): List<SeasonNoteRecord>? {
        val cacheKey = scopedCacheKey("notes", session)
        val taskKey = scopedTaskKey(cacheKey)
        notesTasks[taskKey]?.let {
            return awaitOrNull(it)
        }
    
        val task = scope.async {
            cachedTask(
                serializer = ListSerializer(SeasonNoteRecord.serializer()),
                diskKey = "notes|$cacheKey",
                maxAge = 21600L,
                forceRefresh = forceRefresh
            ) {
                repository.fetchNotes(session)
            }
        }
        notesTasks[taskKey] = task
        val result = awaitOrNull(task)
        notesTasks.remove(taskKey)
    
        if (this.session != session) {
            return null
        } else {
            return result
        }
    }

    // Cancellation is checked before each step. Disk reads and writes run under NonCancellable, so
    // a cancellation does not interrupt them partway. A disk hit skips the network call entirely.
    // A fetch that throws or returns null yields null and writes nothing to disk.
    private suspend fun <T> CoroutineScope.cachedTask(
        serializer: KSerializer<T>,
        diskKey: String,
        maxAge: Long,
        forceRefresh: Boolean = false,
        fetch: suspend () -> T?
    ): T? {
        if (!isActive) {
            return null
        }
    
        if (!forceRefresh) {
            val cached = withContext(NonCancellable) {
                diskCache.value(serializer, diskKey, maxAge)
            }
            if (cached != null) {
                // A disk hit is still discarded if the task was cancelled during the read.
                return if (isActive) cached else null
            }
        }
    
        if (!isActive) {
            return null
        }
    
        val loaded = runCatchingNull {
            fetch()
        }
        if (loaded == null || !isActive) {
            return null
        }
    
        withContext(NonCancellable) {
            diskCache.save(serializer, loaded, diskKey)
        }
        return loaded
    }

    // Waits without being interrupted by this coroutine's own cancellation. A cancelled deferred,
    // for example one cancelled by cancelRemoteWork, makes await throw CancellationException,
    // which becomes null here.
    private suspend fun <T> awaitOrNull(deferred: Deferred<T>): T? {
        return try {
            withContext(NonCancellable) {
                deferred.await()
            }
        } catch (_: CancellationException) {
            null
        }
    }

    // Any Exception thrown by the block becomes null, and Throwables that are not Exceptions still
    // propagate. The isActive check after the fetch in cachedTask then decides whether the result
    // is used.
    private suspend inline fun <T> runCatchingNull(block: () -> T?): T? {
        return try {
            block()
        } catch (_: Exception) {
            null
        }
    }

    // Fetches wellness for a calendar selection that is not the viewed date. The revision is
    // bumped only if the session is unchanged and the same day is still selected, so the calendar
    // shows the new data.
    private fun loadWellnessForSelectedDateIfNeeded(date: Instant) {
        val calendarKey = SeasonDateText.key(date)
        val session = session
        if (wellnessCache[calendarKey] == null && session != null && !session.isLocalPreview) {
            scope.launch {
                fetchWellness(date, session)
                if (this@SeasonViewModel.session != session || selectedCalendarDayKey != calendarKey) {
                    return@launch
                }

                calendarContentRevision += 1
            }
        }
    }

    private fun scopedCacheKey(dataKey: String, session: UserSession): String {
        return "${session.identityType}|${session.identityId}|$dataKey"
    }

    // Adds the session epoch in front, so the same example under epoch 3 becomes "3|T|I|K".
    private fun scopedTaskKey(scopeKey: String): String {
        return "$sessionEpoch|$scopeKey"
    }

    // Stores the payload only when the session is unchanged and the payload is non-null. The
    // payload is returned to the caller either way.
    private fun rememberWellness(
        payload: SeasonWellnessPayload?,
        dataKey: String,
        session: UserSession
    ): SeasonWellnessPayload? {
        if (this.session == session && payload != null) {
            wellnessCache[dataKey] = payload
            trimRemoteCaches()
        }
    
        return payload
    }

    private fun rememberHuangliDay(record: SeasonHuangliDayRecord?, session: UserSession): SeasonHuangliDayRecord? {
        if (this.session == session && record != null) {
            huangliDayCache[record.solarDate] = record
            trimRemoteCaches()
        }
    
        return record
    }

    private fun rememberHuangliMonth(
        records: List<SeasonHuangliMonthMeta>?,
        dataKey: String,
        session: UserSession
    ): List<SeasonHuangliMonthMeta>? {
        if (this.session == session && records != null) {
            monthMetaCache[dataKey] = records.associateBy { it.solarDate }
            trimRemoteCaches()
        }
    
        return records
    }

    // Each cache has its own limit: 18 wellness days, 45 day records and 8 months. Trimming runs
    // after every insert.
    private fun trimRemoteCaches() {
        trim(wellnessCache, 18)
        trimHuangliDayCache(45)
        trim(monthMetaCache, 8)
    }

    // Evicts the days farthest from the selected (or viewed) day.
    private fun trimHuangliDayCache(limit: Int) {
        if (huangliDayCache.size <= limit) {
            return
        }
    
        // The distance anchor is the parsed selected key when there is one, otherwise viewedDate.
        val anchorDate = selectedCalendarDayKey?.let(SeasonDateCoding::parseDay) ?: viewedDate
        val overflowCount = huangliDayCache.size - limit
        huangliDayCache.keys.map { key ->
                val keyDate = SeasonDateCoding.parseDay(key)
                // Keys that fail to parse get infinite distance, so they are evicted first. For
                // example, 47 entries with a limit of 45 drop the two farthest days.
                val distance = keyDate?.toEpochMilli()?.let { abs(it - anchorDate.toEpochMilli()).toDouble() } ?: Double.POSITIVE_INFINITY
                key to distance
            }
            .sortedByDescending { it.second }
            .take(overflowCount)
            .forEach { huangliDayCache.remove(it.first) }
    }

    // Evicts the lowest-sorting keys first, sparing the viewed day and its adjacent 候 days, the
    // selected day and the shown month.
    private fun <V> trim(cache: HashMap<String, V>, limit: Int) {
        if (cache.size <= limit) {
            return
        }
    
        val overflowCount = cache.size - limit
        // The selected key may be null, and a set of day keys can never match a month key, so for
        // the month cache only the shown month is protected.
        val keptKeys = setOf(
            SeasonDateText.key(viewedDate),
            SeasonDateText.monthKey(calendarMonthDate),
            selectedCalendarDayKey,
            SeasonDateText.key(SeasonSolarTermCalendar.shared.dateForAdjacentHou(viewedDate, -1)),
            SeasonDateText.key(SeasonSolarTermCalendar.shared.dateForAdjacentHou(viewedDate, 1))
        )
        // Keys are sorted as strings. If fewer keys than the overflow are unprotected, only those
        // are removed, and the cache can stay above its limit.
        cache.keys.filter { it !in keptKeys }.sorted().take(overflowCount).forEach { cache.remove(it) }
    }

    // Rebuilds entirely from the caches: the viewed day, its two adjacent dates, the shown month's
    // metadata and the notes. The selection survives only when keeping is requested and its key
    // appears in the new grid. Otherwise it falls back to the grid's default day, with its cached
    // record or null.
    private fun rebuildDashboard(keepingSelectedDay: Boolean) {
        val viewedKey = SeasonDateText.key(viewedDate)
        val shared = SeasonSolarTermCalendar.shared
        val previousDate = shared.dateForAdjacentHou(viewedDate, -1)
        val nextDate = shared.dateForAdjacentHou(viewedDate, 1)
        val previousWellness = previousDate?.let { wellnessCache[SeasonDateText.key(it)] }
        val nextWellness = nextDate?.let { wellnessCache[SeasonDateText.key(it)] }
        val todayWellness = wellnessCache[viewedKey]
        val todayHuangli = huangliDayCache[viewedKey]
        val monthMeta = monthMetaCache[SeasonDateText.monthKey(calendarMonthDate)] ?: emptyMap()
        dashboard = SeasonDashboard.make(
            viewedDate = viewedDate,
            calendarDate = calendarMonthDate,
            wellness = todayWellness,
            previousWellness = previousWellness,
            nextWellness = nextWellness,
            huangliDay = todayHuangli,
            monthMeta = monthMeta,
            notes = notes
        )
        val currentSelectedKey = selectedCalendarDayKey
        if (keepingSelectedDay && currentSelectedKey != null && dashboard.calendar.days.any { it.key == currentSelectedKey }) {
            val cached = huangliDayCache[currentSelectedKey]
            if (cached != null) {
                selectedDayRecord = cached
            } else if (selectedDayRecord?.solarDate != currentSelectedKey) {
                selectedDayRecord = null
            }
        } else {
            selectedCalendarDayKey = dashboard.calendar.days.firstOrNull { it.isSelectedDefault }?.key
                ?: dashboard.calendar.days.firstOrNull { it.isCurrentMonth }?.key
            selectedDayRecord = selectedCalendarDayKey?.let { huangliDayCache[it] }
        }
    }

    // Falls back to "anonymous" when there is no session, so check-ins made without a session are
    // stored apart from any identity.
    private val lifestyleCheckInIdentityKey: String
        get() {
            val current = session ?: return "anonymous"
            return "${current.identityType}|${current.identityId}"
        }

    // Loads the saved set for the viewed date and current identity, replacing whatever was shown
    // before.
    private fun reloadLifestyleCheckIns() {
        lifestyleCheckedItemIDs = lifestyleCheckInStore.completedItemIDs(
            dateKey = SeasonDateText.key(viewedDate),
            identityKey = lifestyleCheckInIdentityKey
        )
    }

    private fun resetToast(message: String) {
        toastMessage = message
    }

    // Clears only the in-memory state after cancelling work; the disk cache is left alone. Its
    // entries carry the identity in their keys, so a new identity cannot read another identity's
    // entries.
    private fun clearRemoteCache() {
        cancelRemoteWork()
        wellnessCache.clear()
        huangliDayCache.clear()
        monthMetaCache.clear()
        notes = emptyList()
        scheduleMemoFavorites = emptyList()
        scheduleMemoHistory = emptyList()
        hasLoadedNotes = false
        hasLoadedScheduleMemoOverview = false
        selectedDayRecord = null
        isLoadingSelectedHuangliDay = false
        selectedHuangliDayErrorMessage = null
        calendarContentRevision += 1
        rebuildDashboard(keepingSelectedDay = true)
    }

    // Bumping loadGeneration makes any loadRemote still running drop its results. Clearing the
    // task maps means the next fetch for any key starts a new task instead of joining a cancelled
    // one.
    private fun cancelRemoteWork() {
        loadTask?.cancel()
        adjacentPrefetchTask?.cancel()
        scheduleMemoOverviewTask?.cancel()
        loadTask = null
        adjacentPrefetchTask = null
        scheduleMemoOverviewTask = null
        loadGeneration += 1
        wellnessTasks.values.forEach { it.cancel() }
        huangliDayTasks.values.forEach { it.cancel() }
        monthMetaTasks.values.forEach { it.cancel() }
        notesTasks.values.forEach { it.cancel() }
        wellnessTasks.clear()
        huangliDayTasks.clear()
        monthMetaTasks.clear()
        notesTasks.clear()
        isLoadingRemote = false
        isLoadingScheduleMemoOverview = false
        isLoadingSelectedHuangliDay = false
    }

    private fun startOfMonth(date: Instant): Instant {
        return SeasonCal.startOfMonth(date)
    }
}

/*
 * Backs a page that fetches candidate days for a chosen activity, lets the user turn one into a
 * memo ("note") or keep it as a favorite, and lists saved notes and kept days. On construction, an
 * event key is picked from the entry context or the first common key, and a cached batch is shown
 * if one exists. `load` then fetches a fresh batch, caches it, loads notes and favorites in
 * parallel, and applies any one-shot entry preset. Picking a day opens a `Settle` draft that the
 * setters edit and `save` sends through `makeRequest`. Every backend write needs `canWrite`; done
 * marks, drafts and the last event key live in `AppPreferences`.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.text.BreakIterator
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** 选日子与「要做的事」备忘页的状态与逻辑。
 *
 * 未登录 / 预览档仍可浏览候选日，但不可写。 */
class ScheduleMemoViewModel(
    val profile: HomeProfile,
    internal val repository: ScheduleMemoRepository = ScheduleMemoRepository(),
    entryContext: ScheduleMemoEntryContext? = null,
    private val scope: CoroutineScope,
    private val scheduler: ScheduleReminderScheduling = NoopScheduleReminderScheduler,
    private val preferences: AppPreferences = AppPreferences.shared,
    private val lightStore: AppLightInteractionStore = AppLightInteractionStore(),
    private val clock: () -> LocalDateTime = { LocalDateTime.now() },
    private val newID: () -> String = { UUID.randomUUID().toString().uppercase() },
    private val reminderDelayMillis: Long = 1_100,
) {
    sealed interface Phase {
        /** 正在请求候选日 */
        data object Loading : Phase
        /** 候选日已就位 */
        data object Ready : Phase
        /** 拉取失败 */
        data class Failed(val message: String) : Phase
        /**
         * Starting value; it stays Idle after init even when a cached batch was found, so a first
         * non-forced `load` still fetches.
         */
        data object Idle : Phase
    }

    /** 「要做这件事吗」定日流程状态（选中某候选日后展开的引导面板）。 */
    data class Settle(
        val day: LocalDateTime,
        val pickDay: SchedulePickBook.Day?,
        val hour: SchedulePickBook.Hour?,
        val allDay: Boolean,
        val reminder: ScheduleReminderRule,
        val prep: List<SchedulePreparationItem>,
        val title: String,
        val editingNoteID: String?,
    ) {
        /**
         * Uses the same `dayString` format that `setDay` compares against candidate `Day.date`
         * strings.
         */
        val dateKey: String get() = ScheduleMemoDates.dayString(day)
    }

    // Set by `init` from the local cache or by a successful fetch in `load`; it is never cleared
    // back to null.
    var book: SchedulePickBook? by mutableStateOf<SchedulePickBook?>(null)
        internal set
    var phase: Phase by mutableStateOf<Phase>(Phase.Idle)
        internal set

    // Changed after init only by `ask`; `load` reads it to build the request and the cache key.
    var eventKey: String by mutableStateOf("")
        private set
    // The stated default is replaced in init: month for a common key, quarter otherwise.
    var range: SchedulePickRange by mutableStateOf(SchedulePickRange.quarter)
        private set
    var prefer: SchedulePickPrefer by mutableStateOf(SchedulePickPrefer.any)
        private set
    // Null means no panel is open; most setters below return early when it is null.
    var settle: Settle? by mutableStateOf<Settle?>(null)
    var isSaving: Boolean by mutableStateOf(false)
        private set
    var notes: List<ToolNote> by mutableStateOf(emptyList())
        internal set
    var favorites: List<ToolAuspiciousFavorite> by mutableStateOf(emptyList())
        internal set
    // Solar date string of the day being kept or unkept, for progress UI; `finally` blocks reset
    // it even when the request fails.
    var keepingDate: String? by mutableStateOf<String?>(null)
        private set
    var deletingNoteID: String? by mutableStateOf<String?>(null)
        private set
    var message: String? by mutableStateOf<String?>(null)
    /** 刚记下的那条「要做的事」 id；保存成功后才非空 */
    var justSavedNoteID: String? by mutableStateOf<String?>(null)
        private set
    // Filled from preferences during construction, so a stored done mark shows before any network
    // load.
    var doneIDs: Set<String> by mutableStateOf(loadDoneIDs())
        private set
    /** 刚划完成的备忘 id */
    var justDoneNoteID: String? by mutableStateOf<String?>(null)
        private set

    // Only the most recent load is tracked; starting a new one cancels it.
    private var loadJob: Job? = null
    // True while the shown batch came from the cache and no fetch has succeeded yet; it makes the
    // next non-forced load silent, and both a successful fetch and `ask` reset it.
    internal var servedFromCache = false
    /** 初始化时是否用本机缓存直接点亮了列表（无论后续是否被网络刷新）。 */
    var startedFromCache: Boolean = false
        private set
    // Read by `canWrite`, `loadRecords` and `draftKey`; stored by both `updateSession` and `load`.
    private var session: UserSession? = null
    // Consumed once by `applyPendingEntryContext`, which may put it back when a favorite needs
    // another activity's batch.
    private var pendingEntryContext: ScheduleMemoEntryContext? = entryContext

    /** 初始化即按入口活动或第一件常用事点亮缓存。 */
    init {
        // For example, a chooseDate entry whose activity contains "入宅" maps to "move", which is
        // not a common key, so the range becomes quarter; with no entry, "travel" gets month.
        var key = commonEventKeys.first()
        if (entryContext?.intent == ScheduleMemoEntryContext.Intent.chooseDate) {
            // An activity name that matches no alias leaves the first common key in place.
            eventKey(entryContext.activity)?.let { key = it }
        }
        eventKey = key
        range = if (commonEventKeys.contains(key)) SchedulePickRange.month else SchedulePickRange.quarter
        val anchor = clock().toLocalDate()
        // The cache key includes today's date from the clock, so a batch cached on another day
        // misses; on a miss book stays null and phase stays Idle.
        val cached = SchedulePickCache.book(SchedulePickCache.key(profile, key, range, prefer, anchor))
        if (cached != null) {
            book = cached
            servedFromCache = true
            startedFromCache = true
        }
    }

    /** 当前活动；批次里没有时按 key 从活动选单里找。 */
    val event: SchedulePickBook.Event?
        get() = book?.event ?: catalog.firstOrNull { it.key == eventKey }

    /** 活动选单：优先用批次自带清单，缺省落到页内兜底 */
    val catalog: List<SchedulePickBook.Event>
        get() = book?.events ?: fallbackEvents

    // Built from the batch's copy, which is absent until a batch exists.
    val copy: TodayCopy
        get() = TodayCopy(book?.copy)

    // False without a session, as well as for a local-preview session or a preview profile.
    val canWrite: Boolean
        get() {
            val s = session ?: return false
            return !s.isLocalPreview && !profile.isPreview
        }

    // Goes through the injected clock, so tests can fix the date used for cache keys and note
    // filtering.
    internal fun today(): LocalDate = clock().toLocalDate()

    // Only records the session; it starts no reload.
    fun updateSession(session: UserSession?) {
        this.session = session
    }

    /**
     * 拉取候选日。已有批次且未强制刷新就跳过。
     * 命中本机缓存（[servedFromCache]）时静默刷新：不闪 loading。
     */
    suspend fun load(session: UserSession?, force: Boolean = false) {
        // The session is stored before the early return, so `canWrite` reflects it even when no
        // fetch happens.
        this.session = session
        // Skipping needs both a batch and Ready, so a batch served from cache at startup (phase
        // still Idle) is refreshed.
        if (!force && book != null && phase == Phase.Ready) return
        loadJob?.cancel()
        // Decided once here: a non-forced load over a cached batch neither shows Loading nor
        // surfaces a failure.
        val cached = servedFromCache && !force
        if (!cached) phase = Phase.Loading
        // Key and query values are captured now, so the fetch and the stored cache entry match the
        // query as it stood at call time.
        val key = SchedulePickCache.key(profile, eventKey, range, prefer, today())
        val targetEvent = eventKey
        val targetRange = range
        val targetPrefer = prefer
        // Launched in `scope` and then joined, so the caller waits for the result while a later
        // `load` can still cancel this job through `loadJob`.
        val job = scope.launch {
            coroutineScope {
                try {
                    val result = repository.fetchSchedulePick(
                        profile, targetEvent, targetRange, targetPrefer, session,
                    )
                    book = result
                    phase = Phase.Ready
                    servedFromCache = false
                    SchedulePickCache.store(result, key, today())
                } catch (e: Exception) {
                    // Cancellation goes through `rethrowCancellation` before any failure state is
                    // set.
                    rethrowCancellation(e)
                    // 缓存命中时失败静默：列表已经点亮
                    if (!cached) phase = Phase.Failed(e.localizedDescription)
                }
                // These run after success and after failure alike, so notes still load when the
                // candidate fetch fails; records come first so an entry preset can find its note
                // or favorite.
                loadRecords()
                applyPendingEntryContext()
            }
        }
        loadJob = job
        job.join()
    }

    /** 批次锚定的日子已不是今天时强制重拉。 */
    fun refreshIfDayChanged() {
        // Does nothing without a batch or while not Ready, so a load in flight or a failed load is
        // not restarted here.
        val anchor = book?.anchor ?: return
        if (phase != Phase.Ready) return
        if (anchor != ScheduleMemoDates.dayString(clock())) {
            // Fire-and-forget; `refreshIfDayChanged` returns before the reload finishes.
            scope.launch { load(session, force = true) }
        }
    }

    /** 换活动 / 档期 / 偏好再拉一次候选日（无变化且已有活动时不重拉）。 */
    fun ask(event: String, range: SchedulePickRange, prefer: SchedulePickPrefer) {
        // Compared before the fields are overwritten; the last event key is saved even when
        // nothing changed.
        val unchanged = event == eventKey && range == this.range && prefer == this.prefer
        // Cleared so the forced reload shows Loading instead of loading silently.
        servedFromCache = false
        eventKey = event
        this.range = range
        this.prefer = prefer
        preferences.setString(lastEventKey, event)
        // A batch without its own event (the activity resolved only from the menu) is reloaded
        // even for an unchanged query.
        if (unchanged && book?.event != null) return
        scope.launch { load(session, force = true) }
    }

    /** 「要做的事」+「留下的日子」（两段并行拉取）。无会话或本机预览下清空。 */
    internal suspend fun loadRecords() {
        // Without a usable session, both lists are emptied rather than kept from a previous
        // session.
        val s = session
        if (s == null || s.isLocalPreview) {
            notes = emptyList()
            favorites = emptyList()
            return
        }
        coroutineScope {
            // Each fetch turns a failure into null, so one failing request leaves that list as it
            // was and does not cancel the other.
            val notesDeferred = async { runCatchingNonCancel { repository.fetchNotes(s) } }
            val favoritesDeferred = async {
                runCatchingNonCancel { repository.fetchAuspiciousFavorites(s) }
            }
            val noteResult = notesDeferred.await()
            val favoriteResult = favoritesDeferred.await()
            if (noteResult != null) {
                notes = noteResult
                // Reminders are resynced only when the notes fetch succeeded.
                scheduler.resyncAll(noteResult) // 按最新备忘重排提醒
            }
            if (favoriteResult != null) favorites = favoriteResult
        }
    }

    /** 把一次性入口的预设转成页面状态（只用一次）。 */
    internal fun applyPendingEntryContext() {
        // Cleared before handling so a second call does nothing, unless the restoreFavorite branch
        // puts it back.
        val context = pendingEntryContext ?: return
        pendingEntryContext = null
        when (context.intent) {
            ScheduleMemoEntryContext.Intent.directMemo -> {
                // Without a date in the context, the memo opens on the current time, which
                // `settleDirect` moves to midnight.
                val anchor = context.date?.let(ScheduleMemoDates::fromInstant) ?: clock()
                settleDirect(anchor, title = context.title)
                // `settleDirect` stores the raw prefix; this replaces it with the trimmed form, so
                // "  体检 " becomes "体检", while an all-blank title keeps the raw prefix.
                context.title?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() }?.let { title ->
                    settle = settle?.copy(title = prefixCharacters(title, 40))
                }
            }
            ScheduleMemoEntryContext.Intent.chooseDate,
            ScheduleMemoEntryContext.Intent.restoreHistory,
            -> Unit
            // Relies on `loadRecords` having run first in `load`; with neither a matching note nor
            // a date, the preset is dropped silently.
            ScheduleMemoEntryContext.Intent.editNote -> {
                val note = context.noteID?.let { targetId -> notes.firstOrNull { it.id == targetId } }
                val date = context.date
                if (note != null) {
                    edit(note)
                } else if (date != null) {
                    settleDirect(ScheduleMemoDates.fromInstant(date))
                    showMessage("这条记事已不存在，可以重新记下这个日子")
                }
            }
            ScheduleMemoEntryContext.Intent.restoreFavorite -> {
                val favorite = context.recordID?.let { targetId -> favorites.firstOrNull { it.id == targetId } }
                if (favorite == null) {
                    showMessage("这条留着的日子已不存在")
                    return
                }
                // A display name matching no alias gives null, and the favorite is then handled
                // under the current activity.
                val targetEventKey = eventKey(favorite.activityDisplayName)
                // Another activity's day is picked by the reload that `ask` starts, from that activity's book.
                if (targetEventKey != null && targetEventKey != eventKey) { pendingEntryContext = context; return ask(targetEventKey, range, prefer) }
                val dateString = favorite.dateResult?.solarDate
                // A favorite without a readable solar date ends the preset silently.
                val date = dateString?.let(ScheduleMemoDates::parseDay) ?: return
                val day = book?.days?.firstOrNull { it.date == dateString }
                // A day in the current batch opens with its hours and prep list; otherwise the
                // memo is opened directly on that date.
                if (day != null) pick(day) else settleDirect(date)
            }
        }
    }

    // MARK: - Settle(选中日 → 引导面板)

    /** 点候选日：打开「要做这件事吗」引导面板。 */
    fun pick(day: SchedulePickBook.Day) {
        // A day string that fails to parse leaves the panel untouched.
        val date = ScheduleMemoDates.parseDay(day.date) ?: return
        // The first hour slot is preselected; a day without slots opens as all day.
        val firstHour = day.hours.firstOrNull()
        // Prep titles come from the current event, each given a fresh id and marked not done.
        val prep = (event?.prep ?: emptyList()).map { SchedulePreparationItem(newID(), it, false) }
        settle = Settle(
            day = date,
            pickDay = day,
            hour = firstHour,
            allDay = firstHour == null,
            reminder = ScheduleReminderRule.dayBefore1,
            prep = prep,
            title = defaultTitle(date),
            editingNoteID = null,
        )
        // Hides any confirmation left from the previous save.
        justSavedNoteID = null
        // Saves only the activity name as a draft, and only when an event is known.
        persistDraft()
    }

    /** 直记某一天：不挂候选日，默认全天。 */
    fun settleDirect(date: LocalDateTime, title: String? = null) {
        // Midnight of the given day; the value named allDay is that date-time, and the Boolean
        // passed below is true.
        val allDay = date.toLocalDate().atStartOfDay() // 默认全天
        val cleaned = prefixCharacters(title ?: "", 40)
        // Positional fields: no candidate day, no hour, all day, remind a day before, no prep, not
        // editing; an empty title is replaced by `defaultTitle` only in `makeRequest`.
        settle = Settle(allDay, null, null, true, ScheduleReminderRule.dayBefore1, emptyList(), cleaned, null)
        justSavedNoteID = null
        persistDraft()
    }

    /** 编辑已有备忘。 */
    fun edit(note: ToolNote) {
        // A note whose start date fails to parse cannot be edited here.
        val day = ScheduleMemoDates.date(note.startDate) ?: return
        // Looked up in the batch shown now; the reload `ask` may start below does not update this
        // pickDay afterwards.
        val pickDay = book?.days?.firstOrNull { it.date == note.selectedDateSnapshot?.solarDate }
        note.activityDisplayName?.let { name ->
            val key = eventKey(name)
            // The reload runs in the background while the panel below opens at once.
            if (key != null && key != eventKey) ask(key, range, prefer)
        }
        // Matches the slot whose `startHour` equals the note's hour, e.g. a note at 15:00 selects
        // the slot starting at 15.
        val hour = pickDay?.hours?.firstOrNull { it.startHour == day.hour }
        settle = Settle(
            day = day,
            pickDay = pickDay,
            hour = hour,
            allDay = note.allDay ?: true,
            reminder = ScheduleReminderRule.resolve(note.reminderRule),
            prep = note.preparationItems ?: emptyList(),
            title = note.title ?: "",
            editingNoteID = note.id,
        )
        // Unlike `pick` and `settleDirect`, editing writes no draft.
        justSavedNoteID = null
    }

    fun cancelSettle() {
        // Closing the panel also drops the stored draft, so `pendingDraft` then reports none.
        settle = null
        clearDraft()
    }

    // MARK: - 编辑

    /** 改小时档：非空即定小时。 */
    fun setHour(hour: SchedulePickBook.Hour?) {
        // A null hour switches to all day; a null settle makes this a no-op.
        settle = settle?.copy(hour = hour, allDay = hour == null) ?: return
    }

    /** 直记自选具体时刻，标题不动。 */
    fun setTime(date: LocalDateTime) {
        val current = settle ?: return
        // Clearing the hour slot makes `makeRequest` use this exact time instead of a slot start.
        settle = current.copy(
            day = settingTime(current.day, date.hour, date.minute),
            hour = null,
            allDay = false,
        )
    }

    /** 直记自选日期（保留原时刻；换到批次外的日子时回到全天）。 */
    fun setDay(date: LocalDateTime) {
        val current = settle ?: return
        // The old time of day is carried onto the new date.
        val moved = current.copy(day = settingTime(date, current.day.hour, current.day.minute))
        val dayString = ScheduleMemoDates.dayString(date)
        // Staying on the same candidate day keeps its hour; otherwise the batch day for that date
        // (or null) is attached and the memo falls back to all day.
        val nextSettle = if (moved.pickDay?.date == dayString) {
            moved
        } else {
            val matched = book?.days?.firstOrNull { it.date == dayString }
            moved.copy(pickDay = matched, hour = null, allDay = true)
        }
        // A title that still equals the old generated one, or is empty, follows the date, e.g.
        // "出远门 · <old month-day>" becomes "出远门 · <new month-day>"; a typed title is kept.
        settle = if (nextSettle.title == defaultTitle(current.day) || nextSettle.title.isEmpty()) {
            nextSettle.copy(title = defaultTitle(date))
        } else {
            nextSettle
        }
    }

    /** 改提醒预设。 */
    fun setReminder(rule: ScheduleReminderRule) {
        // No-op when no panel is open.
        settle = settle?.copy(reminder = rule) ?: return
    }

    /** 改标题（限 40 个可见字符）。 */
    fun setTitle(title: String) {
        val current = settle ?: return
        // Only cut to 40 graphemes here; trimming and the empty-title fallback happen in
        // `makeRequest`.
        settle = current.copy(title = prefixCharacters(title, 40))
    }

    /** 翻转某条准备事项完成态。 */
    fun togglePrep(id: String) {
        val current = settle ?: return
        // An unknown id returns before any state write.
        if (current.prep.none { it.id == id }) return
        settle = current.copy(
            prep = current.prep.map { item ->
                if (item.id == id) item.copy(done = !item.done) else item
            },
        )
    }

    /** 移除准备事项。 */
    fun removePrep(id: String) {
        val current = settle ?: return
        // An unknown id just reassigns an equal list.
        settle = current.copy(prep = current.prep.filter { it.id != id })
    }

    /** 追加一条自定义准备事项（trim、限 80 字、< 20 条）。 */
    fun addPrep(title: String) {
        // Trimmed before the emptiness check, so a whitespace-only title adds nothing.
        val trimmed = title.trimmingWhitespacesAndNewlines()
        val current = settle ?: return
        // The size check makes 20 the upper bound on items.
        if (trimmed.isEmpty() || current.prep.size >= 20) return
        settle = current.copy(
            prep = current.prep + SchedulePreparationItem(newID(), prefixCharacters(trimmed, 80), false),
        )
    }

    // MARK: - 完成态 / 留着的日子

    /** 备忘「做完了」划钩态（存本机偏好）；只标完成，不删记录、不删提醒。 */
    fun isDone(note: ToolNote): Boolean = note.id in doneIDs

    // Only a local mark in preferences; the backend note and its reminder are untouched.
    fun toggleDone(note: ToolNote) {
        if (note.id in doneIDs) {
            doneIDs = doneIDs - note.id
            justDoneNoteID = null
        } else {
            doneIDs = doneIDs + note.id
            justDoneNoteID = note.id
            // Analytics fire only when marking done, not when undoing.
            Analytics.content(AnalyticsEvent.contentComplete, "schedule_note")
        }
        // The whole set is rewritten as a JSON string list after each toggle; the key is shared by
        // all profiles and sessions on the device.
        preferences.setString(doneKey, Json.encodeToString(ListSerializer(String.serializer()), doneIDs.toList()))
    }

    /** 未来 / 今天的备忘（升序）。 */
    val upcomingNotes: List<ToolNote>
        get() {
            // Notes whose start date fails to parse are left out; today's notes count as upcoming.
            val today = today()
            return notes
                .mapNotNull { note -> ScheduleMemoDates.date(note.startDate)?.let { note to it } }
                .filter { (_, date) -> !date.toLocalDate().isBefore(today) }
                .sortedBy { it.second }
                .map { it.first }
        }

    /** 已过去的备忘（距今 ≤14 天，近→远）。 */
    val pastNotes: List<ToolNote>
        get() {
            val today = today()
            return notes
                .mapNotNull { note -> ScheduleMemoDates.date(note.startDate)?.let { note to it } }
                .filter { (_, date) ->
                    val day = date.toLocalDate()
                    // Today itself is excluded; a note exactly 14 days back is kept and one 15
                    // days back is dropped.
                    day.isBefore(today) && ChronoUnit.DAYS.between(day, today) <= 14
                }
                .sortedByDescending { it.second }
                .map { it.first }
        }

    /** 留着的日子里未来 / 今天的那些（升序）。 */
    val upcomingKept: List<ToolAuspiciousFavorite>
        get() {
            // Favorites without a parseable solar date are left out.
            val today = today()
            return favorites
                .mapNotNull { favorite ->
                    val solarDate = favorite.dateResult?.solarDate ?: return@mapNotNull null
                    ScheduleMemoDates.parseDay(solarDate)?.let { favorite to it }
                }
                .filter { (_, date) -> !date.toLocalDate().isBefore(today) }
                .sortedBy { it.second }
                .map { it.first }
        }

    /**
     * 把留着的日子落进「要做的事」。
     *
     * 同一活动且当前批次里有这一天 → 走 [pick]；否则按日期和活动名直记。
     */
    fun settleKept(favorite: ToolAuspiciousFavorite) {
        val solarDate = favorite.dateResult?.solarDate ?: return
        val date = ScheduleMemoDates.parseDay(solarDate) ?: return
        val favoriteEventKey = eventKey(favorite.activityDisplayName)
        val batchDay = book?.days?.firstOrNull { it.date == solarDate }
        // Only the same activity with the day present in this batch keeps the hours and prep of
        // that day.
        if (favoriteEventKey != null && favoriteEventKey == eventKey && batchDay != null) {
            pick(batchDay)
            return
        }
        // The favorite's activity name becomes the title as it stands, not a generated one; an
        // unknown name skips `ask`.
        if (favoriteEventKey != null && favoriteEventKey != eventKey) ask(favoriteEventKey, range, prefer)
        settleDirect(date, title = favorite.activityDisplayName)
    }

    /** 取消留着：删后端记录、撤回轻互动记录并通知首页刷新。 */
    suspend fun unkeep(favorite: ToolAuspiciousFavorite) {
        val s = session
        // Unlike `keep`, this returns without a message when writing is not allowed.
        if (s == null || !canWrite) return
        keepingDate = favorite.dateResult?.solarDate
        try {
            // Local list, light-interaction record and home refresh change only after the backend
            // delete succeeds.
            repository.deleteAuspiciousFavorite(favorite.id, s)
            favorites = favorites.filterNot { it.id == favorite.id }
            Analytics.content(AnalyticsEvent.contentUnfavorite, "schedule_date")
            lightStore.remove(AppLightInteractionKind.ScheduleFavorite, favorite.id)
            HomeTimelineNotification.postInvalidation()
        } catch (e: Exception) {
            rethrowCancellation(e)
            showMessage(e.localizedDescription)
        } finally {
            keepingDate = null
        }
    }

    /** 该候选日是否已「留着」。 */
    fun isKept(day: SchedulePickBook.Day): Boolean =
        favorites.any {
            // A favorite with no activity name counts as kept for every activity on that date.
            it.dateResult?.solarDate == day.date &&
                (it.activityDisplayName == event?.name || it.activityDisplayName == null)
        }

    /** 该候选日是否已落成「要做的事」（同日同活动）。 */
    fun isSettled(day: SchedulePickBook.Day): Boolean =
        notes.any { note ->
            note.startDate?.startsWith(day.date) == true && note.activityDisplayName == event?.name
        }

    /** [isSettled] 为真时对应那条「要做的事」。 */
    fun note(day: SchedulePickBook.Day): ToolNote? =
        notes.firstOrNull { note ->
            note.startDate?.startsWith(day.date) == true && note.activityDisplayName == event?.name
        }

    fun clearMessage() {
        message = null
    }

    suspend fun save() {
        val settled = settle ?: return
        val s = session
        // The cannot-write reason is logged, and the message differs for a preview profile and for
        // a missing or local session.
        if (!canWrite || s == null) {
            Analytics.form(
                "schedule_note_save",
                AnalyticsResult.failure,
                null,
                mapOf("reason" to AnalyticsValue.string("cannot_write")),
            )
            showMessage(
                if (profile.isPreview) {
                    "示例档案只能看，建一份自己的再记"
                } else {
                    "连接本机资料后才能记下这个日子"
                },
            )
            return
        }
        // Stays true until the request finishes either way, through the `finally` below.
        isSaving = true
        try {
            val request = makeRequest(settled, s)
            // Used for both new and edited notes; `makeRequest` reuses `editingNoteID` as the id
            // when editing.
            val saved = repository.createNote(request, s)
            // Drops any entry with the same id before appending, so an edit leaves one copy; the
            // views sort by date anyway.
            notes = notes.filterNot { it.id == saved.id } + saved
            Analytics.form(
                "schedule_note_save",
                AnalyticsResult.success,
                5,
                mapOf("reason" to AnalyticsValue.string(
                    if (ScheduleReminderRule.resolve(saved.reminderRule) == ScheduleReminderRule.none) {
                        "no_reminder"
                    } else {
                        "with_reminder"
                    },
                )),
            )
            Analytics.content(
                if (settled.editingNoteID == null) AnalyticsEvent.contentCreate else AnalyticsEvent.contentEdit,
                "schedule_note",
            )
            HomeTimelineNotification.postInvalidation()
            // The panel is closed before the saved id is published for the confirmation.
            settle = null
            justSavedNoteID = saved.id
            // Scheduling waits `reminderDelayMillis` (1,100 ms by default) in its own coroutine,
            // so `save` returns without waiting for it.
            scope.launch {
                delay(reminderDelayMillis)
                scheduler.requestAndSchedule(saved)
            }
            clearDraft()
            // A background refresh that also resyncs every reminder via `loadRecords`.
            scope.launch { loadRecords() }
        } catch (e: Exception) {
            rethrowCancellation(e)
            Analytics.form(
                "schedule_note_save",
                AnalyticsResult.failure,
                null,
                mapOf("error_type" to AnalyticsValue.string(Analytics.errorKind(e))),
            )
            showMessage(e.localizedDescription)
        } finally {
            isSaving = false
        }
    }

    // Toggles a prep item on an already saved note, not in the panel.
    suspend fun toggleNotePrep(note: ToolNote, itemID: String) {
        val s = session
        val items = note.preparationItems
        // Notes without a prep list, or without the item, are left alone.
        if (s == null || !canWrite || items == null) return
        val index = items.indexOfFirst { it.id == itemID }
        if (index < 0) return
        val updated = items.mapIndexed { i, item ->
            if (i == index) item.copy(done = !item.done) else item
        }
        // The note is resent in full with fields missing on it filled by defaults; a missing start
        // date becomes the current time.
        val request = ToolNoteRequest(
            id = note.id,
            kind = note.kind ?: ScheduleNoteKind.plan.rawValue,
            title = note.title ?: "",
            allDay = note.allDay ?: true,
            startDate = note.startDate ?: ScheduleMemoDates.apiString(clock()),
            endDate = note.endDate,
            useLunar = note.useLunar ?: false,
            repeatRule = note.repeatRule ?: ScheduleRepeatRule.once.rawValue,
            reminderRule = note.reminderRule ?: ScheduleReminderRule.none.rawValue,
            showCountdown = note.showCountdown ?: false,
            showAge = note.showAge ?: false,
            showOnHome = note.showOnHome ?: false,
            yiSnapshot = note.yiSnapshot,
            jiSnapshot = note.jiSnapshot,
            profileId = note.profileId,
            profileName = note.profileName,
            sourceHistoryId = note.sourceHistoryId,
            activityDisplayName = note.activityDisplayName,
            selectionReason = note.selectionReason,
            selectedDateSnapshot = note.selectedDateSnapshot,
            practicalConstraints = note.practicalConstraints,
            preparationItems = updated,
            createdAt = note.createdAt,
        )
        try {
            val saved = repository.createNote(request, s)
            // Nothing changes locally until the backend answers, and only an entry with the
            // returned id is replaced.
            notes = notes.map { if (it.id == saved.id) saved else it }
            HomeTimelineNotification.postInvalidation()
        } catch (e: Exception) {
            rethrowCancellation(e)
            showMessage(e.localizedDescription)
        }
    }

    suspend fun delete(note: ToolNote) {
        val s = session
        if (s == null || !canWrite) return
        // Marks the row in progress until `finally` resets it.
        deletingNoteID = note.id
        try {
            repository.deleteNote(note.id, s)
            notes = notes.filterNot { it.id == note.id }
            Analytics.content(AnalyticsEvent.contentDelete, "schedule_note")
            // 同时撤掉这条备忘已排的提醒
            scheduler.cancel(note.id)
            HomeTimelineNotification.postInvalidation()
            // Hides the save confirmation if it pointed at this note.
            if (justSavedNoteID == note.id) justSavedNoteID = null
        } catch (e: Exception) {
            rethrowCancellation(e)
            showMessage(e.localizedDescription)
        } finally {
            deletingNoteID = null
        }
    }

    /** 「留着」开关：已留则取消，未留则保存。 */
    suspend fun keep(day: SchedulePickBook.Day) {
        // Unlike `unkeep`, this explains why writing is not allowed.
        val s = session
        if (s == null || !canWrite) {
            showMessage(
                if (profile.isPreview) "示例档案只能看，建一份自己的再留" else "连接本机资料后才能留着这个日子",
            )
            return
        }
        // A favorite with the current activity name, or with none, counts as existing here.
        val existing = favorites.firstOrNull {
            it.dateResult?.solarDate == day.date &&
                (it.activityDisplayName == event?.name || it.activityDisplayName == null)
        }
        // Set for the duration of either branch.
        keepingDate = day.date
        try {
            if (existing != null) {
                repository.deleteAuspiciousFavorite(existing.id, s)
                favorites = favorites.filterNot { it.id == existing.id }
                Analytics.content(AnalyticsEvent.contentUnfavorite, "schedule_date")
                lightStore.remove(AppLightInteractionKind.ScheduleFavorite, existing.id)
                HomeTimelineNotification.postInvalidation()
            } else {
                val request = ToolAuspiciousFavoriteRequest(
                    activityDisplayName = event?.name ?: "挑日子",
                    activityIcon = activityMark(event?.group),
                    profileName = profile.name,
                    dateResult = snapshot(day),
                )
                val saved = repository.saveAuspiciousFavorite(request, s)
                // Appended as returned; `keep` does not reload the list afterwards.
                favorites = favorites + saved
                Analytics.content(AnalyticsEvent.contentFavorite, "schedule_date")
                stampKept(saved)
                HomeTimelineNotification.postInvalidation()
            }
        } catch (e: Exception) {
            rethrowCancellation(e)
            showMessage(e.localizedDescription)
        } finally {
            keepingDate = null
        }
    }

    /** 「留着这个日子」成功后记一条轻互动记录（仅可写时）。 */
    private fun stampKept(saved: ToolAuspiciousFavorite) {
        // Checked again because the light-interaction record is written only for writable
        // sessions.
        if (!canWrite) return
        // Falls back from the saved name to the current event's name, then to "一件事".
        val activityName = saved.activityDisplayName ?: event?.name ?: "一件事"
        lightStore.record(
            AppLightInteractionKind.ScheduleFavorite,
            profile.id,
            saved.id,
            "为「$activityName」留了一个备选日",
            saved.dateResult?.displayDate.orEmpty(),
            saved.dateResult?.solarDate,
        )
    }

    private fun makeRequest(settle: Settle, session: UserSession): ToolNoteRequest {
        // All day is stored as 09:00, a slot as its start on the hour (startHour 15 gives 15:00),
        // and a picked time as is.
        val effectiveDate = when {
            settle.allDay -> settingTime(settle.day, hour = 9, minute = 0)
            settle.hour != null -> settingTime(settle.day, hour = settle.hour.startHour, minute = 0)
            else -> settle.day
        }
        // A blank title falls back to the generated one for the memo's day.
        val rawTitle = settle.title.trimmingWhitespacesAndNewlines().ifEmpty { null } ?: defaultTitle(settle.day)
        val pick = settle.pickDay
        // Fields the panel does not edit (kind, end date, lunar, repeat, age, home) are carried
        // over from the note being edited, or get defaults for a new note.
        val editing = settle.editingNoteID?.let { id -> notes.firstOrNull { it.id == id } }
        return ToolNoteRequest(
            id = settle.editingNoteID ?: newID(),
            kind = editing?.kind ?: ScheduleNoteKind.plan.rawValue,
            title = rawTitle,
            allDay = settle.allDay,
            startDate = ScheduleMemoDates.apiString(effectiveDate),
            endDate = editing?.endDate,
            useLunar = editing?.useLunar ?: false,
            repeatRule = editing?.repeatRule ?: ScheduleRepeatRule.once.rawValue,
            reminderRule = settle.reminder.rawValue,
            showCountdown = true,
            showAge = editing?.showAge ?: false,
            showOnHome = editing?.showOnHome ?: false,
            yiSnapshot = pick?.yiText,
            jiSnapshot = pick?.jiText,
            profileId = profile.id,
            profileName = profile.name,
            sourceHistoryId = null,
            activityDisplayName = event?.name,
            selectionReason = pick?.plain,
            selectedDateSnapshot = pick?.let(::snapshot),
            practicalConstraints = pick?.let {
                // Constraints are sent only for memos tied to a candidate day, taking the batch's
                // from/to and the current preference.
                SchedulePracticalConstraints(book?.from, book?.to, prefer.rawValue, null, null)
            },
            preparationItems = settle.prep,
            createdAt = editing?.createdAt,
        )
    }

    // Copies the day's fields into the favorite/snapshot shape with nulls where the day has none;
    // the level is best only when `isBest` is set.
    private fun snapshot(day: SchedulePickBook.Day) = ToolAuspiciousDate(
        day.date,
        day.lunarText,
        day.weekday,
        day.chongSha,
        day.yiText,
        day.jiText,
        null,
        null,
        day.zhiShen,
        null,
        null,
        null,
        null,
        if (day.isBest) ToolAuspiciousLevel.best else ToolAuspiciousLevel.good,
    )

    // The activity name, or "安排" without one, joined to the month-day part of the date.
    private fun defaultTitle(date: LocalDateTime): String {
        val name = event?.name ?: "安排"
        return "$name · ${date.format(ScheduleMemoDates.monthDayFormatter)}"
    }

    internal fun showMessage(value: String) {
        message = value
    }

    // MARK: - 草稿（存本机偏好，只记活动名）

    private fun draftKey(): String = draftKey(session, profile.id)

    // Without a known event nothing is written, so an earlier draft stays.
    private fun persistDraft() {
        val event = event ?: return
        // The draft is a one-entry JSON map under "activity", the same shape `pendingDraft` reads.
        preferences.setString(draftKey(), draftJson.encodeToString(draftSerializer, mapOf("activity" to event.name)))
    }

    private fun clearDraft() {
        // Uses the session held now, so a draft written under another session is not removed.
        preferences.remove(draftKey())
    }

    private fun loadDoneIDs(): Set<String> {
        // A missing or unreadable stored value gives an empty set instead of failing construction.
        val raw = preferences.string(doneKey) ?: return emptySet()
        return runCatching {
            Json.decodeFromString(ListSerializer(String.serializer()), raw).toSet()
        }.getOrDefault(emptySet())
    }

    /** 执行挂起块；取消照常抛出，其他异常返回 null。 */
    internal suspend fun <T> runCatchingNonCancel(block: suspend () -> T): T? =
        try {
            block()
        } catch (e: Exception) {
            // Cancellation goes through `rethrowCancellation` first; any other exception becomes
            // null.
            rethrowCancellation(e)
            null
        }

    companion object {
        /**
         * Not scoped by session or profile, unlike the draft key.
         */
        private const val doneKey = "youlu.schedule-memo.done.v1"

        /** 上次聚焦的活动 key。 */
        private const val lastEventKey = "youlu.schedule-memo.last-event"

        /**
         * The default `Json` instance; drafts need no custom settings.
         */
        private val draftJson = Json
        private val draftSerializer: KSerializer<Map<String, String>> =
            MapSerializer(String.serializer(), String.serializer())

        /** 常用六件事的 key 表。 */
        val commonEventKeys: List<String> = listOf("travel", "gather", "buy", "clean", "haircut", "doctor")

        /** 页内兜底活动清单。 */
        val fallbackEvents: List<SchedulePickBook.Event> = listOf(
            listOf("move", "搬家", "家", "搬家"),
            listOf("bed", "安床", "家", "换床安床"),
            listOf("renovate", "装修开工", "家", "开工装修"),
            listOf("clean", "大扫除", "家", "收拾屋子"),
            listOf("wedding", "办婚礼", "喜", "办婚礼"),
            listOf("engage", "订婚", "喜", "订婚"),
            listOf("gather", "请客聚会", "喜", "请客"),
            listOf("open", "开业", "事", "开业"),
            listOf("sign", "签约", "事", "签约"),
            listOf("buy", "置办大件", "事", "置办大件"),
            listOf("travel", "出远门", "行", "出远门"),
            listOf("car", "提车", "行", "提车"),
            listOf("doctor", "体检", "身", "去体检"),
            listOf("haircut", "剪头发", "身", "换个发型"),
            listOf("pray", "祈福还愿", "心", "去祈福"),
        ).map { (key, name, group, lowerName) ->
            SchedulePickBook.Event(key, name, group, lowerName, emptyList(), emptyList(), null, null)
        }

        /** 把时刻规整到同一天的指定 时/分，秒归零。 */
        internal fun settingTime(date: LocalDateTime, hour: Int, minute: Int): LocalDateTime =
            date.withHour(hour).withMinute(minute).withSecond(0)

        /** 按可见字符切前缀；[BreakIterator] 计字素，不切半个字符。 */
        internal fun prefixCharacters(value: String, count: Int): String {
            // A string no longer in UTF-16 units than the limit cannot hold more graphemes than
            // the limit, so it is returned unchanged.
            if (value.length <= count) return value
            val iterator = BreakIterator.getCharacterInstance()
            iterator.setText(value)
            var breakSpot = 0
            // Each `next()` moves one grapheme; reaching DONE before `count` steps means the text
            // has fewer graphemes than the limit and is kept whole.
            repeat(count) {
                breakSpot = iterator.next()
                if (breakSpot == BreakIterator.DONE) return value
            }
            // The cut lands on a grapheme boundary, so a surrogate pair or combined sequence is
            // never split.
            return value.substring(0, breakSpot)
        }

        /** 活动分组对应的标记字；未归类为「期」。 */
        fun activityMark(group: String?): String = when (group) {
            "喜" -> "囍"
            "家" -> "宅"
            "事" -> "业"
            "行" -> "行"
            "身" -> "身"
            "心" -> "福"
            else -> "期"
        }

        /** 草稿键：按登录身份与档案 id 隔离。 */
        private fun draftKey(session: UserSession?, profileID: String): String {
            // The owner is "identityType|identityId", or "anonymous" without a session, so drafts
            // stay apart per account and profile.
            val owner = session?.let { "${it.identityType}|${it.identityId}" } ?: "anonymous"
            return "youlu.schedule-memo.draft.v3.$owner.$profileID"
        }

        /**
         * `exists` is true whenever a draft string is stored, even if its activity cannot be read.
         */
        data class PendingDraft(val exists: Boolean, val activity: String?)

        data class Query(
            val event: String,
            val range: SchedulePickRange,
            val prefer: SchedulePickPrefer,
        )

        fun pendingDraft(
            session: UserSession?,
            profileID: String,
            preferences: AppPreferences = AppPreferences.shared,
        ): PendingDraft {
            /**
             * Reads the key `persistDraft` writes; no stored value means no draft.
             */
            val raw = preferences.string(draftKey(session, profileID)) ?: return PendingDraft(false, null)
            /**
             * Bad JSON or a blank name gives a null activity while the draft still exists.
             */
            val activity = runCatching {
                draftJson.decodeFromString(draftSerializer, raw)["activity"]
            }.getOrNull()?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() }
            return PendingDraft(true, activity)
        }

        /** 默认查询：第一件常用事，看一个月。 */
        val defaultQuery: Query
            get() = Query(commonEventKeys.first(), SchedulePickRange.month, SchedulePickPrefer.any)

        /** 活动展示名 → 活动 key：名称里含任一别名即命中，都不含返回 null。 */
        fun eventKey(forActivity: String?): String? {
            // Blank or null input maps to no key.
            val name = forActivity?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() } ?: return null
            val aliases = listOf(
                listOf("搬家", "入宅", "移徙", "乔迁") to "move",
                listOf("安床", "换床") to "bed",
                listOf("装修", "动土", "开工装修") to "renovate",
                listOf("大扫除", "扫除", "收拾") to "clean",
                listOf("结婚", "婚礼", "领证", "嫁娶") to "wedding",
                listOf("订婚", "订盟", "纳采") to "engage",
                listOf("聚会", "聚餐", "家宴", "满月酒", "请客", "会亲友") to "gather",
                listOf("开业", "开市", "开张") to "open",
                listOf("签约", "签合同", "立券", "交易") to "sign",
                listOf("置办", "买车", "买房", "求财", "纳财") to "buy",
                listOf("出行", "出游", "出远门", "旅行", "旅游", "回乡") to "travel",
                listOf("提车") to "car",
                listOf("看病", "体检", "求医", "治病", "看医生") to "doctor",
                listOf("理发", "剪头发", "发型") to "haircut",
                listOf("祈福", "还愿", "祭祖", "扫墓", "祭祀") to "pray",
            )
            // Groups are tried in list order and the first containing match wins, e.g. "买车提车"
            // contains "买车" and maps to "buy" before "car" is reached.
            return aliases.firstOrNull { (words, _) -> words.any { name.contains(it) } }?.second
        }
    }
}

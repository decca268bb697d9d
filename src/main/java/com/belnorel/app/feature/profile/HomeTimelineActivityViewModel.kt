/*
 * Builds a per-user activity timeline from nine tool data sources and exposes it, with a profile
 * hub summary and loading flags, as Compose state. `loadIfNeeded` decides, per session identity,
 * whether to keep cached results, clear everything, or fetch all sources in parallel on the
 * supplied scope. A finished fetch is merged into a source snapshot, and any source that returned
 * null keeps its data from the snapshot before. `makeActivities` turns that snapshot into one list
 * of display entries, newest first. `invalidate` and `reload` act on state left by earlier
 * `loadIfNeeded` calls, and `reload` reuses the last session passed in.
 */
package com.belnorel.app.feature.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamFavorite
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamHistory
import com.belnorel.app.feature.tools.homearrangement.YangzhaiHouseResponse
import com.belnorel.app.feature.tools.naming.ToolNamingFavorite
import com.belnorel.app.feature.tools.naming.ToolNamingHistory
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import com.belnorel.app.feature.tools.schedulememo.ToolNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The repository defaults to `HomeTimelineRepository.Empty`, and `now` is an injectable clock. The
 * cache age check and the `loadedAt` stamp both read it, so tests can control time.
 */
class HomeTimelineActivityViewModel(
    private val scope: CoroutineScope,
    private val repository: HomeTimelineRepository = HomeTimelineRepository.Empty,
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // Observable outputs are written only inside this class. The Compose `mutableStateOf`
    // delegates let the UI recompose when they change.
    var activities by mutableStateOf<List<HomeTimelineActivity>>(emptyList())
        private set
    var profileHubSummary by mutableStateOf(HomeProfileHubSummary())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var hasUnavailableSources by mutableStateOf(false)
        private set

    // Holds the last merged raw data. A later load falls back to it, one source at a time, when
    // that source returns null.
    private var sourceSnapshot = HomeTimelineSourceSnapshot()
    private var currentSession: UserSession? = null
    // `loadedIdentityKey` names the identity whose data is on screen. `loadingIdentityKey` names
    // the identity with a fetch in flight, and is null when none is.
    private var loadedIdentityKey: String? = null
    private var loadingIdentityKey: String? = null
    private var loadJob: Job? = null
    // Time of the last load in which every source answered. Null makes the next `loadIfNeeded`
    // fetch again.
    private var loadedAt: Long? = null
    // 3 × 60 × 1000 = 180,000 ms, so cached results count as fresh for three minutes.
    private val cacheLifetimeMs = 3L * 60L * 1000L

    // The session is stored first, even when it is null, so that `reload` later acts on whatever
    // was passed last.
    fun loadIfNeeded(session: UserSession?, force: Boolean = false) {
        currentSession = session
        // With no session or a local preview session, any running fetch is cancelled and every
        // output and cache field returns to its empty default. Nothing is fetched.
        if (session == null || session.isLocalPreview) {
            loadJob?.cancel()
            loadJob = null
            loadingIdentityKey = null
            activities = emptyList()
            isLoading = false
            hasUnavailableSources = false
            profileHubSummary = HomeProfileHubSummary()
            loadedIdentityKey = null
            loadedAt = null
            sourceSnapshot = HomeTimelineSourceSnapshot()
            return
        }
        // Identity type and id joined by "|" form the key that separates one user's cache and
        // in-flight fetch from another's.
        val identityKey = "${session.identityType}|${session.identityId}"
        // A repeated call for the identity already being fetched is ignored while its job exists,
        // unless `force` is set. This stops recompositions from restarting the same fetch.
        if (!force &&
            loadingIdentityKey == identityKey &&
            loadJob != null
        ) return
        // Age must be below the lifetime, but an empty activity list uses a limit of 0. An empty
        // list therefore never counts as fresh. Example: data loaded 60,000 ms ago with five
        // entries passes, because 60,000 < 180,000. The same age with no entries fails, because
        // 60,000 < 0 is false.
        val cacheValid = loadedIdentityKey == identityKey &&
            loadedAt != null &&
            now() - (loadedAt ?: 0L) < if (activities.isEmpty()) 0L else cacheLifetimeMs
        if (force || !cacheValid) {
            // Cancelling the old job keeps a stale fetch from writing results after the new one
            // starts.
            loadJob?.cancel()
            loadingIdentityKey = identityKey
            // On a switch to another identity, the previous user's entries and snapshot are
            // dropped before fetching. This runs before `previous` is captured, so null-source
            // fallbacks never carry another user's data.
            if (loadedIdentityKey != null && loadedIdentityKey != identityKey) {
                activities = emptyList()
                profileHubSummary = HomeProfileHubSummary()
                loadedAt = null
                sourceSnapshot = HomeTimelineSourceSnapshot()
            }
            isLoading = true
            hasUnavailableSources = false
            // Fixed values are captured for the coroutine, so it uses the snapshot, session and
            // repository as they were when this load began.
            val previous = sourceSnapshot
            val loadSession = session
            val datasource = repository
            loadJob = scope.launch {
                // All nine fetches run concurrently. `listOf` awaits them in a fixed order, and
                // that order sets the indices read below. Inside `coroutineScope`, a fetch that
                // throws cancels its siblings and rethrows out of the scope.
                val results = coroutineScope {
                    val namingHistory = async { datasource.fetchNamingHistory(loadSession) }
                    val namingFavorites = async { datasource.fetchNamingFavorites(loadSession) }
                    val dreamHistory = async { datasource.fetchDreamHistory(loadSession) }
                    val dreamFavorites = async { datasource.fetchDreamFavorites(loadSession) }
                    val dateHistory = async { datasource.fetchAuspiciousHistory(loadSession) }
                    val dateFavorites = async { datasource.fetchAuspiciousFavorites(loadSession) }
                    val notes = async { datasource.fetchNotes(loadSession) }
                    val relationship = async { datasource.fetchRelationshipHistory(loadSession) }
                    val houses = async { datasource.fetchHouses(loadSession) }
                    listOf(
                        namingHistory.await(),
                        namingFavorites.await(),
                        dreamHistory.await(),
                        dreamFavorites.await(),
                        dateHistory.await(),
                        dateFavorites.await(),
                        notes.await(),
                        relationship.await(),
                        houses.await()
                    )
                }
                // A load cancelled by a newer call or by `invalidate` exits here, without writing
                // state, if cancellation arrives after the last await returns.
                if (!isActive) return@launch
                // A source that came back as null keeps the data of the previous snapshot.
                @Suppress("UNCHECKED_CAST")
                val snapshot = HomeTimelineSourceSnapshot(
                    namingHistory = results[0] as List<ToolNamingHistory>? ?: previous.namingHistory,
                    namingFavorites = results[1] as List<ToolNamingFavorite>? ?: previous.namingFavorites,
                    dreamHistory = results[2] as List<ToolDreamHistory>? ?: previous.dreamHistory,
                    dreamFavorites = results[3] as List<ToolDreamFavorite>? ?: previous.dreamFavorites,
                    dateHistory = results[4] as List<ToolAuspiciousHistory>? ?: previous.dateHistory,
                    dateFavorites = results[5] as List<ToolAuspiciousFavorite>? ?: previous.dateFavorites,
                    notes = results[6] as List<ToolNote>? ?: previous.notes,
                    relationshipHistory = results[7] as List<RelationshipMatchRecord>? ?: previous.relationshipHistory,
                    houses = results[8] as List<YangzhaiHouseResponse>? ?: previous.houses
                )
                // Entries and summary are rebuilt from the merged snapshot, so sources that fell
                // back still appear.
                val nextActivities = makeActivities(snapshot)
                // A null result marks the source unavailable even though older data stands in for
                // it.
                val unavailable = results.any { it == null }
                activities = nextActivities
                profileHubSummary = HomeProfileHubSummary(snapshot)
                isLoading = false
                hasUnavailableSources = unavailable
                sourceSnapshot = snapshot
                loadedIdentityKey = identityKey
                loadingIdentityKey = null
                // Clearing the job and the loading key lets a later non-forced call for the same
                // identity pass the duplicate guard.
                loadJob = null
                // A partial load leaves `loadedAt` null, so the next `loadIfNeeded` retries at
                // once instead of waiting three minutes.
                loadedAt = if (!unavailable) now() else null
            }
        }
    }

    // Cancels any fetch and marks the cache stale, but keeps the entries shown. The next
    // `loadIfNeeded` then fetches, because `loadedAt` is null.
    fun invalidate() {
        loadedAt = null
        loadJob?.cancel()
        loadJob = null
        loadingIdentityKey = null
        isLoading = false
    }

    // Forces a fetch for the last session given. If that session was null or a local preview, this
    // clears state instead.
    fun reload() = loadIfNeeded(currentSession, true)

    companion object {
        // Each source contributes at most its first N items in list order, 35 in all. Because
        // `take` runs before date parsing, an item with an unparsable date is dropped rather than
        // replaced. Ids carry a per-source prefix so entries from different sources do not
        // collide.
        fun makeActivities(snapshot: HomeTimelineSourceSnapshot): List<HomeTimelineActivity> = buildList {
            snapshot.namingHistory.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    val surname = HomeTimelineText.clean(item.surname) ?: "这次"
                    // A null result list counts as zero, which selects the fallback detail text.
                    val count = item.results?.size ?: 0
                    add(
                        HomeTimelineActivity(
                            id = "naming-history-${item.id}",
                            source = HomeTimelineActivitySource.Naming,
                            occurredAt = time,
                            title = "为${surname}姓找过名字方向",
                            detail = if (count > 0) "整理出了 $count 个可继续比较的名字。" else "这次寻找已经留在名字资料库。",
                            status = "已整理",
                            actionTitle = "打开名字灵感",
                            symbol = "character.book.closed",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.NamingInspiration)
                        )
                    )
                }
            }
            // A favorite whose name is null or empty after `HomeTimelineText.clean` produces no
            // entry.
            snapshot.namingFavorites.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    HomeTimelineText.clean(item.result?.name)?.let { name ->
                        add(
                            HomeTimelineActivity(
                                id = "naming-favorite-${item.id}",
                                source = HomeTimelineActivitySource.Naming,
                                occurredAt = time,
                                title = "收藏了名字「$name」",
                                detail = "喜欢的名字已经单独留好，之后还可以继续比较。",
                                status = "已收藏",
                                actionTitle = "查看收藏",
                                symbol = "bookmark.fill",
                                destination = HomeTimelineDestination.Tool(HomeToolRoute.NamingInspiration),
                                deepLink = HomeTimelineDeepLink.NameBook
                            )
                        )
                    }
                }
            }
            snapshot.dreamHistory.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    add(
                        HomeTimelineActivity(
                            id = "dream-history-${item.id}",
                            source = HomeTimelineActivitySource.Dream,
                            occurredAt = time,
                            title = "记下了一段梦境",
                            detail = "完整与否并不重要，它已经有了可以回来的地方。",
                            status = "已记录",
                            actionTitle = "回到梦境记录",
                            symbol = "moon.stars.fill",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.DreamJournal),
                            deepLink = HomeTimelineDeepLink.DreamRecord(item.id)
                        )
                    )
                }
            }
            // Only three dream favorites are taken, against four for most other sources.
            snapshot.dreamFavorites.take(3).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    add(
                        HomeTimelineActivity(
                            id = "dream-favorite-${item.id}",
                            source = HomeTimelineActivitySource.Dream,
                            occurredAt = time,
                            title = "收藏了一段梦境资料",
                            detail = "这条理解被留了下来，需要时可以再读。",
                            status = "已收藏",
                            actionTitle = "查看梦境收藏",
                            symbol = "bookmark.fill",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.DreamJournal)
                        )
                    )
                }
            }
            // A missing activity name falls back to fixed text. The profile suffix is added only
            // when a cleaned profile name exists, and is empty otherwise.
            snapshot.dateHistory.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    val activity = HomeTimelineText.clean(item.activityDisplayName) ?: "一件事"
                    val profile = HomeTimelineText.clean(item.profileName)?.let { " · ${it}档案" }.orEmpty()
                    add(
                        HomeTimelineActivity(
                            id = "date-history-${item.id}",
                            source = HomeTimelineActivitySource.Schedule,
                            occurredAt = time,
                            title = "为「$activity」找过日期",
                            detail = "查询已经留在择期资料库$profile。",
                            status = "已查询",
                            actionTitle = "打开择期备忘",
                            symbol = "calendar.badge.clock",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.ScheduleMemo)
                        )
                    )
                }
            }
            snapshot.dateFavorites.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    val activity = HomeTimelineText.clean(item.activityDisplayName) ?: "一件事"
                    // The display date is used as is, without cleaning, and a null date result
                    // falls back to fixed text.
                    val date = item.dateResult?.displayDate ?: "一个日期"
                    val profile = HomeTimelineText.clean(item.profileName)?.let { " · ${it}档案" }.orEmpty()
                    add(
                        HomeTimelineActivity(
                            id = "date-favorite-${item.id}",
                            source = HomeTimelineActivitySource.Schedule,
                            occurredAt = time,
                            title = "为「$activity」留了 $date",
                            detail = "备选日期已经收好$profile。",
                            status = "已留好",
                            actionTitle = "查看备选",
                            symbol = "calendar.badge.checkmark",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.ScheduleMemo),
                            deepLink = HomeTimelineDeepLink.ScheduleFavorite(item.id)
                        )
                    )
                }
            }
            // Notes allow up to five entries, the largest per-source limit here.
            snapshot.notes.take(5).forEach { note ->
                HomeTimelineDateCoding.parse(note.createdAt)?.let { time ->
                    val title = HomeTimelineText.clean(note.title) ?: "一项安排"
                    // Only the kinds "birthday" and "countdown" get the key-day title, detail,
                    // status and symbol. Any other kind, including null, is treated as a plain
                    // arrangement.
                    val isKeyDay = note.kind == "birthday" || note.kind == "countdown"
                    add(
                        HomeTimelineActivity(
                            id = "note-${note.id}",
                            source = HomeTimelineActivitySource.Note,
                            occurredAt = time,
                            title = if (isKeyDay) "记下了一个重要日子" else "留下一项安排「$title」",
                            detail = if (isKeyDay) "「$title」会在靠近时被温和地提醒。" else "这件事已经收进择期备忘，之后可以继续整理。",
                            status = if (isKeyDay) "值得记得" else "已记下",
                            actionTitle = "查看安排",
                            symbol = if (isKeyDay) "person.2.fill" else "calendar.badge.checkmark",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.ScheduleMemo),
                            deepLink = HomeTimelineDeepLink.ScheduleNote(note.id)
                        )
                    )
                }
            }
            // Each of the two names and the headline falls back to its own fixed text when
            // cleaning yields nothing.
            snapshot.relationshipHistory.take(4).forEach { item ->
                HomeTimelineDateCoding.parse(item.createdAt)?.let { time ->
                    val first = HomeTimelineText.clean(item.primaryName) ?: "甲方"
                    val second = HomeTimelineText.clean(item.secondaryName) ?: "乙方"
                    val headline = HomeTimelineText.clean(item.basisHeadline) ?: "这份关系资料已经留在合盘历史中。"
                    add(
                        HomeTimelineActivity(
                            id = "relationship-${item.id}",
                            source = HomeTimelineActivitySource.Relationship,
                            occurredAt = time,
                            title = "整理了 $first 与 $second 的关系合参",
                            detail = headline,
                            status = "已整理",
                            actionTitle = "查看关系合盘",
                            symbol = "arrow.left.and.right",
                            destination = HomeTimelineDestination.Tool(HomeToolRoute.RelationshipMatch)
                        )
                    )
                }
            }
            // Houses are the only source that can date an entry by its update time.
            snapshot.houses.take(3).forEach { item ->
                val updated = HomeTimelineDateCoding.parse(item.updatedAt)
                val created = HomeTimelineDateCoding.parse(item.createdAt)
                // The update time is preferred and creation time is the fallback. A house with
                // neither parsable is skipped.
                val occurredAt = updated ?: created ?: return@forEach
                // The gap divided by 1000 must exceed 60 for the entry to count as an update.
                // Example: created at 0 and updated at 90,000 gives 90 > 60, so the entry is an
                // update. A gap of 30,000 gives 30, so it is shown as created. If either date
                // fails to parse, the entry is shown as created.
                val wasUpdated = updated != null && created != null && (updated - created).toDouble() / 1000.0 > 60.0
                // Blank province or city names are left out. With both blank the string is empty,
                // and the fixed detail text is used instead of location and completion.
                val location = listOf(item.provinceName, item.cityName)
                    .filter { it.trim().isNotEmpty() }
                    .joinToString(" · ")
                // The id ends in "updated" or "created", so the two forms of one house get
                // different ids.
                add(
                    HomeTimelineActivity(
                        id = "house-${item.id}-${if (wasUpdated) "updated" else "created"}",
                        source = HomeTimelineActivitySource.House,
                        occurredAt = occurredAt,
                        title = "${if (wasUpdated) "整理了" else "建立了"}住宅「${item.name}」",
                        detail = if (location.isEmpty()) "住宅资料会继续在这里积累。" else "$location · 已整理 ${item.completionPercent}%",
                        status = if (wasUpdated) "已更新" else "已建立",
                        actionTitle = "查看住宅环境",
                        symbol = "house.lodge",
                        destination = HomeTimelineDestination.Tool(HomeToolRoute.HomeArrangement)
                    )
                )
            }
        }.sortedByDescending { it.occurredAt }
    }
}

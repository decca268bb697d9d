/*
 * Holds the Compose-observable state for a home-archive tool and drives it through a repository.
 * It loads the user's houses and selects one, then loads that house's layout reference and current
 * confirmed plan, with its images, side by side. Writes such as editing, setting the primary
 * house, deleting, uploading a plan or creating a house from a plan run as coroutines on the
 * injected scope, and then refetch the house list through applyRemoteHouses. Plan recognition is
 * polled until a draft needs review, the task fails or 120 rounds pass; a review draft is
 * confirmed automatically, and the manual review sheet opens if that throws. Each async flow
 * stores a random request ID or token in a field and drops its result once that field has moved on
 * or the session identity has changed. A process-wide snapshot store seeds the state at
 * construction and is rewritten after house lists and resolutions finish.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch


/**
 * Built with the section to show first. The default scope runs on the main dispatcher with a
 * SupervisorJob, so one failing child coroutine does not cancel its siblings, and coroutines
 * resume on the main thread before touching state. dispose cancels that scope.
 */
class HomeArrangementViewModel(
    initialSection: HomeArrangementSection,
    internal val network: HomeArrangementRepository = HomeArrangementRepository(),
    private val measurementStore: HomeCompassMeasurementReader = HomeCompassMeasurementReader(),
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    /**
     * Last session passed to updateSession. It is null until the host supplies one, and most
     * network actions return early while it is null or a local preview.
     */
    private var session: UserSession? = null
    /**
     * Set as soon as load gets past its first guard, even when no session exists. A later
     * non-forced load is then a no-op until updateSession resets the flag or load(force = true) is
     * called.
     */
    private var hasLoaded = false
    /**
     * Id of the house created by createHouseFromPlan. While that house is still selected, a
     * repeated intake uploads a new plan to it instead of creating another house.
     */
    private var intakeHouseId: String? = null
    /**
     * Token from the latest beginResolving call. endResolving clears isResolvingHouse only for the
     * matching token, so an older resolution that finishes late cannot hide the spinner of a newer
     * one.
     */
    private var resolveToken: String? = null
    /**
     * Each of these four IDs guards one async flow: the house list, the reference, the plan upload
     * and recognition, and the current plan. A flow stores a fresh UUID here and applies its
     * result only if the field still holds that UUID when it returns, so setting the field to null
     * silently discards that flow's outcome.
     */
    private var loadRequestID: String? = null
    private var referenceRequestID: String? = null
    private var planWorkflowRequestID: String? = null
    private var currentPlanRequestID: String? = null
    /**
     * Houses whose preview is being prewarmed, so scheduleArchivePreviewPrewarm does not launch a
     * second fetch for the same house. prewarmArchivePreview removes each entry in its finally
     * block, whatever the outcome.
     */
    private val previewLoadingHouseIds = mutableSetOf<String>()
    // Session context of the snapshot restored at construction, if any.
    private var hydratedContext: String? = null
    /**
     * Kept in the order produced by sorted(): primary house first, then by updatedAt descending.
     * Local preset examples appear here only in local-preview mode or from a snapshot.
     */
    var houses by mutableStateOf<List<YangzhaiHouseResponse>>(emptyList())
        private set
    var reference by mutableStateOf<YangzhaiReferenceResponse?>(null)
        private set
    var currentPlan by mutableStateOf<HomePlanVersion?>(null)
        private set
    var planDraft by mutableStateOf<HomePlanDraft?>(null)
        private set
    var recognitionTask by mutableStateOf<HomePlanRecognitionTask?>(null)
        private set
    /**
     * Source image of the current plan, or of the draft under review. planBodyImageData below is a
     * second image loaded from the same upload id.
     */
    var planImageData by mutableStateOf<ByteArray?>(null)
        private set
    var planBodyImageData by mutableStateOf<ByteArray?>(null)
        private set
    var intakeImageData by mutableStateOf<ByteArray?>(null)
        private set
    /**
     * Per-house cache of plan plus images, keyed by house id. Selecting a house shows its entry
     * immediately, and the map is copied into the snapshot.
     */
    var archivePreviews by mutableStateOf<Map<String, HomeArchivePreview>>(emptyMap())
        private set
    /**
     * Per-house cache of loaded references. Entries are removed whenever the house's data or plan
     * changes, so a reference for outdated data is not shown again.
     */
    var archiveReferences by mutableStateOf<Map<String, YangzhaiReferenceResponse>>(emptyMap())
        private set
    var compassMeasurements by mutableStateOf<List<HomeCompassMeasurement>>(emptyList())
        private set
    /**
     * The UI may write this directly, but selectHouse is the path that also swaps the reference,
     * plan and images to match the new house.
     */
    var selectedHouseId by mutableStateOf<String?>(null)
    var selectedSection by mutableStateOf(initialSection)
    var selectedReferenceProfileId by mutableStateOf<String?>(null)
    var isLoading by mutableStateOf(false)
    var isLoadingReference by mutableStateOf(false)
    var isResolvingHouse by mutableStateOf(false)
        private set
    var isSaving by mutableStateOf(false)
    var isDeleting by mutableStateOf(false)
    var isUploadingPlan by mutableStateOf(false)
    var isPollingRecognition by mutableStateOf(false)
    var isSavingPlan by mutableStateOf(false)
    var isPlanReviewPresented by mutableStateOf(false)
    var isPlanIntakePresented by mutableStateOf(false)
    var message by mutableStateOf<String?>(null)
    var loadErrorMessage by mutableStateOf<String?>(null)
        private set
    var isEditorPresented by mutableStateOf(false)
    var editorMode by mutableStateOf<HomeArrangementEditorMode?>(null)
        private set
    var draft by mutableStateOf(HomeArrangementDraft())
    var intakeDraft by mutableStateOf(HomePlanIntakeDraft())
    /**
     * Step of the editor journey. advanceDraft and retreatDraft move it by rawValue and stop at
     * either end.
     */
    var draftStep by mutableStateOf(HomeArrangementJourneyStep.archive)

    /**
     * Restores the last snapshot before any session is known. The reference and plan come only
     * from the cached maps for the selected house, so an uncached house starts with both null.
     */
    init {
        HomeArrangementSnapshotStore.last?.let { snapshot ->
            hydratedContext = snapshot.context
            houses = snapshot.houses
            archivePreviews = snapshot.previews
            archiveReferences = snapshot.references
            selectedHouseId = snapshot.selectedHouseId
            reference = snapshot.selectedHouseId?.let { snapshot.references[it] }
            snapshot.selectedHouseId
                ?.let { snapshot.previews[it] }
                ?.let {
                    currentPlan = it.plan
                    planImageData = it.imageData
                    planBodyImageData = it.bodyImageData
                }
        }
    }

    /**
     * Cancels every coroutine started on the scope, including polling and prewarm jobs. Coroutines
     * launched on the cancelled scope afterward do not run.
     */
    fun dispose() {
        scope.cancel()
    }

    /**
     * Compares identities through sessionContext rather than session objects, so a refreshed
     * session object for the same identity keeps all state. For example, an old session of null
     * and a new one mapping to "user|42", with a snapshot context of "user|42", keeps the hydrated
     * state and only clears the marker.
     */
    fun updateSession(newSession: UserSession?) {
        val oldContext = sessionContext(session)
        val newContext = sessionContext(newSession)
        session = newSession
        if (oldContext == newContext) return

        // The restored snapshot already belongs to the newly resolved session.
        if (
            oldContext == null &&
            hydratedContext != null &&
            hydratedContext == newContext
        ) {
            hydratedContext = null
            return
        }

        hydratedContext = null
        // The global snapshot is cleared as well; otherwise the next model built would hydrate the
        // previous identity's houses.
        HomeArrangementSnapshotStore.last = null
        // Makes the next load fetch again for the new identity.
        hasLoaded = false

        // The session owner changed: drop cached state and invalidate
        // in-flight requests so their results are ignored.
        loadRequestID = null
        referenceRequestID = null
        planWorkflowRequestID = null
        currentPlanRequestID = null
        previewLoadingHouseIds.clear()
        houses = emptyList()
        archivePreviews = emptyMap()
        archiveReferences = emptyMap()
        selectedHouseId = null
        selectedReferenceProfileId = null
        reference = null
        currentPlan = null
        planDraft = null
        recognitionTask = null
        planImageData = null
        planBodyImageData = null
        intakeHouseId = null
        isLoading = false
        isLoadingReference = false
        isUploadingPlan = false
        isPollingRecognition = false
        loadErrorMessage = null
    }

    /**
     * Falls back to the first house when selectedHouseId is null or not in the list, so actions
     * can work on a house before any explicit selection.
     */
    val selectedHouse: YangzhaiHouseResponse?
        get() = houses.firstOrNull { it.id == selectedHouseId } ?: houses.firstOrNull()

    val realHouses: List<YangzhaiHouseResponse>
        get() = houses.filterNot { it.isLocalExample }

    val hasStartedLoading: Boolean
        get() = hasLoaded

    val isShowingLocalExample: Boolean
        get() = selectedHouse?.isLocalExample == true

    /**
     * False both for a null session and for a local preview, since null == false evaluates to
     * false.
     */
    val canWriteRemote: Boolean
        get() = session?.isLocalPreview == false

    /**
     * True only while the house created by intake is the one selected.
     */
    val hasCreatedIntakeHouse: Boolean
        get() = intakeHouseId != null && selectedHouse?.id == intakeHouseId

    fun load(force: Boolean = false) {
        // Compass measurements refresh on every call, even when the guard below skips the network.
        refreshCompassMeasurements()
        if (!force && hasLoaded) return

        hasLoaded = true
        val session = this.session
        // With no session, the model shows an error message and does not fall back to the preset
        // archives; those are used only for a local-preview session.
        if (session == null) {
            isLoading = false
            loadErrorMessage = "本机资料暂未连接，联网后可读取和保存你的住宅档案。"
            return
        }
        if (session.isLocalPreview) {
            loadErrorMessage = null
            usePresetArchives()
            return
        }
        val requestID = UUID.randomUUID().toString()
        // The identity is captured here so the response is dropped if updateSession switched
        // identity while the fetch was in flight.
        val requestContext = sessionContext(session)
        loadRequestID = requestID
        isLoading = true
        loadErrorMessage = null
        message = null
        scope.launch {
            try {
                val rawHouses = network.fetchYangzhaiHouses(session)
                // Drop stale responses from an older request or a different session.
                if (loadRequestID != requestID || sessionContext(this@HomeArrangementViewModel.session) != requestContext) return@launch
                applyRemoteHouses(rawHouses)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so scope cancellation propagates instead of being
                // reported as a load failure.
                throw e
            } catch (e: Exception) {
                if (loadRequestID != requestID || sessionContext(this@HomeArrangementViewModel.session) != requestContext) return@launch
                logError("房屋档案加载失败 error=${e.localizedDescription}")
                // An existing list of real houses survives a failed refresh; only an empty list
                // turns into the full error state. The transient message is shown in both cases.
                if (realHouses.isEmpty()) {
                    houses = emptyList()
                    selectedHouseId = null
                    loadErrorMessage = "房屋档案暂时无法读取，请检查网络后重试。"
                }
                showMessage("房屋档案暂时无法读取，请稍后重试")
            }
            // Only the current request clears the spinner, so a superseded request cannot end the
            // loading state of a newer one.
            if (loadRequestID == requestID) isLoading = false
        }
    }

    /**
     * Switching houses nulls the reference, plan-workflow and current-plan request IDs, so results
     * still in flight for the previous house are ignored. Cached reference and preview data for
     * the new house show at once, before any network call.
     */
    fun selectHouse(house: YangzhaiHouseResponse) {
        Analytics.content(
            AnalyticsEvent.contentOpen,
            "house_archive",
            properties = mapOf("kind" to AnalyticsValue.string(if (house.isLocalExample) "example" else "real")),
        )
        selectedHouseId = house.id
        selectedReferenceProfileId = null
        referenceRequestID = null
        reference = archiveReferences[house.id]
        planWorkflowRequestID = null
        currentPlanRequestID = null
        val preview = archivePreviews[house.id]
        currentPlan = preview?.plan
        planDraft = null
        recognitionTask = null
        planImageData = preview?.imageData
        planBodyImageData = preview?.bodyImageData
        isUploadingPlan = false
        isPollingRecognition = false
        isLoadingReference = false
        if (house.isLocalExample) {
            // Local examples take their reference from the preset catalog and skip the network.
            reference = HomeArrangementPresetCatalog.reference(house)
            isResolvingHouse = false
            return
        }
        val session = this.session ?: return
        if (session.isLocalPreview) return
        // Neighbouring previews start loading while the selected house itself is being refreshed.
        scheduleArchivePreviewPrewarm(house.id, session)
        // The token is taken before launching. If another selection happens meanwhile, this
        // coroutine's endResolving becomes a no-op.
        val token = beginResolving()
        scope.launch {
            try {
                // The house is refetched first, so replaceHouse stores its latest fields before
                // the reference and plan are loaded for it.
                val latest = network.fetchYangzhaiHouse(house.id, session)
                replaceHouse(latest)
                resolveSelectedHouse(token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                endResolving(token)
                showMessage(e.localizedDescription)
            }
        }
    }

    /**
     * Resets every intake input and opens the intake sheet rather than the editor. Clearing
     * intakeHouseId makes the next createHouseFromPlan create a new house.
     */
    fun beginCreate() {
        if (!canWriteRemote) {
            showMessage("本机资料连接后即可新建并保存宅档")
            return
        }
        intakeHouseId = null
        planDraft = null
        recognitionTask = null
        intakeImageData = null
        intakeDraft = HomePlanIntakeDraft()
        intakeDraft = intakeDraft.copy(name = suggestedNewHouseName())
        isEditorPresented = false
        isPlanIntakePresented = true
    }

    /**
     * A local example, or a session without remote write, is redirected to the create flow, which
     * itself reports when writing is not possible.
     */
    fun beginEdit() {
        val house = selectedHouse ?: return
        if (house.isLocalExample || !canWriteRemote) {
            beginCreate()
            return
        }
        editorMode = HomeArrangementEditorMode.Edit(house.id)
        isPlanIntakePresented = false
        draft = HomeArrangementDraft.fromHouse(house)
        val recommendedArea = currentPlan?.geometry?.areaSummary?.recommendedAreaM2
        // An empty area field is prefilled from the current plan's recommended area, formatted by
        // formatOneDecimal.
        if (draft.areaM2Text.isEmpty() && recommendedArea != null) {
            draft = draft.copy(areaM2Text = formatOneDecimal(recommendedArea))
        }
        draftStep = HomeArrangementJourneyStep.archive
        isEditorPresented = true
        refreshCompassMeasurements()
    }

    fun cancelEditing() {
        // Ignored while a save is in flight; saveDraft closes the editor itself when the save
        // succeeds.
        if (isSaving) return
        isEditorPresented = false
        editorMode = null
        draft = HomeArrangementDraft()
        draftStep = HomeArrangementJourneyStep.archive
    }

    fun cancelPlanIntake() {
        // The intake sheet cannot be dismissed while an upload is running.
        if (isUploadingPlan) return
        isPlanIntakePresented = false
    }

    fun setIntakeImage(data: ByteArray) {
        // 15 * 1024 * 1024 is 15,728,640 bytes. Larger images are rejected before being stored.
        if (data.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        intakeImageData = data
        Analytics.track(
            AnalyticsEvent.onboardingStep,
            mapOf("flow" to AnalyticsValue.string("house_plan_intake"), "step" to AnalyticsValue.string("image_selected")),
        )
        // A new image invalidates any earlier north confirmation and recognition task, because
        // north is confirmed by looking at this image.
        intakeDraft = intakeDraft.copy(isNorthConfirmed = false)
        recognitionTask = null
    }

    fun confirmIntakeNorth(direction: HomeDirection) {
        // A direction without centerDegrees cannot be sent as the user's north. It is ignored, and
        // the confirmation flag keeps its previous value.
        if (direction.centerDegrees == null) return
        intakeDraft = intakeDraft.copy(northDirection = direction)
        Analytics.track(
            AnalyticsEvent.onboardingStep,
            mapOf("flow" to AnalyticsValue.string("house_plan_intake"), "step" to AnalyticsValue.string("north_confirmed")),
        )
        intakeDraft = intakeDraft.copy(isNorthConfirmed = true)
    }

    /**
     * Compares against the trimmed names of real houses only. With three real houses named "我的家",
     * "家宅 4" and "书房", the index starts at max(3 + 1, 2) = 4; "家宅 4" is taken, so the method
     * returns "家宅 5".
     */
    private fun suggestedNewHouseName(): String {
        val existingNames = realHouses.map { it.name.trimmingWhitespacesAndNewlines() }.toSet()
        if ("我的家" !in existingNames) return "我的家"
        var index = maxOf(realHouses.size + 1, 2)
        while ("家宅 $index" in existingNames) {
            index += 1
        }
        return "家宅 $index"
    }

    fun advanceDraft() {
        // Looks up the entry whose rawValue is one higher. At the last step nothing matches, and
        // the elvis return leaves the step unchanged.
        draftStep = HomeArrangementJourneyStep.entries.firstOrNull { it.rawValue == draftStep.rawValue + 1 } ?: return
    }

    fun retreatDraft() {
        draftStep = HomeArrangementJourneyStep.entries.firstOrNull { it.rawValue == draftStep.rawValue - 1 } ?: return
    }

    fun addLayoutItem(kind: HomeLayoutKind = HomeLayoutKind.livingRoom) {
        // Caps the draft at 30 layout items. A new item's name defaults to its kind's title.
        if (draft.layoutItems.size >= 30) {
            showMessage("一份宅档最多记录 30 个空间落点")
            return
        }
        draft = draft.copy(
            layoutItems = draft.layoutItems + HomeLayoutItemDraft(kind = kind, name = kind.title),
        )
    }

    fun removeLayoutItem(id: String) {
        draft = draft.copy(layoutItems = draft.layoutItems.filterNot { it.id == id })
    }

    /**
     * Removing a resident also removes that profile from every layout item's users, which keeps
     * space users a subset of residents. Adding a resident is capped at 12.
     */
    fun toggleResidentProfile(profileId: String) {
        if (draft.residentProfileIds.contains(profileId)) {
            draft = draft.copy(
                residentProfileIds = draft.residentProfileIds - profileId,
                layoutItems = draft.layoutItems.map {
                    it.copy(usedByProfileIds = it.usedByProfileIds - profileId)
                },
            )
        } else if (draft.residentProfileIds.size < 12) {
            draft = draft.copy(residentProfileIds = draft.residentProfileIds + profileId)
        } else {
            showMessage("一份宅档最多关联 12 份人物档案")
        }
    }

    fun toggleSpaceUser(profileId: String, itemId: String) {
        // Unknown item ids are ignored silently. The item is replaced in a copied list, so draft
        // receives a new list and Compose sees the change.
        val itemIndex = draft.layoutItems.indexOfFirst { it.id == itemId }
        if (itemIndex < 0) return
        if (!draft.residentProfileIds.contains(profileId)) {
            showMessage("请先把该人物加入常住者")
            return
        }
        val updatedItem = draft.layoutItems[itemIndex].let { item ->
            if (item.usedByProfileIds.contains(profileId)) {
                item.copy(usedByProfileIds = item.usedByProfileIds - profileId)
            } else {
                item.copy(usedByProfileIds = item.usedByProfileIds + profileId)
            }
        }
        draft = draft.copy(layoutItems = draft.layoutItems.toMutableList().also { it[itemIndex] = updatedItem })
    }

    /**
     * An empty set leaves the draft untouched. Otherwise residents missing from the set are
     * dropped, and each item's users are narrowed to the remaining residents.
     */
    fun reconcileDraftProfileLinks(availableProfileIds: Set<String>) {
        if (availableProfileIds.isEmpty()) return
        val retainedResidents = draft.residentProfileIds.intersect(availableProfileIds)
        draft = draft.copy(
            residentProfileIds = retainedResidents,
            layoutItems = draft.layoutItems.map { it.copy(usedByProfileIds = it.usedByProfileIds.intersect(retainedResidents)) },
        )
    }

    fun refreshCompassMeasurements() {
        // Only house and entrance measurements are offered, newest first.
        compassMeasurements = measurementStore.load()
            .filter { it.targetCode == "house" || it.targetCode == "entrance" }
            .sortedByDescending { it.createdAt }
    }

    fun applyCompassMeasurement(record: HomeCompassMeasurement) {
        // Maps a heading into the 0–360 range. For example, -30 gives -30 % 360 = -30, plus 360,
        // which is 330; 370 gives 10, plus 0, which is 10.
        val normalizedHeading = ((record.heading % 360) + if (record.heading < 0) 360 else 0)
        val localRecordedAt = record.createdAt.truncatedTo(ChronoUnit.SECONDS).toString()
        // Unknown north-reference raw values fall back to magnetic.
        val referenceCode = HeadingReference.fromRawValue(record.northReference) ?: HeadingReference.magnetic
        val accuracyText = record.accuracy?.let { formatOneDecimal(it.toDouble()) } ?: ""
        // Entrance measurements fill the main-door fields; any other target fills the house-facing
        // fields.
        draft = if (record.targetCode == "entrance") {
            draft.copy(
                mainDoorDegreesText = formatOneDecimal(normalizedHeading),
                mainDoorSector = HomeDirection.resolve(normalizedHeading),
                mainDoorNorthReference = referenceCode,
                mainDoorHeadingAccuracyDegreesText = accuracyText,
                mainDoorHeadingMeasuredAt = localRecordedAt,
            )
        } else {
            draft.copy(
                facingDegreesText = formatOneDecimal(normalizedHeading),
                facingSector = HomeDirection.resolve(normalizedHeading),
                northReference = referenceCode,
                headingAccuracyDegreesText = accuracyText,
                headingMeasuredAt = localRecordedAt,
            )
        }
        showMessage(if (record.targetCode == "entrance") "已采用这次门向测量" else "已采用这次宅向测量")
    }

    /**
     * Only Edit mode can be saved here; new houses are created through plan intake. makeRequest
     * validates the draft before any request, and its error is shown instead of sending.
     */
    fun saveDraft() {
        if (isSaving) return
        val houseId = (editorMode as? HomeArrangementEditorMode.Edit)?.houseId ?: run {
            showMessage("请先选择要补充资料的宅档")
            return
        }
        val savedSession = session
        if (savedSession == null || savedSession.isLocalPreview) {
            showMessage("本机资料连接后即可保存真实宅档")
            return
        }
        val request = try {
            draft.makeRequest()
        } catch (error: Exception) {
            showMessage(error.getLocalizedDescription())
            return
        }

        // Every non-cancellation failure inside the coroutine is caught, so the reset at its end
        // runs after both success and failure.
        isSaving = true
        scope.launch {
            try {
                val house = network.updateYangzhaiHouse(houseId, request, savedSession)
                replaceHouse(house)
                Analytics.content(AnalyticsEvent.contentEdit, "house_archive")
                // When the saved house came back non-primary and no local house is primary,
                // another house is promoted locally, excluding this one.
                if (!house.primary) ensureLocalPrimary(house.id)
                selectedHouseId = house.id
                selectedReferenceProfileId = null
                // Edited data can change the reference, so the cached one for the selected house
                // is dropped before the list reload resolves it again.
                invalidateReference()
                HomeTimelineNotification.postInvalidation()
                isEditorPresented = false
                editorMode = null
                draft = HomeArrangementDraft()
                draftStep = HomeArrangementJourneyStep.archive
                // The save has already succeeded at this point. A failed list refresh only reports
                // a delayed sync and reloads the reference for the current selection.
                try {
                    reloadRemoteHouses(house.id, savedSession)
                    showMessage("宅档资料已补充")
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    logError("宅档已保存但列表同步失败 error=${error.getLocalizedDescription()}")
                    loadReference()
                    showMessage("宅档已保存，列表将在稍后重新同步")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.getLocalizedDescription())
            }
            isSaving = false
        }
    }

    /**
     * Skips houses that are already primary and local examples. The whole house is resent with
     * primary set, going through the same draft validation; a validation error is shown and stops
     * the request.
     */
    fun makeSelectedHousePrimary() {
        val house = selectedHouse?.takeUnless { it.primary || it.isLocalExample } ?: return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val draft = HomeArrangementDraft.fromHouse(house).copy(primary = true)
        val request = try {
            draft.makeRequest()
        } catch (error: HomeArrangementValidationError) {
            showMessage(error.localizedDescription)
            return
        }
        isSaving = true
        scope.launch {
            try {
                val saved = network.updateYangzhaiHouse(house.id, request, currentSession)
                // replaceHouse demotes every other local house when this one comes back primary,
                // so the list shows a single primary before the refetch confirms it.
                replaceHouse(saved)
                selectedHouseId = saved.id
                HomeTimelineNotification.postInvalidation()
                try {
                    reloadRemoteHouses(saved.id, currentSession)
                    Analytics.setting("house_primary", "changed")
                    showMessage("已设为主宅")
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    logError("主宅已更新但列表同步失败 error=${error.localizedDescription}")
                    showMessage("已设为主宅，列表将在稍后重新同步")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
            isSaving = false
        }
    }

    /**
     * After the server delete, cached plan images are cleared and the house is removed locally.
     * The refetch without a preferred id then keeps the selection that removeHouseLocally chose,
     * if that house is still present.
     */
    fun deleteSelectedHouse() {
        val house = selectedHouse?.takeUnless { it.isLocalExample } ?: return
        if (isDeleting) return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        isDeleting = true
        scope.launch {
            try {
                network.deleteYangzhaiHouse(house.id, currentSession)
                Analytics.content(AnalyticsEvent.contentDelete, "house_archive")
                network.clearYangzhaiPlanImageCache()
                removeHouseLocally(house)
                HomeTimelineNotification.postInvalidation()
                try {
                    reloadRemoteHouses(null, currentSession)
                    showMessage("宅档已删除")
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    logError("宅档已删除但列表同步失败 error=${error.localizedDescription}")
                    loadReference()
                    showMessage("宅档已删除，列表将在稍后重新同步")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
            isDeleting = false
        }
    }

    /**
     * The reference depends on the chosen profile, so it is reloaded for the selected house.
     */
    fun selectReferenceProfile(profileId: String) {
        selectedReferenceProfileId = profileId
        scope.launch { loadReference() }
    }

    /**
     * With silent set, a failure is only logged and no message is shown; background resolution
     * uses that mode. Results are kept only for the latest request and the house that is still
     * selected.
     */
    suspend fun loadReference(silent: Boolean = false) {
        val house = selectedHouse ?: return
        if (house.isLocalExample) {
            referenceRequestID = null
            reference = HomeArrangementPresetCatalog.reference(house)
            isLoadingReference = false
            return
        }
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val requestID = UUID.randomUUID().toString()
        val houseID = house.id
        referenceRequestID = requestID
        isLoadingReference = true
        try {
            val reference = network.fetchYangzhaiReference(
                houseID,
                selectedReferenceProfileId,
                false,
                currentSession,
            )
            // Drop results of a superseded request or of a house that is no longer selected.
            if (referenceRequestID != requestID || selectedHouse?.id != houseID) return
            this.reference = reference
            // Also cached per house, so selecting this house again shows the reference
            // immediately.
            archiveReferences = archiveReferences + (houseID to reference)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            if (referenceRequestID != requestID || selectedHouse?.id != houseID) return
            logError("安宅参考加载失败 houseId=$houseID error=${error.getLocalizedDescription()}")
            if (!silent) showMessage("布置参考暂时无法读取，宅档资料仍可查看")
        }
        // Only the latest request clears the loading flag.
        if (referenceRequestID == requestID) isLoadingReference = false
    }

    /**
     * Reuploads a plan for the selected real house. This house's cached preview, reference and
     * images are cleared before the request, so the old plan is not shown next to the new upload.
     */
    fun uploadPlan(
        fileData: ByteArray,
        fileName: String = "户型图.jpg",
        mimeType: String = "image/jpeg",
        userNorthDegrees: Double? = null,
    ) {
        val house = selectedHouse
        if (isUploadingPlan || house == null || house.isLocalExample) return
        val currentSession = session
        if (currentSession == null || currentSession.isLocalPreview) {
            showMessage("本机资料连接后即可上传真实户型图")
            return
        }
        if (fileData.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        val requestID = UUID.randomUUID().toString()
        planWorkflowRequestID = requestID
        isUploadingPlan = true
        Analytics.form("house_plan_upload", AnalyticsResult.success, 1, mapOf("kind" to AnalyticsValue.string("reupload")))
        archivePreviews = archivePreviews - house.id
        archiveReferences = archiveReferences - house.id
        planImageData = null
        planBodyImageData = null
        planDraft = null
        recognitionTask = null
        selectedSection = HomeArrangementSection.structure
        scope.launch {
            try {
                val upload = network.uploadYangzhaiPlan(house.id, fileData, fileName, mimeType, currentSession)
                // Stops if a newer workflow started, or the user switched houses between the
                // upload and the start of recognition.
                if (planWorkflowRequestID != requestID || selectedHouse?.id != house.id) return@launch
                val task = network.startYangzhaiPlanRecognition(
                    house.id,
                    upload.uploadId,
                    userNorthDegrees,
                    currentSession,
                )
                recognitionTask = task
                // Uploading ends once recognition has started. pollRecognition then sets its own
                // flag and runs inside this same coroutine.
                isUploadingPlan = false
                pollRecognition(house.id, task.taskId, requestID, currentSession)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                // Errors from a superseded workflow are dropped without touching flags that now
                // belong to the newer one.
                if (planWorkflowRequestID != requestID) return@launch
                isUploadingPlan = false
                isPollingRecognition = false
                Analytics.appError("house_plan_upload", Analytics.errorKind(error))
                showMessage(error.getLocalizedDescription())
            }
        }
    }

    fun createHouseFromPlan(fileName: String = "户型图.jpg", mimeType: String = "image/jpeg") {
        if (isUploadingPlan || isPollingRecognition) return
        val currentSession = session
        if (currentSession == null || currentSession.isLocalPreview) {
            showMessage("本机资料连接后即可建立真实宅档")
            return
        }
        val fileData = intakeImageData
        if (fileData == null) {
            showMessage("请先选择户型图")
            return
        }
        if (fileData.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        // An empty name falls back to the suggested name. Names longer than 32 characters are
        // rejected.
        val name = intakeDraft.name.trimmingWhitespacesAndNewlines()
        val houseName = name.ifEmpty { suggestedNewHouseName() }
        if (houseName.length > 32) {
            showMessage("请填写 1–32 字的宅档名称")
            return
        }
        val provinceCode = intakeDraft.provinceName.trimmingWhitespacesAndNewlines()
        val cityCode = intakeDraft.cityName.trimmingWhitespacesAndNewlines()
        // Province and city must be both filled or both empty.
        if (provinceCode.isEmpty() != cityCode.isEmpty()) {
            showMessage("请把所在城市选完整，或者先不选")
            return
        }
        val userNorth = intakeDraft.northDirection.centerDegrees
        if (!intakeDraft.isNorthConfirmed || userNorth == null) {
            showMessage("请看着户型图确认北方所在位置")
            return
        }
        val request = HomePlanIntakeRequest(
            houseName,
            intakeDraft.residenceType,
            provinceCode,
            cityCode,
            userNorth,
        )

        // For example, the first submit has no intakeHouseId and creates a house. If recognition
        // then fails and the user retries with that house still selected, the second submit goes
        // through uploadPlan on the same house.
        val existingIntakeHouseId = intakeHouseId
        val currentSelectedHouseId = selectedHouse?.id
        if (existingIntakeHouseId == null || existingIntakeHouseId != currentSelectedHouseId) {
            val requestID = UUID.randomUUID().toString()
            planWorkflowRequestID = requestID
            isUploadingPlan = true
            // Caches of the house selected before intake are dropped before the new house becomes
            // selected.
            val previousHouseId = selectedHouseId
            if (previousHouseId != null) {
                archivePreviews = archivePreviews - previousHouseId
                archiveReferences = archiveReferences - previousHouseId
            }
            planImageData = null
            planBodyImageData = null
            planDraft = null
            recognitionTask = null
            selectedSection = HomeArrangementSection.structure
            Analytics.form("house_plan_intake", AnalyticsResult.success, 5, mapOf("kind" to AnalyticsValue.string("create")))
            scope.launch {
                try {
                    val response = network.createYangzhaiHouseFromPlan(
                        request,
                        fileData,
                        fileName,
                        mimeType,
                        currentSession,
                    )
                    // A newer intake workflow has started; drop this result.
                    if (planWorkflowRequestID != requestID) return@launch
                    replaceHouse(response.house)
                    Analytics.content(AnalyticsEvent.contentCreate, "house_archive")
                    // Selecting the created house matters here, because pollRecognition stops once
                    // the selected house differs from the id it polls.
                    selectedHouseId = response.house.id
                    intakeHouseId = response.house.id
                    recognitionTask = response.recognition
                    HomeTimelineNotification.postInvalidation()
                    isUploadingPlan = false
                    pollRecognition(response.house.id, response.recognition.taskId, requestID, currentSession)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    if (planWorkflowRequestID != requestID) return@launch
                    isUploadingPlan = false
                    isPollingRecognition = false
                    Analytics.appError("house_plan_intake", Analytics.errorKind(error))
                    showMessage(error.localizedDescription)
                }
            }
            return
        }
        // The intake house already exists and is selected: upload the plan to it.
        uploadPlan(
            fileData = fileData,
            fileName = fileName,
            mimeType = mimeType,
            userNorthDegrees = userNorth,
        )
    }

    /**
     * Makes up to 120 fetches with 800 ms between them, about 96 seconds plus request time. Each
     * round checks the workflow ID and the selection before fetching.
     */
    private suspend fun pollRecognition(
        houseId: String,
        taskId: String,
        houseRequestID: String,
        activeSession: UserSession,
    ) {
        isPollingRecognition = true
        try {
            repeat(120) {
                // Stop once the plan workflow or the selected house has changed;
                // the polling flag is only cleared when the workflow changed.
                if (planWorkflowRequestID != houseRequestID || selectedHouse?.id != houseId) {
                    if (planWorkflowRequestID != houseRequestID) isPollingRecognition = false
                    return
                }
                val task = network.fetchYangzhaiPlanRecognition(houseId, taskId, activeSession)
                recognitionTask = task
                val draft = task.draft
                // A review draft is first confirmed with no corrections. If confirmPlan throws,
                // including on its north-mismatch check, the review sheet opens for manual
                // correction instead.
                if (task.status == "reviewRequired" && draft != null) {
                    planDraft = draft
                    planImageData = runCatchingNonCancel {
                        network.fetchYangzhaiPlanImage(houseId, draft.source.uploadId, activeSession)
                    }
                    try {
                        confirmPlan(emptyList())
                        isPollingRecognition = false
                        intakeImageData = null
                    } catch (error: CancellationException) {
                        throw error
                    } catch (_: Exception) {
                        isPollingRecognition = false
                        intakeImageData = null
                        isPlanIntakePresented = false
                        isPlanReviewPresented = true
                        showMessage("有几处需要你看一眼，核对后再确认")
                    }
                    return
                }
                if (task.status == "failed") {
                    Analytics.appError("house_plan_recognition", "failed")
                    isPollingRecognition = false
                    showMessage(task.failureMessage ?: "户型自动识别失败，请换一张更清晰的图片")
                    return
                }
                delay(800)
            }
            // Reached only after all 120 rounds pass without a terminal status.
            isPollingRecognition = false
            showMessage("识别仍在进行，可以稍后回到宅图继续查看")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failed fetch ends polling and shows the error's description.
            isPollingRecognition = false
            showMessage(getLocalizedDescription(error))
        }
    }

    /**
     * Sends the operations against the draft's revision and replaces the draft with the server's
     * result, so the next patch or confirm uses the new revision. Errors propagate to the caller
     * after the flag is reset.
     */
    suspend fun savePlanCorrections(operations: List<HomePlanPatchOperation>) {
        val house = selectedHouse ?: return
        val draft = planDraft ?: return
        val activeSession = session ?: return
        if (activeSession.isLocalPreview || operations.isEmpty()) return
        isSavingPlan = true
        try {
            planDraft = network.patchYangzhaiPlanDraft(
                house.id,
                draft.id,
                HomePlanPatchDraftRequest(draft.revision, operations),
                activeSession,
            )
        } finally {
            isSavingPlan = false
        }
    }

    @Suppress("CyclomaticComplexMethod", "ReturnCount")
    public fun reopenPlanForCorrection() {
        val house = selectedHouse ?: return
        if (isSavingPlan) return
        if (house.isLocalExample) return
        val currentSession = session
        if (currentSession == null || currentSession.isLocalPreview) return
        isSavingPlan = true
        scope.launch {
            try {
                val draft = network.reopenYangzhaiCurrentPlan(
                    houseId = house.id,
                    session = currentSession,
                )
                // The image is assigned before the draft, so the review sheet opens with both in
                // place.
                planImageData = runCatchingNonCancel {
                    fetchReopenedPlanImage(network, house, draft, currentSession)
                }
                planDraft = draft
                isPlanReviewPresented = true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(getLocalizedDescription(error))
            } finally {
                isSavingPlan = false
            }
        }
    }

    /**
     * Called by the review UI and automatically by pollRecognition with no operations. Corrections
     * are saved first, so the planDraft read below carries the patched revision.
     */
    @Suppress("CyclomaticComplexMethod", "ReturnCount")
    public suspend fun confirmPlan(operations: List<HomePlanPatchOperation>) {
        if (operations.isNotEmpty()) {
            savePlanCorrections(operations)
        }
        val house = selectedHouse ?: return
        val draft = planDraft ?: return
        val currentSession = session
        if (currentSession == null || currentSession.isLocalPreview) {
            return
        }
        isSavingPlan = true
        try {
            val version = network.confirmYangzhaiPlanDraft(
                houseId = house.id,
                draftId = draft.id,
                revision = draft.revision,
                session = currentSession,
            )
            // The server's saved north must match the draft's within 0.001 degrees. For example,
            // 90.0 against 90.0004 passes, while 90.0 against 90.01 throws, which leaves the draft
            // and sheets as they were.
            val draftNorth = draft.north.degreesFromImageTopClockwise
            val savedNorth = version.grid.northDegrees
            if (draftNorth != null &&
                savedNorth != null &&
                abs(draftNorth - savedNorth) > 0.001
            ) {
                throw HomeArrangementValidationError.InvalidNumber("方向保存结果不一致，请重新确认")
            }
            // After confirmation, every cached view of this house's plan and reference is cleared.
            // The current plan is then reloaded first, followed by the refreshed house and the
            // reference.
            isPlanReviewPresented = false
            isPlanIntakePresented = false
            planDraft = null
            recognitionTask = null
            archivePreviews = archivePreviews - house.id
            archiveReferences = archiveReferences - house.id
            currentPlan = null
            planImageData = null
            planBodyImageData = null
            reference = null
            HomeTimelineNotification.postInvalidation()
            loadCurrentPlan()
            runCatchingNonCancel { network.fetchYangzhaiHouse(house.id, currentSession) }?.let { fresh ->
                replaceHouse(fresh)
                selectedHouseId = fresh.id
            }
            loadReference()
            selectedSection = HomeArrangementSection.overview
            Analytics.content(
                event = AnalyticsEvent.contentComplete,
                type = "house_plan",
                properties = mapOf(
                    "kind" to AnalyticsValue.string(if (operations.isEmpty()) "auto" else "corrected"),
                ),
            )
            showMessage("户型已建好，结果在下面")
        } finally {
            isSavingPlan = false
        }
    }

    /**
     * Shows the house's cached preview right away, then fetches the plan and applies it only if
     * this is still the latest request for the same selected house.
     */
    suspend fun loadCurrentPlan() {
        val house = selectedHouse ?: return
        if (house.isLocalExample) return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        // Keep displaying the previous plan and source image while a new
        // house or version is loading. The request ID makes sure only the
        // most recent request applies its result.
        val priorPreview = archivePreviews[house.id]
        if (priorPreview != null) {
            currentPlan = priorPreview.plan
            planImageData = priorPreview.imageData
            planBodyImageData = priorPreview.bodyImageData
        }
        val requestID = UUID.randomUUID().toString()
        currentPlanRequestID = requestID
        try {
            val plan = network.fetchCurrentYangzhaiPlan(house.id, currentSession)
            if (currentPlanRequestID != requestID) return
            if (selectedHouse?.id != house.id) return
            currentPlan = plan
            val uploadID = plan.sourceUploadId
            if (plan.sourceImageAvailable && uploadID != null) {
                // Fetch the source image and the body image in parallel.
                val images = coroutineScope {
                    // coroutineScope waits for both loads. If either throws, the other is
                    // cancelled and the exception reaches the catch below.
                    val front = async { loadPlanImage(network, house, uploadID, currentSession) }
                    val body = async { loadPlanBodyImage(network, house, uploadID, currentSession) }
                    front.await() to body.await()
                }
                planImageData = images.first
                planBodyImageData = images.second
                // The result is cached as this house's preview for later selections and the
                // snapshot.
                archivePreviews = archivePreviews +
                    (house.id to HomeArchivePreview(plan = plan, imageData = images.first, bodyImageData = images.second))
            } else {
                planImageData = null
                planBodyImageData = null
                archivePreviews = archivePreviews + (house.id to HomeArchivePreview(plan = plan, imageData = null, bodyImageData = null))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (currentPlanRequestID != requestID) return
            // On a failed refresh, keep whatever the prior preview was
            // showing.
            if (priorPreview == null) {
                currentPlan = null
                planImageData = null
                planBodyImageData = null
            }
        }
    }

    /**
     * Deletes only the image of the current plan version, not the plan itself.
     */
    fun deletePlanImage() {
        val house = selectedHouse ?: return
        val plan = currentPlan ?: return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        scope.launch {
            try {
                network.deleteYangzhaiPlanImage(house.id, plan.planVersion, currentSession)
                network.clearYangzhaiPlanImageCache()
                // The cached preview is removed before loadCurrentPlan, which would otherwise
                // restore the deleted images from it.
                archivePreviews = archivePreviews - house.id
                planImageData = null
                planBodyImageData = null
                loadCurrentPlan()
                showMessage("户型图像已删除，确认几何与分析仍然保留")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
        }
    }

    /**
     * Checks run in priority order: uploading, then polling, then a pending draft, then a
     * confirmed plan. For example, while polling at progress 40 the title reads "识别中 40%".
     */
    fun getPlanStatusTitle(): String {
        return when {
            isUploadingPlan -> "上传中"
            isPollingRecognition -> "识别中 ${recognitionTask?.progress ?: 0}%"
            planDraft != null -> "待复核"
            currentPlan != null -> "已确认 v${currentPlan?.planVersion ?: 0}"
            else -> "未上传"
        }
    }

    /**
     * Checks run in order: a boundary warning, then a measured facing degree, then the plan's
     * inferred facing label (marked when provisional), then whether the plan's geometry has a
     * north direction.
     */
    fun getOrientationStatusTitle(): String {
        val house = selectedHouse ?: return "待补"
        if (reference?.orientation?.boundaryWarning == true) return "接近分界"
        if (house.facingDegrees != null) return "已实测"
        val inference = currentPlan?.facingInference
        if (inference?.status == "inferred" || inference?.status == "provisional") {
            val direction = inference.sittingFacingLabel ?: return currentPlan?.geometry?.north?.degreesFromImageTopClockwise?.let { "九宫已定向" } ?: "待确认"
            return if (inference.status == "provisional") "$direction·初判" else direction
        }
        return if (currentPlan?.geometry?.north?.degreesFromImageTopClockwise != null) "九宫已定向" else "待确认"
    }

    /**
     * A missing plan takes precedence over the loading state, and a fallback generation is
     * reported separately from a full result.
     */
    val analysisStatusTitle: String
        get() =
            when {
                currentPlan == null -> "受阻"
                isLoadingReference -> "生成中"
                reference?.generation?.fallback == true -> "基础结果"
                reference == null -> "待生成"
                else -> "已更新"
            }

    fun clearMessage() {
        message = null
    }

    fun showPlanMessage(text: String) {
        showMessage(text)
    }

    /**
     * Used for local-preview sessions. Houses and references come from the preset catalog, and the
     * primary preset is selected first.
     */
    private fun usePresetArchives() {
        houses = HomeArrangementPresetCatalog.houses
        archiveReferences = houses.associate { house -> house.id to HomeArrangementPresetCatalog.reference(house) }
        selectedHouseId = houses.firstOrNull { it.primary }?.id ?: houses.firstOrNull()?.id
        reference = selectedHouseId?.let(archiveReferences::get)
        loadErrorMessage = null
        message = null
    }

    /**
     * The one place where a fetched list replaces local state. An empty result clears everything,
     * including the global snapshot. Otherwise the caches are pruned to ids still present, and the
     * selection goes to preferredHouseId if given, else the current selection. If that house is
     * missing, it goes to the primary house or the first one; for example, a preferred id absent
     * from the list skips the current selection entirely.
     */
    private fun applyRemoteHouses(result: List<YangzhaiHouseResponse>, preferredHouseId: String? = null) {
        if (result.isEmpty()) {
            HomeArrangementSnapshotStore.last = null
            houses = emptyList()
            archivePreviews = emptyMap()
            archiveReferences = emptyMap()
            selectedHouseId = null
            selectedReferenceProfileId = null
            reference = null
            currentPlan = null
            planDraft = null
            recognitionTask = null
            planImageData = null
            planBodyImageData = null
            loadErrorMessage = null
            return
        }
        houses = sorted(result)
        loadErrorMessage = null
        val ids = houses.map { it.id }.toSet()
        archivePreviews = archivePreviews.filterKeys(ids::contains)
        archiveReferences = archiveReferences.filterKeys(ids::contains)
        var next = preferredHouseId ?: selectedHouseId
        if (houses.none { it.id == next }) {
            next = houses.firstOrNull { it.primary }?.id ?: houses.firstOrNull()?.id
        }
        selectedHouseId = next
        // The reference, and its in-flight request, is replaced only when it belongs to a
        // different house than the new selection.
        if(reference?.house?.id != selectedHouseId) {
            // 不同步,需要重搞
            referenceRequestID = null
            reference = selectedHouseId?.let(archiveReferences::get)
        }
        selectedHouseId?.let(archivePreviews::get)?.let { preview ->
            currentPlan = preview.plan
            planImageData = preview.imageData
            planBodyImageData = preview.bodyImageData
        } ?: run {
            currentPlan = null
            planImageData = null
            planBodyImageData = null
        }
        session?.let { currentSession ->
            if (!currentSession.isLocalPreview) {
                scheduleArchivePreviewPrewarm(selectedHouseId, currentSession)
            }
        }
        // The snapshot is written with the current caches before resolution starts, and
        // resolveSelectedHouse writes it again when done.
        val token = beginResolving()
        persistSnapshot()
        scope.launch {
            resolveSelectedHouse(token)
        }
    }

    /**
     * The spinner shows only when the reference or the plan is missing; with both cached, the
     * refresh happens without it.
     */
    private fun beginResolving(): String {
        val token = UUID.randomUUID().toString()
        resolveToken = token
        isResolvingHouse = reference == null || currentPlan == null
        return token
    }

    private fun endResolving(token: String) {
        if (resolveToken != token) return
        isResolvingHouse = false
    }

    /**
     * Loads the reference and the plan concurrently and waits for both. Each loader catches its
     * own non-cancellation failures, so the token is ended and the snapshot saved after either
     * outcome.
     */
    private suspend fun resolveSelectedHouse(token: String) {
        coroutineScope {
            val referenceJob = async { loadReference(silent = true) }
            val planJob = async { loadCurrentPlan() }
            referenceJob.await()
            planJob.await()
        }
        endResolving(token)
        persistSnapshot()
    }

    /**
     * Writes a snapshot only for a real, non-preview session that has at least one real house;
     * otherwise the previous snapshot is left as it was.
     */
    private fun persistSnapshot() {
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val context = sessionContext(currentSession) ?: return
        val remoteOnly = houses.filter { !it.isLocalExample }
        if (remoteOnly.isEmpty()) return
        HomeArrangementSnapshotStore.last = HomeArrangementSnapshotStore.Snapshot(
            context = context,
            houses = houses,
            selectedHouseId = selectedHouseId,
            previews = archivePreviews,
            references = archiveReferences,
        )
    }

    /**
     * Drops local examples, replaces the house with the same id, demotes the other houses when the
     * new one is primary, and re-sorts.
     */
    private fun replaceHouse(house: YangzhaiHouseResponse) {
        var nextHouses = houses.filter { !it.isLocalExample && it.id != house.id }
        if (house.primary) {
            nextHouses = nextHouses.map { current ->
                if (current.primary) current.copy(primary = false) else current
            }
        }
        houses = sorted(nextHouses + house)
    }

    /**
     * Primary houses come first, then updatedAt in descending order as plain string comparison. A
     * missing value counts as an empty string, which sorts after any non-empty value.
     */
    private fun sorted(values: List<YangzhaiHouseResponse>): List<YangzhaiHouseResponse> {
        return values.sortedWith { left, right ->
            if (left.primary != right.primary) {
                if (left.primary) -1 else 1
            } else {
                (right.updatedAt.orEmpty()).compareTo((left.updatedAt.orEmpty()))
            }
        }
    }

    /**
     * When the removed house was primary, another house is promoted locally until the server list
     * arrives. Selection then moves to the primary house, or the first one.
     */
    private fun removeHouseLocally(house: YangzhaiHouseResponse) {
        houses = houses.filter { it.id != house.id }
        archivePreviews = archivePreviews - house.id
        archiveReferences = archiveReferences - house.id
        selectedReferenceProfileId = null
        invalidateReference()
        if (houses.isEmpty()) {
            selectedHouseId = null
            currentPlan = null
            planImageData = null
            planBodyImageData = null
        } else {
            if (house.primary) {
                ensureLocalPrimary(null)
            }
            houses = sorted(houses)
            selectedHouseId = houses.firstOrNull { it.primary }?.id ?: houses.firstOrNull()?.id
        }
    }

    /**
     * Does nothing if any house is already primary. Otherwise it promotes the first real house in
     * sorted order other than excludedId; with no primary house present, that is the one with the
     * greatest updatedAt.
     */
    private fun ensureLocalPrimary(excludedId: String?) {
        if (houses.any { it.primary }) return
        val nextHouse = sorted(houses.filterNot { it.isLocalExample || it.id == excludedId }).firstOrNull()
        if (nextHouse?.id != null) {
            houses = houses.map { house ->
                if (house.id == nextHouse.id) house.copy(primary = true) else house
            }
            houses = sorted(houses)
        }
    }

    /**
     * Clears the reference for the selected house and cancels its in-flight request by nulling the
     * ID.
     */
    private fun invalidateReference() {
        referenceRequestID = null
        selectedHouseId?.let { houseID ->
            archiveReferences = archiveReferences - houseID
        }
        reference = null
        isLoadingReference = false
    }

    /**
     * With seven houses and the selected one at index 3, the candidates are 4 and 2, followed by
     * 0, 1, 5 and 6 in list order, cut to five: 4, 2, 0, 1, 5.
     */
    private fun scheduleArchivePreviewPrewarm(referenceHouseId: String?, activeSession: UserSession) {
        if (referenceHouseId == null) return
        val centerIndex = houses.indexOfFirst { it.id == referenceHouseId }
        if (centerIndex < 0) return

        // Direct neighbours first, then the remaining houses, at most five in total.
        val candidates = buildList {
            if (centerIndex + 1 < houses.size) add(houses[centerIndex + 1])
            if (centerIndex - 1 >= 0) add(houses[centerIndex - 1])
            // Inside buildList, none checks the list built so far, so the direct neighbours
            // already added are not repeated.
            addAll(
                houses.filter { house ->
                    house.id != referenceHouseId && none { it.id == house.id }
                },
            )
        }.take(5)

        // Local examples, houses with a cached preview and houses already loading are skipped.
        candidates.forEach { house ->
            if (house.isLocalExample || archivePreviews[house.id] != null || previewLoadingHouseIds.contains(house.id)) {
                return@forEach
            }
            previewLoadingHouseIds += house.id
            scope.launch {
                prewarmArchivePreview(house, activeSession)
            }
        }
    }

    /**
     * Fetches the plan and only the body image; imageData stays null, so loadCurrentPlan fetches
     * the main image later. The result is discarded if the session identity changed or the house
     * left the list.
     */
    private suspend fun prewarmArchivePreview(house: YangzhaiHouseResponse, activeSession: UserSession) {
        try {
            if (archivePreviews[house.id] != null) return
            val plan = runCatchingNonCancel {
                network.fetchCurrentYangzhaiPlan(house.id, activeSession)
            } ?: return
            val sourceUploadId = plan.sourceUploadId
            val bodyImageData = if (plan.sourceImageAvailable && sourceUploadId != null) {
                runCatchingNonCancel {
                    network.fetchYangzhaiPlanBodyImage(house.id, sourceUploadId, activeSession)
                }
            } else {
                null
            }
            if (sessionContext(session) != sessionContext(activeSession)) return
            if (houses.none { it.id == house.id }) return
            archivePreviews = archivePreviews +
                (house.id to HomeArchivePreview(plan = plan, imageData = null, bodyImageData = bodyImageData))
            // Fills in the selected house only while it has no plan yet, so a plan already loaded
            // by loadCurrentPlan is not overwritten.
            if (selectedHouseId == house.id && currentPlan == null) {
                currentPlan = plan
                planBodyImageData = bodyImageData
            }
        } finally {
            previewLoadingHouseIds.remove(house.id)
        }
    }

    /**
     * Unlike load, this path has no request-ID check. Exceptions propagate to the callers, which
     * report a delayed list sync.
     */
    private suspend fun reloadRemoteHouses(preferredId: String?, activeSession: UserSession) {
        val result = network.fetchYangzhaiHouses(activeSession)
        applyRemoteHouses(result, preferredId)
    }

    /**
     * Lowercases the identity type and joins it with the id; for example, "USER" and "42" give
     * "user|42". Two sessions count as the same owner exactly when these strings are equal.
     */
    private fun sessionContext(value: UserSession?): String? =
        value?.let { "${it.identityType.lowercase()}|${it.identityId}" }

    private fun showMessage(value: String) {
        message = value
    }

    private fun logError(text: String) {
        // Any exception thrown while logging is swallowed, so reporting an error cannot interrupt
        // the caller's flow.
        runCatching { Log.e("HomeArrangement", text) }
    }
}

/*
 * Holds Compose-observable state for a home-arrangement screen and warms plan previews for houses
 * in the background. scheduleArchivePreviewPrewarm records the active session, picks up to five
 * houses around a reference house and launches one coroutine per house. Each coroutine calls
 * prewarmArchivePreview, which fetches the house's current plan and, when one exists, its body
 * image. The result is stored in archivePreviews. A result is dropped if the session changed or
 * the house disappeared while the fetch was running. previewLoadingHouseIds is shared by both
 * steps, so a house never has two prewarms running at once.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.util.Log
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Stable
class HomeArrangementViewModel(
    private val scope: CoroutineScope,
    private val network: HomeArrangementRepository,
) {
    /**
     * Ids whose prewarm is in flight. An id is added when its coroutine is scheduled and removed
     * in prewarmArchivePreview's finally block.
     */
    private val previewLoadingHouseIds = mutableSetOf<String>()

    var houses by mutableStateOf(emptyList<YangzhaiHouseResponse>())
        private set
    var archivePreviews by mutableStateOf(emptyMap<String, HomeArchivePreview>())
        private set
    var archiveReferences by mutableStateOf(emptyMap<String, YangzhaiReferenceResponse>())
        private set
    private var stage by mutableStateOf(HomeArrangementStage.ARCHIVE)
    private var orientationPreference by mutableStateOf(HomeOrientationPreference.LEFT)
    private var selectedTab by mutableStateOf(HomeArrangementTab.CHECK)
    private var showPointerTool by mutableStateOf(false)
    var selectedHouseId by mutableStateOf<String?>(null)
        private set
    private var houseDraft by mutableStateOf("")
    private var page by mutableStateOf(1)
    private var hasNextPage by mutableStateOf(false)
    private var reference by mutableStateOf<YangzhaiReferenceResponse?>(null)
    var currentPlan by mutableStateOf<HomePlanVersion?>(null)
        private set
    private var planBodyImageData by mutableStateOf<ByteArray?>(null)
    private var planHistory by mutableStateOf<com.belnorel.app.core.model.home.HomePlanHistoryResponse?>(null)
    private var geminiTemplateUsageLimit by mutableStateOf<Int?>(null)
    private var geminiTemplateUsageCount by mutableStateOf<Int?>(null)
    private var planReviewDraft by mutableStateOf(true)
    private var checkResult by mutableStateOf<String?>(null)
    var message by mutableStateOf<String?>(null)
    private var loadingGlobal by mutableStateOf(false)
    var loadingReference by mutableStateOf(false)
    private var loadingHouse by mutableStateOf(false)
    private var loadingPositionPlan by mutableStateOf(false)
    private var loadingHistory by mutableStateOf(false)
    private var uploadingHouse by mutableStateOf(false)
    private var environmentProfile by mutableStateOf(EnvironmentPlacementProfile.defaultValue())
    private var loadingEnvironment by mutableStateOf(false)
    private var savingEnvironment by mutableStateOf(false)
    private var loadingSavedTemplate by mutableStateOf(false)
    private var savingTemplate by mutableStateOf(false)
    private var deletingTemplate by mutableStateOf(false)
    private var generatingPlacementSuggestion by mutableStateOf(false)
    private var lastGenerationDebugPayload by mutableStateOf<HomePlanGenerationDebugPayloadResponse?>(null)

    /**
     * Last session given to scheduleArchivePreviewPrewarm. A running prewarm compares against it
     * to detect that the session changed.
     */
    private var referenceRequestID: String? = null
    private var session: UserSession? = null

    /**
     * When no house is primary, marks the first sorted house that is neither a local example nor
     * excludedId as primary, then re-sorts. If every house is excluded, nothing changes.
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
     * If no house is selected, archiveReferences is left untouched. The loaded reference and
     * loading flag are cleared either way.
     */
    private fun invalidateReference() {
        referenceRequestID = null
        selectedHouseId?.let { houseID ->
            archiveReferences = archiveReferences - houseID
        }
        reference = null
        loadingReference = false
    }

    /**
     * The session is stored before any early return, so even a call that prewarms nothing updates
     * the session later results are checked against.
     */
    private fun scheduleArchivePreviewPrewarm(referenceHouseId: String?, activeSession: UserSession) {
        session = activeSession
        if (referenceHouseId == null) return
        val centerIndex = houses.indexOfFirst { it.id == referenceHouseId }
        if (centerIndex < 0) return

        // Direct neighbours first, then the remaining houses, at most five in total.
        val candidates = buildList {
            if (centerIndex + 1 < houses.size) add(houses[centerIndex + 1])
            if (centerIndex - 1 >= 0) add(houses[centerIndex - 1])
            addAll(
                houses.filter { house ->
                    house.id != referenceHouseId && none { it.id == house.id }
                },
            )
        }.take(5)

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

    private suspend fun prewarmArchivePreview(house: YangzhaiHouseResponse, activeSession: UserSession) {
        try {
            // Checked again because another coroutine may have stored the preview after this one
            // was scheduled.
            if (archivePreviews[house.id] != null) return
            val plan = runCatchingNonCancel {
                network.fetchCurrentYangzhaiPlan(house.id, activeSession)
            } ?: return
            val sourceUploadId = plan.sourceUploadId
            // The image is requested only when the plan reports it available and has an upload id.
            // Otherwise the plan is cached with a null image.
            val bodyImageData = if (plan.sourceImageAvailable && sourceUploadId != null) {
                runCatchingNonCancel {
                    network.fetchYangzhaiPlanBodyImage(house.id, sourceUploadId, activeSession)
                }
            } else {
                null
            }
            // Identity is compared by type, ignoring case, and by id.
            if (sessionContext(session) != sessionContext(activeSession)) return
            if (houses.none { it.id == house.id }) return
            archivePreviews = archivePreviews +
                (house.id to HomeArchivePreview(plan = plan, bodyImageData = bodyImageData))
            // Fills the visible plan only when none is shown, so a plan already on screen is not
            // replaced.
            if (selectedHouseId == house.id && currentPlan == null) {
                currentPlan = plan
                planBodyImageData = bodyImageData
            }
        } finally {
            // Runs on early return, failure or cancellation, so the house can be scheduled again
            // later.
            previewLoadingHouseIds.remove(house.id)
        }
    }

    private suspend fun reloadRemoteHouses(preferredId: String?, activeSession: UserSession) {
        val result = network.fetchYangzhaiHouses(activeSession)
        applyRemoteHouses(result, preferredId)
    }

    /**
     * Example: identityType "Guest" with identityId "42" gives "guest|42". A null session gives
     * null.
     */
    private fun sessionContext(value: UserSession?): String? =
        value?.let { "${it.identityType.lowercase()}|${it.identityId}" }

    private fun showMessage(value: String) {
        message = value
    }

    private fun logError(text: String) {
        // Any exception thrown by Log.e is swallowed, so logging cannot interrupt the caller.
        runCatching { Log.e("HomeArrangement", text) }
    }
}

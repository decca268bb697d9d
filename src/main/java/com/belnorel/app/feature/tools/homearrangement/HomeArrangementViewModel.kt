package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Screen state kept as Compose state, so reads in composition recompose on change. Coroutines run
 * on the main dispatcher under a SupervisorJob, so one failing child does not cancel the others.
 */
class HomeArrangementViewModel(
    initialSection: HomeArrangementSection,
    internal val network: HomeArrangementRepository = HomeArrangementRepository(),
    private val measurementStore: HomeCompassMeasurementReader = HomeCompassMeasurementReader(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    private var session: UserSession? = null
    private var hasLoaded = false
    private var intakeHouseId: String? = null
    private var resolveToken: String? = null
    private var loadRequestID: String? = null
    private var referenceRequestID: String? = null
    private var planWorkflowRequestID: String? = null
    private var currentPlanRequestID: String? = null
    private val previewLoadingHouseIds = mutableSetOf<String>()
    // Session context of the snapshot restored at construction, if any.
    private var hydratedContext: String? = null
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
    var planImageData by mutableStateOf<ByteArray?>(null)
        private set
    var planBodyImageData by mutableStateOf<ByteArray?>(null)
        private set
    var intakeImageData by mutableStateOf<ByteArray?>(null)
        private set
    var archivePreviews by mutableStateOf<Map<String, HomeArchivePreview>>(emptyMap())
        private set
    var archiveReferences by mutableStateOf<Map<String, YangzhaiReferenceResponse>>(emptyMap())
        private set
    var compassMeasurements by mutableStateOf<List<HomeCompassMeasurement>>(emptyList())
        private set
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
    var draftStep by mutableStateOf(HomeArrangementJourneyStep.archive)

    init {
        // Restores the last snapshot so a recreated view model shows data at once; hydratedContext
        // records its session so updateSession can keep or discard it.
        HomeArrangementSnapshotStore.last?.let { snapshot ->
            hydratedContext = snapshot.context
            houses = snapshot.houses
            archivePreviews = snapshot.previews
            archiveReferences = snapshot.references
            selectedHouseId = snapshot.selectedHouseId
            // Reference and plan come back only for the selected house; with no selected id, only
            // the lists and maps are restored.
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

    fun dispose() {
        // The scope stays cancelled, so work launched in it afterwards never runs.
        scope.cancel()
    }

    fun updateSession(newSession: UserSession?) {
        val oldContext = sessionContext(session)
        val newContext = sessionContext(newSession)
        // Stored even when the context is unchanged, so canWriteRemote reads the newest session.
        session = newSession
        if (oldContext == newContext) return

        // The restored snapshot already belongs to the newly resolved session.
        if (
            oldContext == null &&
            hydratedContext != null &&
            hydratedContext == newContext
        ) {
            // Cleared after one match so any later context change takes the full reset path.
            hydratedContext = null
            return
        }

        hydratedContext = null
        // Dropping the shared snapshot keeps a later view model from restoring the previous
        // session's data.
        HomeArrangementSnapshotStore.last = null
        // Lets the next load run again for the new session.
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

    val selectedHouse: YangzhaiHouseResponse?
        get() = houses.firstOrNull { it.id == selectedHouseId } ?: houses.firstOrNull()

    val realHouses: List<YangzhaiHouseResponse>
        get() = houses.filterNot { it.isLocalExample }

    val hasStartedLoading: Boolean
        get() = hasLoaded

    val isShowingLocalExample: Boolean
        get() = selectedHouse?.isLocalExample == true

    val canWriteRemote: Boolean
        get() = session?.isLocalPreview == false

    val hasCreatedIntakeHouse: Boolean
        get() = intakeHouseId != null && selectedHouse?.id == intakeHouseId

}

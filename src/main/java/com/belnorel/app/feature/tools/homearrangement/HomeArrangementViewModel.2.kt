package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeArrangementViewModel(
    internal val network: HomeArrangementRepository,
    private val scope: CoroutineScope,
) {
    private var session: UserSession? = null
    private var hasLoaded: Boolean = false
    private var intakeHouseId: String? = null
    private var loadRequestID: String? = null
    private var referenceRequestID: String? = null
    private var planWorkflowRequestID: String? = null
    private var currentPlanRequestID: String? = null

    fun load(force: Boolean = false) {
        refreshCompassMeasurements()
        if (!force && hasLoaded) return

        // This is set before the session check, so after a call without a session, later calls
        // return early unless force is passed.
        hasLoaded = true
        val session = this.session
        if (session == null) {
            loading = false
            loadErrorMessage = "本机资料暂未连接，联网后可读取和保存你的住宅档案。"
            return
        }
        if (session.isLocalPreview) {
            loadErrorMessage = null
            usePresetArchives()
            return
        }
        val requestID = UUID.randomUUID().toString()
        val requestContext = sessionContext(session)
        loadRequestID = requestID
        loading = true
        loadErrorMessage = null
        message = null
        scope.launch {
            try {
                val rawHouses = network.fetchYangzhaiHouses(session)
                // Drop stale responses from an older request or a different session.
                if (loadRequestID != requestID || sessionContext(this@HomeArrangementViewModel.session) != requestContext) return@launch
                applyRemoteHouses(rawHouses)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the scope can stop the coroutine, instead of being
                // reported as a failed load.
                throw e
            } catch (e: Exception) {
                // The failure path runs the same staleness check, so an outdated error cannot
                // overwrite newer results or messages.
                if (loadRequestID != requestID || sessionContext(this@HomeArrangementViewModel.session) != requestContext) return@launch
                logError("房屋档案加载失败 error=${e.localizedDescription}")
                // Already loaded real houses are kept on failure; the blocking error and the empty
                // list only apply when there is nothing to show.
                if (realHouses.isEmpty()) {
                    houses = emptyList()
                    selectedHouseId = null
                    loadErrorMessage = "房屋档案暂时无法读取，请检查网络后重试。"
                }
                showMessage("房屋档案暂时无法读取，请稍后重试")
            }
            // Only the newest request may clear the spinner, so an older request finishing late
            // cannot hide the loading state of a newer one.
            if (loadRequestID == requestID) loading = false
        }
    }

    fun selectHouse(house: YangzhaiHouseResponse) {
        Analytics.content(
            AnalyticsEvent.contentOpen,
            "house_archive",
            properties = mapOf("kind" to AnalyticsValue.string(if (house.isLocalExample) "example" else "real")),
        )
        selectedHouseId = house.id
        // Per-house state is reset here; cached reference and preview data for the new house are
        // reused when present.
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
        pollingRecognition = false
        loadingReference = false
        if (house.isLocalExample) {
            reference = HomeArrangementPresetCatalog.reference(house)
            resolvingHouse = false
            return
        }
        val session = this.session ?: return
        if (session.isLocalPreview) return
        scheduleArchivePreviewPrewarm(house.id, session)
        // The token ties the async result to this selection, so a later selection can supersede
        // it.
        val token = beginResolving()
        scope.launch {
            try {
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
        intakeDraft = intakeDraft.copy(houseName = suggestedNewHouseName())
        editorPresented = false
        planIntakePresented = true
    }

    fun beginEdit() {
        val house = selectedHouse ?: return
        // Examples and read-only sessions cannot be edited remotely, so this falls back to
        // creating a new archive.
        if (house.isLocalExample || !canWriteRemote) {
            beginCreate()
            return
        }
        editorMode = HomeArrangementEditorMode.Edit(house.id)
        planIntakePresented = false
        draft = HomeArrangementDraft.fromHouse(house)
        val recommendedArea = currentPlan?.geometry?.areaSummary?.recommendedAreaM2
        // The area from the recognized plan only fills an empty field, so user input is never
        // overwritten.
        if (draft.areaM2Text.isEmpty() && recommendedArea != null) {
            draft = draft.copy(areaM2Text = formatOneDecimal(recommendedArea))
        }
        draftStep = HomeArrangementJourneyStep.archive
        editorPresented = true
        refreshCompassMeasurements()
    }

    fun cancelEditing() {
        if (isSaving) return
        editorPresented = false
        editorMode = null
        draft = HomeArrangementDraft()
        draftStep = HomeArrangementJourneyStep.archive
    }

    fun cancelPlanIntake() {
        if (isUploadingPlan) return
        planIntakePresented = false
    }

    fun setIntakeImage(data: ByteArray) {
        // The limit is 15 MiB, which is 15,728,640 bytes.
        if (data.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        intakeImageData = data
        Analytics.track(
            AnalyticsEvent.onboardingStep,
            mapOf("flow" to AnalyticsValue.string("house_plan_intake"), "step" to AnalyticsValue.string("image_selected")),
        )
        // A new image invalidates the earlier north confirmation and any recognition task.
        intakeDraft = intakeDraft.copy(isNorthConfirmed = false)
        recognitionTask = null
    }

    fun confirmIntakeNorth(direction: HomeDirection) {
        // Directions without a center angle cannot be confirmed, so they are ignored.
        if (direction.centerDegrees == null) return
        intakeDraft = intakeDraft.copy(northDirection = direction)
        Analytics.track(
            AnalyticsEvent.onboardingStep,
            mapOf("flow" to AnalyticsValue.string("house_plan_intake"), "step" to AnalyticsValue.string("north_confirmed")),
        )
        intakeDraft = intakeDraft.copy(isNorthConfirmed = true)
    }

    private fun suggestedNewHouseName(): String {
        val existingNames = realHouses.map { it.name.trimmingWhitespacesAndNewlines() }.toSet()
        if ("我的家" !in existingNames) return "我的家"
        // With 3 real houses and "我的家" taken, numbering starts at "家宅 4" and skips names already
        // in use; it never goes below 2.
        var index = maxOf(realHouses.size + 1, 2)
        while ("家宅 $index" in existingNames) {
            index += 1
        }
        return "家宅 $index"
    }

    fun advanceDraft() {
        // At the last step no entry matches, so the step stays unchanged; retreat behaves the same
        // at the first step.
        draftStep = HomeArrangementJourneyStep.entries.firstOrNull { it.rawValue == draftStep.rawValue + 1 } ?: return
    }

    fun retreatDraft() {
        draftStep = HomeArrangementJourneyStep.entries.firstOrNull { it.rawValue == draftStep.rawValue - 1 } ?: return
    }

    fun addLayoutItem(kind: HomeLayoutKind = HomeLayoutKind.livingRoom) {
        if (draft.layoutItems.size >= 30) {
            showMessage("一份宅档最多记录 30 个空间落点")
            return
        }
        draft = draft.copy(
            layoutItems = draft.layoutItems + HomeLayoutItemDraft(kind = kind, title = kind.title),
        )
    }

    fun removeLayoutItem(id: String) {
        draft = draft.copy(layoutItems = draft.layoutItems.filterNot { it.id == id })
    }

}

package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.session.UserSession
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the selected house's arrangement reference and plan-upload workflow state, with request
 * IDs so results from superseded requests are dropped.
 */
class HomeArrangementViewModel(
    private val scope: CoroutineScope,
    private val network: HomeArrangementRepository,
) {
    var session: UserSession? = null
        private set
    private var referenceRequestID: String? = null
    private var planWorkflowRequestID: String? = null
    suspend fun loadReference() {
        val house = selectedHouse ?: return
        // Local examples come from the catalog without a network call; clearing referenceRequestID
        // makes any in-flight fetch discard its result.
        if (house.isLocalExample) {
            referenceRequestID = null
            setReference(HomeArrangementPresetCatalog.reference(house))
            setLoadingReference(false)
            return
        }
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val requestID = UUID.randomUUID().toString()
        val houseID = house.id
        // Recorded before suspending so a later call supersedes this one.
        referenceRequestID = requestID
        setLoadingReference(true)
        try {
            val reference = network.fetchYangzhaiReference(
                houseID,
                selectedReferenceProfileId,
                false,
                currentSession,
            )
            // Drop results of a superseded request or of a house that is no longer selected.
            if (referenceRequestID != requestID || selectedHouse?.id != houseID) return
            setReference(reference)
            archiveReferences = archiveReferences + (houseID to reference)
        } catch (cancellation: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being shown as a load
            // failure.
            throw cancellation
        } catch (error: Exception) {
            if (referenceRequestID != requestID || selectedHouse?.id != houseID) return
            logError("安宅参考加载失败 houseId=$houseID error=${error.getLocalizedDescription()}")
            showMessage("布置参考暂时无法读取，宅档资料仍可查看")
        }
        // A newer request owns the loading flag, so only the current one clears it.
        if (referenceRequestID == requestID) setLoadingReference(false)
    }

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
        // 15 * 1024 * 1024 = 15,728,640 bytes; larger files are rejected before any state changes.
        if (fileData.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        val requestID = UUID.randomUUID().toString()
        planWorkflowRequestID = requestID
        // Set before launching so a second call stops at the guard above.
        isUploadingPlan = true
        Analytics.form("house_plan_upload", AnalyticsResult.success, 1, mapOf("kind" to AnalyticsValue.string("reupload")))
        // Cached preview and reference for this house are dropped so they are not shown alongside
        // the new plan.
        archivePreviews = archivePreviews - house.id
        archiveReferences = archiveReferences - house.id
        setPlanImageData(null)
        setPlanBodyImageData(null)
        setPlanDraft(null)
        setRecognitionTask(null)
        setSelectedSection(HomeArrangementSection.structure)
        scope.launch {
            try {
                val upload = network.uploadYangzhaiPlan(house.id, fileData, fileName, mimeType, currentSession)
                if (planWorkflowRequestID != requestID || selectedHouse?.id != house.id) return@launch
                val task = network.startYangzhaiPlanRecognition(
                    house.id,
                    upload.uploadId,
                    userNorthDegrees,
                    currentSession,
                )
                setRecognitionTask(task)
                // Cleared before polling starts, so a new upload may begin while recognition is
                // still polled.
                isUploadingPlan = false
                pollRecognition(house.id, task.taskId, requestID, currentSession)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                // Errors from a superseded workflow leave the newer workflow's flags untouched.
                if (planWorkflowRequestID != requestID) return@launch
                isUploadingPlan = false
                setPollingRecognition(false)
                Analytics.appError("house_plan_upload", Analytics.errorKind(error))
                showMessage(error.getLocalizedDescription())
            }
        }
    }

}

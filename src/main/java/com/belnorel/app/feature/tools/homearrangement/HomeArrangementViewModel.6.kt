package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows part of the class HomeArrangementViewModel. This part covers the house plan intake
// flow: it validates the intake draft, creates a house from the uploaded plan in the background,
// and then polls for recognition. Members of the class used here and declared in other parts:
//   planDraft: HomePlanDraft? (private setter)
//   recognitionTask: HomePlanRecognitionTask? (private setter)
//   planImageData: ByteArray? (private setter)
//   planBodyImageData: ByteArray? (private setter)
//   intakeImageData: ByteArray?
//   archivePreviews: Map<String, HomeArchivePreview> (private setter)
//   archiveReferences: Map<String, YangzhaiReferenceResponse> (private setter)
//   selectedHouseId: String?
//   selectedSection: HomeArrangementSection
//   isUploadingPlan: Boolean
//   isPollingRecognition: Boolean
//   intakeDraft: HomePlanIntakeDraft
//   selectedHouse: YangzhaiHouseResponse?
//   private fun suggestedNewHouseName(): String
//   fun uploadPlan(fileData: ByteArray, fileName: String, mimeType: String, userNorthDegrees: Double?)
//   private suspend fun pollRecognition(houseId: String, taskId: String, requestID: String, session: UserSession)
//   private fun replaceHouse(house: YangzhaiHouseResponse)
//   private fun showMessage(value: String)
class HomeArrangementViewModel(
    private val network: HomeArrangementRepository,
    private val scope: CoroutineScope,
) {
    private var session: UserSession? = null
    private var planWorkflowRequestID: String? = null

    private var intakeHouseId: String? = null

    fun createHouseFromPlan(fileName: String, mimeType: String) {
        if (isUploadingPlan || isPollingRecognition) return
        // The session is captured once so the background work keeps using it even if the property
        // changes.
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
        // 15 × 1024 × 1024 = 15,728,640 bytes.
        if (fileData.size > 15 * 1024 * 1024) {
            showMessage("户型图不能超过 15MB")
            return
        }
        val name = intakeDraft.name.trimmingWhitespacesAndNewlines()
        // An empty name falls back to the suggested name, so only the upper bound of 32 characters
        // is checked.
        val houseName = name.ifEmpty { suggestedNewHouseName() }
        if (houseName.length > 32) {
            showMessage("请填写 1–32 字的宅档名称")
            return
        }
        val provinceCode = intakeDraft.provinceName.trimmingWhitespacesAndNewlines()
        val cityCode = intakeDraft.cityName.trimmingWhitespacesAndNewlines()
        // Province and city must be given together or both left empty.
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

        val existingIntakeHouseId = intakeHouseId
        val currentSelectedHouseId = selectedHouse?.id
        // A new house is created only when no intake house exists yet or the selection has moved
        // away from it. Otherwise the plan goes to the existing house, so retrying never creates a
        // second archive.
        if (existingIntakeHouseId == null || existingIntakeHouseId != currentSelectedHouseId) {
            val requestID = UUID.randomUUID().toString()
            // Each create run is stamped with a fresh ID. Results and errors from an older run are
            // dropped once a newer run replaces this value.
            planWorkflowRequestID = requestID
            isUploadingPlan = true
            // Cached preview and reference data of the previously selected house are discarded
            // before the new house replaces it.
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
                    selectedHouseId = response.house.id
                    // Recording the created house lets the next call with the same selection
                    // upload to it instead of creating another.
                    intakeHouseId = response.house.id
                    recognitionTask = response.recognition
                    HomeTimelineNotification.postInvalidation()
                    // Uploading ends before polling starts. The guard at the top still blocks
                    // re-entry while polling runs.
                    isUploadingPlan = false
                    pollRecognition(response.house.id, response.recognition.taskId, requestID, currentSession)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Failures from pollRecognition also land here, so both busy flags are
                    // cleared.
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

}

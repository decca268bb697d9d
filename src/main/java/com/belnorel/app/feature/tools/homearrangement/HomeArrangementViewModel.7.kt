package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class HomeArrangementViewModel(
    private val network: HomeArrangementRepository,
) {
    var selectedHouse by mutableStateOf<YangzhaiHouseResponse?>(null)
        private set
    private var session: UserSession? = null
    private var planWorkflowRequestID: String? = null

    var pollingRecognition by mutableStateOf(false)

    var savingPlan by mutableStateOf(false)

    var planDraft by mutableStateOf<HomePlanDraft?>(null)
        private set

    private var recognitionTask by mutableStateOf<HomePlanRecognitionTask?>(null)

    private var planImageData by mutableStateOf<ByteArray?>(null)

    var planReviewPresented by mutableStateOf(false)

    var planIntakePresented by mutableStateOf(false)

    private var intakeImageData by mutableStateOf<ByteArray?>(null)

    private suspend fun pollRecognition(
        houseId: String,
        taskId: String,
        houseRequestID: String,
        activeSession: UserSession,
    ) {
        pollingRecognition = true
        try {
            // At most 120 checks with an 800 ms pause after each one that is still pending, so
            // polling gives up after roughly 96 seconds plus request time.
            repeat(120) {
                // Stop once the plan workflow or the selected house has changed;
                // the polling flag is only cleared when the workflow changed.
                if (planWorkflowRequestID != houseRequestID || selectedHouse?.id != houseId) {
                    if (planWorkflowRequestID != houseRequestID) pollingRecognition = false
                    return
                }
                // A failed fetch is not retried. The outer catch ends polling and shows the error
                // text.
                val task = network.fetchYangzhaiPlanRecognition(houseId, taskId, activeSession)
                recognitionTask = task
                val draft = task.draft
                if (task.status == "reviewRequired" && draft != null) {
                    planDraft = draft
                    planImageData = runCatchingNonCancel {
                        network.fetchYangzhaiPlanImage(houseId, draft.source.uploadId, activeSession)
                    }
                    try {
                        // Confirming with no corrections is tried first. If that throws, the
                        // review sheet opens so the user can check the draft by hand.
                        confirmPlan(emptyList())
                        pollingRecognition = false
                        intakeImageData = null
                    } catch (error: CancellationException) {
                        throw error
                    } catch (_: Exception) {
                        pollingRecognition = false
                        intakeImageData = null
                        planIntakePresented = false
                        planReviewPresented = true
                        showMessage("有几处需要你看一眼，核对后再确认")
                    }
                    return
                }
                if (task.status == "failed") {
                    Analytics.appError("house_plan_recognition", "failed")
                    pollingRecognition = false
                    showMessage(task.failureMessage ?: "户型自动识别失败，请换一张更清晰的图片")
                    return
                }
                delay(800)
            }
            pollingRecognition = false
            showMessage("识别仍在进行，可以稍后回到宅图继续查看")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            pollingRecognition = false
            showMessage(getLocalizedDescription(error))
        }
    }

    suspend fun savePlanCorrections(operations: List<HomePlanPatchOperation>) {
        val house = selectedHouse ?: return
        val draft = planDraft ?: return
        val activeSession = session ?: return
        // Local preview sessions and empty operation lists never reach the network, and planDraft
        // stays unchanged.
        if (activeSession.isLocalPreview || operations.isEmpty()) return
        savingPlan = true
        try {
            // The request carries the current draft revision. The returned draft replaces
            // planDraft, so the next patch sends its revision.
            planDraft = network.patchYangzhaiPlanDraft(
                house.id,
                draft.id,
                HomePlanPatchDraftRequest(draft.revision, operations),
                activeSession,
            )
        } finally {
            savingPlan = false
        }
    }
}

package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.UserSession
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class HomeArrangementViewModel(
    private val scope: CoroutineScope,
) {
    internal val network: HomeArrangementRepository = HomeArrangementRepository()

    var session: UserSession? = null

    private var currentPlanRequestID: String? = null

    /**
     * Local example houses and preview sessions never reach the network.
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
            // A newer call has replaced this request's ID, or the user switched houses while the
            // fetch ran, so this result is stale and is dropped.
            if (currentPlanRequestID != requestID) return
            if (selectedHouse?.id != house.id) return
            currentPlan = plan
            val uploadID = plan.sourceUploadId
            if (plan.sourceImageAvailable && uploadID != null) {
                // Fetch the source image and the body image in parallel.
                val images = coroutineScope {
                    val front = async { loadSourceImage(house, uploadID, currentSession) }
                    val body = async { loadBodyImage(house, uploadID, currentSession) }
                    front.await() to body.await()
                }
                planImageData = images.first
                planBodyImageData = images.second
                archivePreviews = archivePreviews +
                    (house.id to HomeArchivePreview(plan = plan, imageData = images.first, bodyImageData = images.second))
            } else {
                planImageData = null
                planBodyImageData = null
                archivePreviews = archivePreviews + (house.id to HomeArchivePreview(plan = plan, imageData = null, bodyImageData = null))
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the generic Exception catch below does not swallow it.
            throw error
        } catch (error: Exception) {
            // A failure from a superseded request must not clear what a newer request is showing.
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

    fun deletePlanImage() {
        val house = selectedHouse ?: return
        val plan = currentPlan ?: return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        scope.launch {
            try {
                network.deleteYangzhaiPlanImage(house.id, plan.planVersion, currentSession)
                network.clearYangzhaiPlanImageCache()
                // The cached preview is removed before reloading; otherwise loadCurrentPlan would
                // show the deleted image again.
                archivePreviews = archivePreviews - house.id
                planImageData = null
                planBodyImageData = null
                // loadCurrentPlan handles its own failures, so the success message still shows if
                // the refresh fails.
                loadCurrentPlan()
                showMessage("户型图像已删除，确认几何与分析仍然保留")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
        }
    }

    fun getPlanStatusTitle(): String {
        // The checks run in priority order: an upload in progress outranks recognition, then the
        // draft, then the confirmed plan.
        return when {
            isUploadingPlan -> "上传中"
            isPollingRecognition -> "识别中 ${recognitionTask?.progress ?: 0}%"
            planDraft != null -> "待复核"
            currentPlan != null -> "已确认 v${currentPlan?.planVersion ?: 0}"
            else -> "未上传"
        }
    }

    fun getOrientationStatusTitle(): String {
        val house = selectedHouse ?: return "待补"
        // A boundary warning outranks even a measured facing.
        if (reference?.orientation?.boundaryWarning == true) return "接近分界"
        if (house.facingDegrees != null) return "已实测"
        val inference = currentPlan?.facingInference
        if (inference?.status == "inferred" || inference?.status == "provisional") {
            // Without a sitting/facing label, a known north angle still counts as oriented.
            val direction = inference.sittingFacingLabel ?: return currentPlan?.geometry?.north?.degreesFromImageTopClockwise?.let { "九宫已定向" } ?: "待确认"
            return if (inference.status == "provisional") "$direction·初判" else direction
        }
        return if (currentPlan?.geometry?.north?.degreesFromImageTopClockwise != null) "九宫已定向" else "待确认"
    }

}

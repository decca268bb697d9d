package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// Reopens a saved plan for correction and confirms a plan draft.
public class HomeArrangementViewModel(
    private var session: UserSession?,
    internal val network: HomeArrangementRepository,
    private val scope: CoroutineScope,
) {

    @Suppress("CyclomaticComplexMethod", "ReturnCount")
    public fun reopenPlanForCorrection() {
        val house = selectedHouse ?: return
        if (isSavingPlan) return
        if (house.isLocalExample) return
        val currentSession = session
        if (currentSession == null || currentSession.isLocalPreview) return
        // This is set before launching, so a repeated call is rejected by the check above.
        isSavingPlan = true
        scope.launch {
            try {
                val draft = network.reopenYangzhaiCurrentPlan(
                    houseId = house.id,
                    session = currentSession,
                )
                // A failed image download still lets the draft open for review, just without the
                // image.
                planImageData = runCatchingNonCancel {
                    network.downloadToData(draft.originalImageUrl, currentSession)
                }
                planDraft = draft
                planReviewPresented = true
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it ends the coroutine instead of being shown to the
                // user as an error message.
                throw error
            } catch (error: Exception) {
                showMessage(getLocalizedDescription(error))
            } finally {
                isSavingPlan = false
            }
        }
    }

    @Suppress("CyclomaticComplexMethod", "ReturnCount")
    public suspend fun confirmPlan(operations: List<HomePlanPatchOperation>) {
        if (operations.isNotEmpty()) {
            // Corrections are saved before any guard, so they are sent even when no house or draft
            // is selected, and a failure here propagates before isSavingPlan is set.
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
            val draftNorth = draft.north.degreesFromImageTopClockwise
            val savedNorth = version.grid.northDegrees
            // The check is skipped when either direction is null; a difference above 0.001 degrees
            // fails the confirmation after the server has already accepted it.
            if (draftNorth != null &&
                savedNorth != null &&
                abs(draftNorth - savedNorth) > 0.001
            ) {
                throw HomeArrangementValidationError.InvalidNumber("方向保存结果不一致，请重新确认")
            }
            // Cached plan state is cleared before the reloads below.
            planReviewPresented = false
            planIntakePresented = false
            planDraft = null
            setRecognitionTask(null)
            archivePreviews = archivePreviews - house.id
            archiveReferences = archiveReferences - house.id
            setCurrentPlan(null)
            planImageData = null
            planBodyImageData = null
            setReference(null)
            HomeTimelineNotification.postInvalidation()
            loadCurrentPlan()
            // A failed house refresh keeps the existing house and selection.
            runCatchingNonCancel { network.fetchYangzhaiHouse(house.id, currentSession) }?.let { fresh ->
                replaceHouse(fresh)
                selectedHouseId = fresh.id
            }
            loadReference()
            selectedSection = HomeArrangementSection.overview
            Analytics.content(
                event = AnalyticsEvent.contentComplete,
                section = "house_plan",
                properties = mapOf(
                    "kind" to AnalyticsValue.string(if (operations.isEmpty()) "auto" else "corrected"),
                ),
            )
            showMessage("户型已建好，结果在下面")
        } finally {
            isSavingPlan = false
        }
    }

}

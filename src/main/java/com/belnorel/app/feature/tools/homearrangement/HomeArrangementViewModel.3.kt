package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import java.time.temporal.ChronoUnit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeArrangementViewModel(
    private val network: HomeArrangementRepository,
    private val measurementStore: HomeCompassMeasurementReader,
    private val scope: CoroutineScope,
) {
    private var session: UserSession? = null

    fun toggleResidentProfile(profileId: String) {
        // Removing a resident also removes them from every layout item, so no item lists a user
        // who is not a resident.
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
        val itemIndex = draft.layoutItems.indexOfFirst { it.id == itemId }
        if (itemIndex < 0) return
        // Only residents may be marked as users of a layout item.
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

    fun reconcileDraftProfileLinks(availableProfileIds: Set<String>) {
        // An empty set returns without changes, so no layout item loses its users.
        if (availableProfileIds.isEmpty()) return
        val retainedResidents = draft.residentProfileIds.intersect(availableProfileIds)
        draft = draft.copy(
            layoutItems = draft.layoutItems.map { it.copy(usedByProfileIds = it.usedByProfileIds.intersect(retainedResidents)) },
        )
    }

    fun refreshCompassMeasurements() {
        setCompassMeasurements(
            measurementStore.load()
                .filter { it.targetCode == "house" || it.targetCode == "entrance" }
                .sortedByDescending { it.heading },
        )
    }

    fun applyCompassMeasurement(record: HomeCompassMeasurement) {
        // Folds any heading into the 0..360 range: -30 becomes -30 + 360 = 330, and 370 becomes
        // 10.
        val normalizedHeading = ((record.heading % 360) + if (record.heading < 0) 360 else 0)
        val localRecordedAt = record.createdAt.truncatedTo(ChronoUnit.SECONDS).toString()
        // An unknown north reference falls back to magnetic.
        val referenceCode = HeadingReference.fromRawValue(record.northReference) ?: HeadingReference.magnetic
        val accuracyText = record.accuracy?.let { formatOneDecimal(it.toDouble()) } ?: ""
        draft = if (record.targetCode == "entrance") {
            draft.copy(
                entranceAngleDegrees = formatOneDecimal(normalizedHeading),
                entranceSitting = HomeDirection.resolve(normalizedHeading),
                entranceReferenceCode = referenceCode,
                entranceCompassAccuracyMeters = accuracyText,
                entranceMeasurementRecordedAt = localRecordedAt,
            )
        } else {
            draft.copy(
                angleDegrees = formatOneDecimal(normalizedHeading),
                sittingDirection = HomeDirection.resolve(normalizedHeading),
                referenceCode = referenceCode,
                compassAccuracyMeters = accuracyText,
                measurementRecordedAt = localRecordedAt,
            )
        }
        showMessage(if (record.targetCode == "entrance") "已采用这次门向测量" else "已采用这次宅向测量")
    }

    fun saveDraft() {
        if (isSaving) return
        val houseId = (editorMode as? HomeArrangementEditorMode.Edit)?.houseId ?: run {
            showMessage("请先选择要补充资料的宅档")
            return
        }
        // The session is captured once, so the update and the reload use the same session.
        val savedSession = session
        if (savedSession == null || savedSession.isLocalPreview) {
            showMessage("本机资料连接后即可保存真实宅档")
            return
        }
        // The request is built before isSaving is set, so a draft that fails to build shows its
        // message and starts no save.
        val request = try {
            draft.makeRequest()
        } catch (error: Exception) {
            showMessage(error.getLocalizedDescription())
            return
        }

        // Set before launching so that a second call returns at the isSaving check while this save
        // is in flight.
        isSaving = true
        scope.launch {
            try {
                val house = network.updateYangzhaiHouse(houseId, request, savedSession)
                replaceHouse(house)
                Analytics.content(AnalyticsEvent.contentEdit, "house_archive")
                if (!house.primary) ensureLocalPrimary(house.id)
                selectedHouseId = house.id
                selectedReferenceProfileId = null
                invalidateReference()
                HomeTimelineNotification.postInvalidation()
                editorPresented = false
                editorMode = null
                draft = HomeArrangementDraft()
                draftStep = HomeArrangementJourneyStep.archive
                // The house is already saved at this point, so a failed list reload only logs and
                // falls back to loadReference without reporting the save as failed.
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
}

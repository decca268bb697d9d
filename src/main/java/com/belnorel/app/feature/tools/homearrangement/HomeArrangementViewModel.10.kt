package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.session.UserSession
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class HomeArrangementViewModel(
    private val scope: CoroutineScope,
) {
    private var session: UserSession? = null
    private var referenceRequestID: String? = null
    private var resolveToken: String? = null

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

    private fun usePresetArchives() {
        houses = HomeArrangementPresetCatalog.houses
        archiveReferences = houses.associate { house -> house.id to HomeArrangementPresetCatalog.reference(house) }
        selectedHouseId = houses.firstOrNull { it.primary }?.id ?: houses.firstOrNull()?.id
        reference = selectedHouseId?.let(archiveReferences::get)
        loadErrorMessage = null
        message = null
    }

    private fun applyRemoteHouses(result: List<YangzhaiHouseResponse>, preferredHouseId: String? = null) {
        // An empty server list also clears the stored snapshot, so an old house list is not
        // restored later.
        if (result.isEmpty()) {
            HomeArrangementSnapshotStore.setLast(null)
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
        // Keep the preferred or current selection if it still exists. Otherwise fall back to the
        // primary house, then to the first house.
        var next = preferredHouseId ?: selectedHouseId
        if (houses.none { it.id == next }) {
            next = houses.firstOrNull { it.primary }?.id ?: houses.firstOrNull()?.id
        }
        selectedHouseId = next
        // The held reference belongs to another house. Use the archived reference for the new
        // selection, or null if there is none.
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
        val token = beginResolving()
        persistSnapshot()
        scope.launch {
            resolveSelectedHouse(token)
        }
    }

    private fun beginResolving(): String {
        val token = UUID.randomUUID().toString()
        resolveToken = token
        // The flag is raised only when the reference or plan is missing. When both are already
        // cached, reloading does not count as resolving.
        resolvingHouse = reference == null || currentPlan == null
        return token
    }

    private fun endResolving(token: String) {
        // A resolve that was overtaken by a newer one must not clear the flag, because the newer
        // one is still running.
        if (resolveToken != token) return
        resolvingHouse = false
    }

    private suspend fun resolveSelectedHouse(token: String) {
        // Both loads run at once. The coroutine scope waits for both before the token is ended and
        // the snapshot is saved.
        coroutineScope {
            val referenceJob = async { loadReference(silent = true) }
            val planJob = async { loadPlan(silent = true) }
            referenceJob.await()
            planJob.await()
        }
        endResolving(token)
        persistSnapshot()
    }

    private fun persistSnapshot() {
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val context = sessionContext(currentSession) ?: return
        // Nothing is saved when only local examples remain. When something is saved, the full list
        // is stored.
        val remoteOnly = houses.filter { !it.isLocalExample }
        if (remoteOnly.isEmpty()) return
        HomeArrangementSnapshotStore.setLast(
            HomeArrangementSnapshotStore.Snapshot(
                sessionContext = context,
                houses = houses,
                preferredHouseId = selectedHouseId,
                previewsByHouseId = archivePreviews,
                referencesByHouseId = archiveReferences,
            ),
        )
    }

    private fun replaceHouse(house: YangzhaiHouseResponse) {
        // Local examples and the old copy of this house are dropped. A primary replacement removes
        // the primary flag from every other house.
        var nextHouses = houses.filter { !it.isLocalExample && it.id != house.id }
        if (house.primary) {
            nextHouses = nextHouses.map { current ->
                if (current.primary) current.copy(primary = false) else current
            }
        }
        houses = sorted(nextHouses + house)
    }

    private fun sorted(values: List<YangzhaiHouseResponse>): List<YangzhaiHouseResponse> {
        // Primary houses come first, then houses ordered by updatedAt as strings, newest first. A
        // null updatedAt counts as an empty string and sorts last.
        return values.sortedWith { left, right ->
            if (left.primary != right.primary) {
                if (left.primary) -1 else 1
            } else {
                (right.updatedAt.orEmpty()).compareTo((left.updatedAt.orEmpty()))
            }
        }
    }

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

}

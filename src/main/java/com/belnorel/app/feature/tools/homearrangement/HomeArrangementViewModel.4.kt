package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.network.localizedDescription
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Manages Yangzhai (home arrangement) draft state and persistence. */
class HomeArrangementViewModel(private val network: HomeArrangementRepository) {
    private var session: UserSession? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main keeps state
     * changes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun makeSelectedHousePrimary() {
        val house = selectedHouse?.takeUnless { it.primary || it.isLocalExample } ?: return
        // The session is captured once, so the whole request uses the same one even if the
        // property changes.
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        val draft = HomeArrangementDraft.fromHouse(house).copy(isPrimary = true)
        // Validation runs before isSaving is set, so an invalid draft never leaves the flag
        // raised.
        val request = try {
            draft.makeRequest()
        } catch (error: HomeArrangementValidationError) {
            showMessage(error.localizedDescription)
            return
        }
        isSaving = true
        scope.launch {
            try {
                val saved = network.updateYangzhaiHouse(house.id, request, currentSession)
                replaceHouse(saved)
                selectedHouseId = saved.id
                HomeTimelineNotification.postInvalidation()
                // The update has already succeeded here, so a reload failure gets its own message
                // rather than reporting the save as failed.
                try {
                    reloadRemoteHouses(saved.id, currentSession)
                    Analytics.setting("house_primary", "changed")
                    showMessage("已设为主宅")
                } catch (error: CancellationException) {
                    // Rethrow cancellation so it ends the coroutine instead of being shown as a
                    // failed save.
                    throw error
                } catch (error: Exception) {
                    logError("主宅已更新但列表同步失败 error=${error.localizedDescription}")
                    showMessage("已设为主宅，列表将在稍后重新同步")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
            isSaving = false
        }
    }

    fun deleteSelectedHouse() {
        val house = selectedHouse?.takeUnless { it.isLocalExample } ?: return
        // Stops a second delete from starting while one is still running.
        if (isDeleting) return
        val currentSession = session ?: return
        if (currentSession.isLocalPreview) return
        isDeleting = true
        scope.launch {
            try {
                network.deleteYangzhaiHouse(house.id, currentSession)
                Analytics.content(AnalyticsEvent.contentDelete, "house_archive")
                network.clearYangzhaiPlanImageCache()
                removeHouseLocally(house)
                HomeTimelineNotification.postInvalidation()
                try {
                    reloadRemoteHouses(null, currentSession)
                    showMessage("宅档已删除")
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    logError("宅档已删除但列表同步失败 error=${error.localizedDescription}")
                    // Reload failed after a successful delete, so the reference data is refreshed
                    // instead.
                    loadReference()
                    showMessage("宅档已删除，列表将在稍后重新同步")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                showMessage(error.localizedDescription)
            }
            isDeleting = false
        }
    }

    fun selectReferenceProfile(profileId: String) {
        selectedReferenceProfileId = profileId
        scope.launch { loadReference() }
    }

}

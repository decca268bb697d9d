/*
 * Adapts AppSession, SeasonViewModel and WenDaoHomeModel to RootContentPort, so root code can
 * refresh the season session and pre-warm home cards without depending on those types. Every
 * method reads the session's current selected profile and user session at call time instead of
 * caching them.
 */
package com.belnorel.app.root

import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.biography.TodayBiographyCardModel
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.today.wendao.WenDaoHomeModel

class AppRootContentPort(
    private val session: AppSession,
    private val seasonViewModel: SeasonViewModel,
    private val wenDao: WenDaoHomeModel,
) : RootContentPort {
    override fun updateSeasonSession() {
        seasonViewModel.updateSession(session.userSession.value)
    }

    override fun wenDaoUsesRemoteContent(): Boolean = wenDao.usesRemoteContent

    override suspend fun prewarmWenDao() {
        wenDao.loadRemoteIfNeeded(false)
    }

    override suspend fun warmBiographyCard() {
        TodayBiographyCardModel.warmUp(
            profile = session.selectedProfile,
            session = session.userSession.value,
        )
    }

    override suspend fun warmDayBook() {
        // If userSession is null, the elvis return leaves the function before ensure is called, so
        // the day book is warmed only for a non-null session.
        TodayReferenceDayBookStore.shared.ensure(
            profile = session.selectedProfile,
            session = session.userSession.value ?: return,
        )
    }
}

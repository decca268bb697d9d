package com.belnorel.app.core

import com.belnorel.app.core.analytics.AnalyticsConsent
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Fresh in-memory preferences with analytics off, so no earlier test's keys are read and no event upload reaches a stand-in server. */
fun installTestPreferences() {
    AppPreferences.installForTest(AppPreferences.inMemory())
    AppPreferences.shared.setBool(AnalyticsConsent.defaultsKey, false)
    AnalyticsConsent.resetCacheForTest()
}

/** An anonymous session signed in against the loopback server `lingqi.apiRoot` points at, with its profiles loaded. */
fun signedInSession(scope: CoroutineScope): AppSession {
    val renewal = AnonymousSessionRenewalCenter()
    return AppSession(AppNetworkClient(renewal), AppSessionHooks(), scope, renewalCenter = renewal)
        .also { runBlocking { it.bootstrap() } }
}

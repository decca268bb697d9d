package com.belnorel.app.feature.tools.poetry

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shell.toolpage.ToolPageEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** The env CoreToolPage hands a tool entry, with navigation that goes nowhere (tool-entry tests of poetry, match, reference). */
fun toolEnv(profile: HomeProfile) = ToolPageEnv(
    profile, SeasonViewModel(), Color.Gray, {}, {}, {}, {}, {}, {}, {}, {}, false, {}, null, null, null, null,
)

/** An anonymous session signed in against the loopback server `lingqi.apiRoot` points at, with its profiles loaded. */
fun signedInSession(scope: CoroutineScope): AppSession {
    val renewal = AnonymousSessionRenewalCenter()
    return AppSession(AppNetworkClient(renewal), AppSessionHooks(), scope, renewalCenter = renewal)
        .also { runBlocking { it.bootstrap() } }
}

/*
 * Builds a lambda that reads the current user session from the app session each time it is called.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.session.UserSession

object WishOracleDefaults {
    @Composable
    fun userSession(): () -> UserSession? {
        val session = LocalAppSession.current
        // Keyed on session, so the lambda changes only when a new session is provided; reading
        // value inside defers it to call time.
        return remember(session) { { session.userSession.value } }
    }
}

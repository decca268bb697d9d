/*
 * Renews a stale anonymous session by logging in again with the installation credential through a
 * new network client. A reply that is not anonymous or names a different identity is rejected with
 * an error, so a renewal can never switch identities.
 */
package com.belnorel.app.core.network

import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.UserSession

internal object DefaultRenewalAction : AnonymousSessionRenewalCenter.RenewalAction {
    override suspend fun renew(staleSession: UserSession): UserSession {
        val client = AppNetworkClient()
        val response = client.anonymousLogin(AppInstallationIdentity.credential)
        val renewed = UserSession(
            response.token,
            response.identityId,
            response.identityType,
            response.nickname,
            false
        )
        // The thrown error reaches every caller awaiting the shared renewal task.
        if (
            !renewed.isAnonymous ||
            renewed.identityId != staleSession.identityId ||
            renewed.identityType != staleSession.identityType
        ) {
            throw AppNetworkError.serverMessage("本机资料续期响应无效")
        }
        return renewed
    }
}

/*
 * Groups optional card data and IDs with a profile name and a lambda that returns a nullable
 * UserSession whenever it is called.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.session.UserSession

class AskChatSeed(
    val card: AskCard?,
    val detail: AskCardDetail?,
    val conversationID: String?,
    val profileID: String?,
    val profileName: String,
    val sessionProvider: () -> UserSession?
)

/*
 * Turns the optional user session into text for the profile hub: a short account status label, a
 * longer explanatory note and a display name. Each function handles a null session first, then a
 * local preview session, and only then looks at the identity.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

import java.util.Locale

object ProfileHubAccountWords {
    fun status(userSession: UserSession?): String {
        if (userSession == null) return "本机离线"
        if (userSession.isLocalPreview) return "本地体验"
        // The identity type is lowercased with Locale.ROOT, so values like "SMS" or "Phone" match
        // on any device locale; unrecognised types fall through to the last branch.
        val type = userSession.identityType.lowercase(Locale.ROOT)
        return when {
            type == "android_anonymous" ||
                type == "ios_anonymous" -> "本机资料"
            type == "phone" ||
                type == "sms" -> "已绑定手机号"
            type == "apple" -> "已登录 Apple"
            else -> "已绑定恢复账号"
        }
    }

    fun note(userSession: UserSession?): String =
        when {
            userSession == null -> "现在是离线看，资料都在这台手机上。"
            userSession.isLocalPreview -> "本地体验里的资料不会上传。"
            userSession.isAnonymous -> "资料自动存在这台设备，不登录也能完整使用。"
            userSession.isApple ->
                "换手机后用同一个 Apple 账号登录，这个账号里的人物档案会回来。如果登录时选了「并入」，这台手机上原来的资料已经归到账号里，退出登录后这里会是一份新的空白本机资料。"
            else -> "换手机后用同一方式登录，人物档案会回来。"
        }

    fun name(userSession: UserSession?, selectedProfile: HomeProfile): String {
        val nick = userSession?.nickname?.trim()
        // A nickname that is blank after trimming counts as absent and falls back to the selected
        // profile.
        if (!nick.isNullOrEmpty()) return nick
        return when {
            userSession?.isAnonymous == true ->
                if (selectedProfile.isPreview) "本机用户" else selectedProfile.name
            selectedProfile.isPreview -> "体验用户"
            else -> selectedProfile.name
        }
    }
}

/*
 * Declares the server calls the session layer makes: anonymous sign-in, profile listing, creation
 * and deletion, account deletion and image cache warm-up. Optional operations get default bodies,
 * so an implementation only has to supply the abstract ones. Unsupported sign-in and merge throw a
 * displayable error, while the image calls do nothing.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.AuthSessionResponse
import com.belnorel.app.core.network.CreateProfileRequest
import com.belnorel.app.core.network.MergeAnonymousResponse
import com.belnorel.app.core.network.ProfileDTO

/**
 * 会话层使用的网络接口。
 */
interface AppSessionNetworking {
    suspend fun anonymousLogin(credential: String): AuthSessionResponse

    /**
     * 使用 Apple 身份令牌换取会话。默认实现抛出可展示的错误。
     */
    suspend fun appleLogin(identityToken: String, fullName: String?): AuthSessionResponse {
        throw AppNetworkError.serverMessage("当前网络层不支持 Apple 登录")
    }

    suspend fun fetchProfiles(session: UserSession): List<ProfileDTO>

    suspend fun createProfile(request: CreateProfileRequest, session: UserSession): ProfileDTO

    /** 删除档案，返回服务端的删除结果。 */
    suspend fun deleteProfile(id: String, session: UserSession): Boolean

    suspend fun deleteAccount(session: UserSession)

    /**
     * 带 Apple 授权码删除账号。默认实现忽略授权码，直接调用 [deleteAccount]。
     */
    suspend fun deleteAccount(session: UserSession, appleAuthorizationCode: String?) {
        // The two-argument overload forwards to the one-argument version, so overriding only that
        // version covers both deletion paths.
        deleteAccount(session)
    }

    /**
     * 把匿名账号的资料并入 Apple 会话。默认实现抛出可展示的错误。
     */
    suspend fun mergeAnonymousAccount(appleSession: UserSession, anonymousToken: String): MergeAnonymousResponse =
        throw AppNetworkError.serverMessage("当前网络层不支持并入本机资料")

    suspend fun prewarmYangzhaiPlanImages(session: UserSession) {}

    suspend fun clearYangzhaiPlanImageCache() {}
}

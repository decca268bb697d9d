/*
 * Closed set of Apple sign-in failures, each a singleton exception that carries a user-facing
 * message.
 */
package com.belnorel.app.feature.profile.deps

sealed class AppleSignInError(override val message: String) : Exception(message) {
    data object Canceled : AppleSignInError("已取消 Apple 登录")
    data object InvalidCredential : AppleSignInError("没有拿到有效的 Apple 凭证，请重试")
    /**
     * Thrown by AppleSignInProvider.Unavailable from authorize.
     */
    data object Unavailable : AppleSignInError("Android 版暂不支持 Apple 登录")
    data object Failed : AppleSignInError("Apple 登录暂时不可用，请稍后重试")
}

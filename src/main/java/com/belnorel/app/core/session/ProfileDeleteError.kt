/*
 * Profile deletion failures as singleton exceptions. errorDescription is also the exception
 * message shown to users.
 */
package com.belnorel.app.core.session

sealed class ProfileDeleteError(val errorDescription: String) : Exception(errorDescription) {
    object PreviewProfile : ProfileDeleteError("示例档案不能删除")
    object SessionUnavailable : ProfileDeleteError("网络连接恢复后即可管理档案")
    object ServerRejected : ProfileDeleteError("服务器未完成删除")
}

/*
 * Profile creation failures as singleton exceptions, each carrying its user-facing message in
 * errorDescription.
 */
package com.belnorel.app.core.session

sealed class ProfileCreateError(val errorDescription: String) : Exception(errorDescription) {
    object InvalidName : ProfileCreateError("请填写档案名称")
    object InvalidLocation : ProfileCreateError("请选择出生地点")
    object SessionUnavailable : ProfileCreateError("网络连接恢复后即可创建档案")
}

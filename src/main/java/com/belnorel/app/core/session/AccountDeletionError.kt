/*
 * Sealed account-deletion errors; each case's message is also exposed as errorDescription.
 */
package com.belnorel.app.core.session

sealed class AccountDeletionError(val errorDescription: String) : Exception(errorDescription) {
    object SessionUnavailable : AccountDeletionError("当前账号暂时无法删除，请联网后重试")
}

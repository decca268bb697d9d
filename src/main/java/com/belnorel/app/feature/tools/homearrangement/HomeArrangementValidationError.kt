/*
 * Models three ways archive creation input can fail and exposes one message per case, through both
 * errorDescription and Exception.message.
 */
package com.belnorel.app.feature.tools.homearrangement

/** 档案创建校验错误。 */
sealed class HomeArrangementValidationError : Exception() {
    data object InvalidName : HomeArrangementValidationError()
    data object InvalidLocation : HomeArrangementValidationError()
    /**
     * Its detail text is returned unchanged as the description.
     */
    data class InvalidNumber(val detail: String) : HomeArrangementValidationError()

    val errorDescription: String
        get() = when (this) {
            InvalidName -> "请填写 1–32 字的宅档名称"
            InvalidLocation -> "请把所在城市选完整，或者先不选"
            is InvalidNumber -> detail
        }

    override val message: String get() = errorDescription
}

/*
 * Thrown by withLaunchTimeoutOperation when its time limit passes; errorDescription repeats the
 * message.
 */
package com.belnorel.app.core.session

/**
 * 匿名登录超时错误。
 */
class AnonymousLoginTimeoutError : Exception("本机资料准备超时") {
    val errorDescription: String = "本机资料准备超时"
}

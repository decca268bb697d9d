/*
 * Publishes share requests through one observable pending slot, so Compose code watching it reacts
 * to each new request.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID

// 分享命令：pending = null 即无待分享。
class AskShareController {
    class Request(val question: String?, val answer: String) {
        val id: String = UUID.randomUUID().toString()   // 唯一：每次分享都是一条新请求
    }
    internal var pending by mutableStateOf<Request?>(null)
    /**
     * Overwrites any request not yet consumed instead of queueing it.
     */
    fun share(question: String?, answer: String) { pending = Request(question, answer) }
}

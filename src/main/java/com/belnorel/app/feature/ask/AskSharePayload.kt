/*
 * Carries what launch sends. fallbackText builds the text form and leaves out the question line
 * when the question is null or empty.
 */
package com.belnorel.app.feature.ask

import java.io.File

// 分享载荷：有图时分享 PNG，否则分享纯文字
class AskSharePayload(val imageFile: File?, val text: String) {
    companion object {
        fun fallbackText(question: String?, answer: String): String {
            val head = if (!question.isNullOrEmpty()) "问：$question\n\n" else ""
            return head + "答：$answer\n\n—— 来自灵栖「问问」，仅作文化资料与生活参考"
        }
    }
}

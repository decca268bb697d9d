/*
 * Defines the app's network errors and turns each into user-facing Chinese text. errorDescription
 * maps the fixed cases to fixed strings and sends server messages through sanitizedServerMessage,
 * which hides duplicate-profile and internal-looking text behind friendlier phrases. message and
 * toString both reuse that description, so any code reading the exception's message gets the same
 * text. profileCreationMessage applies the same checks with a profile-creation fallback, and
 * localizedDescription extends the description to any Throwable.
 */
package com.belnorel.app.core.network

import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines

sealed class AppNetworkError : Exception() {
    object InvalidURL : AppNetworkError()

    object InvalidResponse : AppNetworkError()

    object MissingProfileBirthTime : AppNetworkError()

    data class ServerStatus(val statusCode: Int) : AppNetworkError()

    data class ServerMessage(val rawMessage: String) : AppNetworkError()

    /**
     * The status code is never shown; every ServerStatus gets the same generic text.
     */
    val errorDescription: String
        get() = when (this) {
            InvalidURL -> "请求地址无效"
            InvalidResponse -> "服务器响应异常"
            MissingProfileBirthTime -> "档案缺少出生时间"
            is ServerStatus -> "服务器响应异常，请稍后再试"
            is ServerMessage -> sanitizedServerMessage(rawMessage)
        }

    override val message: String
        get() = errorDescription

    override fun toString(): String = "AppNetworkError(${this::class.simpleName}: $errorDescription)"

    companion object {
        fun serverMessage(message: String): AppNetworkError = ServerMessage(message)

        fun serverStatus(code: Int): AppNetworkError = ServerStatus(code)

        val invalidURL: AppNetworkError
            get() = InvalidURL

        val invalidResponse: AppNetworkError
            get() = InvalidResponse

        val missingProfileBirthTime: AppNetworkError
            get() = MissingProfileBirthTime

        /**
         * Errors that are not AppNetworkError get the generic creation failure. The duplicate
         * check runs before the internal check, so a raw database duplicate-key error that
         * mentions a profile gets the already-exists text rather than the generic one. All other
         * network errors fall through to errorDescription.
         */
        fun profileCreationMessage(error: Throwable): String {
            val networkError = error as? AppNetworkError ?: return "暂时无法创建档案，请稍后再试"
            if (networkError is ServerMessage) {
                val message = networkError.rawMessage
                if (isDuplicateProfileMessage(message)) return "这份档案已经存在，无需重复创建"
                if (looksLikeInternalServerMessage(message)) return "暂时无法创建档案，请稍后再试"
            }
            return networkError.errorDescription
        }

        /**
         * Order matters here: a duplicate-key error also contains markers such as "constraint", so
         * it would be hidden as internal if the duplicate check ran second.
         */
        private fun sanitizedServerMessage(message: String): String {
            val normalized = message.trimmingWhitespacesAndNewlines()
            return when {
                isDuplicateProfileMessage(normalized) -> "这份档案已经存在，无需重复创建"
                looksLikeInternalServerMessage(normalized) -> "请求暂时未完成，请稍后再试"
                normalized.isEmpty() -> "请求暂时未完成，请稍后再试"
                else -> normalized
            }
        }

        /**
         * Both signals are required; for example "duplicate key value violates unique constraint"
         * with no profile wording returns false.
         */
        private fun isDuplicateProfileMessage(message: String): Boolean {
            val lowercased = message.lowercase()
            val hasProfileSignal = lowercased.contains("profile") ||
                lowercased.contains("uk_profile_identity_composite") ||
                message.contains("档案")
            val hasDuplicateSignal = lowercased.contains("duplicate key") ||
                lowercased.contains("already exists") ||
                lowercased.contains("unique constraint") ||
                message.contains("重复") ||
                message.contains("已存在")
            return hasProfileSignal && hasDuplicateSignal
        }

        private fun looksLikeInternalServerMessage(message: String): Boolean {
            // Empty, multi-line or over-120-grapheme text counts as internal whatever it says, so
            // a pasted stack trace is always hidden.
            if (message.isEmpty() || message.contains("\n") || message.graphemeCount() > 120) return true
            val lowercased = message.lowercase()
            val markers = listOf(
                "could not execute statement",
                "sql",
                "constraint",
                "violation",
                "data integrity",
                "database",
                "relation ",
                "column ",
                "table ",
                "detail:",
                "key (",
                "insert into",
                "update ",
                "delete from",
                "select ",
                "exception",
                "stack trace",
                "org.springframework",
                "org.hibernate",
                "java.",
                "jdbc",
                "psql",
            )
            // A marker matches anywhere in the lowercased text, so ordinary wording containing,
            // say, "table " is also replaced by generic text.
            return markers.any { lowercased.contains(it) }
        }
    }
}

/**
 * Network errors use their sanitized description; others fall back to message, then to toString
 * when message is null.
 */
val Throwable.localizedDescription: String
    get() = if (this is AppNetworkError) errorDescription else message ?: toString()

// Function forms of [localizedDescription], as callers write them.
@JvmName("localizedDescriptionOf")
fun getLocalizedDescription(error: Throwable): String = error.localizedDescription

/**
 * Both functions would compile to the same static JVM signature, so each needs its own JvmName.
 */
@JvmName("localizedDescriptionFrom")
fun Throwable.getLocalizedDescription(): String = localizedDescription

/*
 * Holds one stretch of rendered text and whether it is shown strong.
 */
package com.belnorel.app.feature.ask.chat

internal data class AskInlineRun(val text: String, val strong: Boolean)

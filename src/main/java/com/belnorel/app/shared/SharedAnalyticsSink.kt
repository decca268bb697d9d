/*
 * Every event has an empty default, so implementers override only what they record.
 */
package com.belnorel.app.shared

interface SharedAnalyticsSink {
    fun click(name: String) {}

    fun modalView(id: String, kind: String) {}

    fun lightInteraction(kind: String, action: String) {}

    fun permissionPreAsk(permission: String, result: String) {}
}

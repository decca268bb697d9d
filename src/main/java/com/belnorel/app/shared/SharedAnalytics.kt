/*
 * Forwards each analytics event to a replaceable sink that does nothing by default; the sink is
 * volatile, so each call uses the latest assigned value.
 */
package com.belnorel.app.shared

object SharedAnalytics {
    @Volatile
    var sink: SharedAnalyticsSink = object : SharedAnalyticsSink {}

    /**
     * Renamed on the JVM because the sink property's setter already has the signature
     * setSink(SharedAnalyticsSink).
     */
    @JvmName("assignSink")
    fun setSink(value: SharedAnalyticsSink) {
        sink = value
    }

    fun click(name: String) = sink.click(name)

    fun modalView(id: String, kind: String) = sink.modalView(id, kind)

    fun lightInteraction(kind: String, action: String) = sink.lightInteraction(kind, action)

    fun permissionPreAsk(permission: String, result: String) =
        sink.permissionPreAsk(permission, result)
}

package com.belnorel.app.feature.mindtrace

/** Opaque pet context handle returned by [MindTracePetPort.makeContext]. */
interface MindTracePetContextHandle {
    /**
     * Raw strings let callers read pet state without the pet types.
     */
    val kindRaw: String
    val moodRaw: String
    val topCount: Int
}

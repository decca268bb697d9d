package com.belnorel.app.feature.mindtrace.pet

/** Which layer of the room to paint. */
enum class RoomLayer { all, back, live }

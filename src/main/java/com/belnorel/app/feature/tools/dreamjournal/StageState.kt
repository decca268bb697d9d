package com.belnorel.app.feature.tools.dreamjournal

/** Progress state of a stage. */
internal enum class StageState { Done, Current, Pending }

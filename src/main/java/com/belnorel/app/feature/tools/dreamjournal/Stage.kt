package com.belnorel.app.feature.tools.dreamjournal

/** One step shown in a stage timeline. */
internal class Stage(val seal: String, val headline: String, val detail: String)

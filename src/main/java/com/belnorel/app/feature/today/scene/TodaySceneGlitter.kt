package com.belnorel.app.feature.today.scene

/** What the surfaces shimmer with. */
enum class TodaySceneGlitter { None, Snow, Frost, Dew }

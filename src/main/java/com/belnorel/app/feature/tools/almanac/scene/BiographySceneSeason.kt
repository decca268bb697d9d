package com.belnorel.app.feature.tools.almanac.scene

/** The season shown by the almanac scene. */
enum class BiographySceneSeason { Spring, Summer, Autumn, Winter }

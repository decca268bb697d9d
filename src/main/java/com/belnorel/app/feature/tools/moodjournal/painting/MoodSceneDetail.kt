package com.belnorel.app.feature.tools.moodjournal.painting

/// 格局 → 点景.
enum class MoodSceneDetail { Hearth, Steps, Cave, Companion, Basket, Footprints }

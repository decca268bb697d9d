package com.belnorel.app.feature.tools.moodjournal.painting

/// 用神五行: 0 火 1 水 2 木 3 金 4 土

enum class MoodSceneRemedy { Fire, Water, Wood, Metal, Earth }

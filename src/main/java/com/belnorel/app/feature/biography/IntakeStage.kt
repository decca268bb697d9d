package com.belnorel.app.feature.biography

/** مراحل شاشة الإدخال. */
enum class IntakeStage {
    Editing,

    Creating,

    Rising,
}

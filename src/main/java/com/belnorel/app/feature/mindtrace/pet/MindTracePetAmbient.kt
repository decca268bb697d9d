package com.belnorel.app.feature.mindtrace.pet

/** 环境时段。 */
enum class MindTracePetAmbient { dawn, day, dusk, night }

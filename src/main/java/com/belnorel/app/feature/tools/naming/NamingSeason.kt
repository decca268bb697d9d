package com.belnorel.app.feature.tools.naming

/** Season of the naming scene. */
enum class NamingSeason { Spring, Summer, Autumn, Winter }

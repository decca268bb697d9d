package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.ui.graphics.Color

/** The pal's color palette: body tones, outline and inner color. */
internal class PetPal(val body: Color, val top: Color, val dark: Color, val light: Color, val line: Color, val inner: Color)

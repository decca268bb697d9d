package com.belnorel.app.feature.today.scene

/** Textes saisis de la bulle : caractères tapés de l'action et de la raison. */
internal data class BubbleText(val index: Int, val actionTyped: Int, val reasonTyped: Int, val typingNow: Boolean)

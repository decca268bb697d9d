package com.belnorel.app.feature.today.scene

/** État de saisie de la bulle, avec l'opacité de la phase en cours. */
internal class BubbleSnapshot(
    val index: Int, val actionTyped: Int, val reasonTyped: Int,
    val typingNow: Boolean, val phaseOpacity: Double,
)

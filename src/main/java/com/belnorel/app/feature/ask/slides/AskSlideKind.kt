/*
 * Tags each slide as the cover, an indexed page, or Cta.
 */
package com.belnorel.app.feature.ask.slides

sealed class AskSlideKind {
    data object Cover : AskSlideKind()
    data class Page(val index: Int) : AskSlideKind()
    data object Cta : AskSlideKind()
}

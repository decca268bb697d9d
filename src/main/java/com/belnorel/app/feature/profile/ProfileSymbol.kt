/*
 * Collects the profile feature's dot-separated symbol names as compile-time string constants, so
 * callers share one spelling of each name.
 */
package com.belnorel.app.feature.profile

/**
 * Because these are const vals, each value is inlined at its use sites rather than read from the
 * object at runtime.
 */
object ProfileSymbol {
    const val Textformat = "textformat"
    const val HandRaised = "hand.raised"
    const val QuestionmarkCircle = "questionmark.circle"
    const val InfoCircle = "info.circle"
    const val RectanglePortraitAndArrowRight = "rectangle.portrait.and.arrow.right"
    const val Trash = "trash"
    const val PersonCropCircleBadgePlus = "person.crop.circle.badge.plus"
    const val CheckmarkCircle = "checkmark.circle"
    const val BookClosed = "book.closed"
    const val SquareAndPencil = "square.and.pencil"
    const val Waveform = "waveform"
    const val ExclamationmarkCircleFill = "exclamationmark.circle.fill"
    const val ArrowUpRight = "arrow.up.right"
    const val PlayFill = "play.fill"
    const val Plus = "plus"
}

/*
 * Declares an enum of eight symbol cases that carry no values or behavior.
 */
package com.belnorel.app.feature.mindtrace.ui

enum class MindTraceSfSymbol { pencilLine, plus, pencil, xmark, chevronUp, chevronDown, heart, bookClosed }

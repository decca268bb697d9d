/*
 * Declares two symbol kinds, Flame and Speaker, with no attached data.
 */
package com.belnorel.app.feature.tools.mindfulmoment

internal enum class MindfulSymbol { Flame, Speaker }

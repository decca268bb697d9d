/*
 * Enumerates four symbol choices; constant order fixes each ordinal value.
 */
package com.belnorel.app.feature.startup

internal enum class MineSymbol { PersonCropCircle, Calendar, MoonStars, Headphones }

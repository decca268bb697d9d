/*
 * Lists four marks an almanac day can carry; declaration order sets each ordinal.
 */
package com.belnorel.app.feature.tools.almanac

enum class AlmanacDayMark {
    Past,
    Pending,
    Fit,
    Other,
}

/*
 * Three day bands, declared in the order Early, Day, Night.
 */
package com.belnorel.app.feature.tools.homecare

enum class HomeCareDayBand {
    Early,
    Day,
    Night,
}

/*
 * Two stroke end styles: flat butt ends or rounded ones.
 */
package com.belnorel.app.feature.mindtrace.pet

enum class PCap { butt, round }

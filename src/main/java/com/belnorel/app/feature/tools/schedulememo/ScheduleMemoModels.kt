/*
 * Trims whitespace and newlines from a string, yielding null when nothing remains.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines

val String.scheduleNonEmpty: String?
    get() = trimmingWhitespacesAndNewlines().takeIf { it.isNotEmpty() }

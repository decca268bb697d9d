/*
 * Delegates to the core trimming utility under a shorter name.
 */
package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines

internal fun String.trimmingWhitespaces(): String = trimmingWhitespacesAndNewlines()

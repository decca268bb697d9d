/*
 * Extension that trims a string and returns null when nothing remains.
 */
package com.belnorel.app.feature.today.wendao

internal fun String.trimmedNonEmpty(): String? = trim().takeIf(String::isNotEmpty)

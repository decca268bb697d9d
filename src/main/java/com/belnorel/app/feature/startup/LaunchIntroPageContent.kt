/*
 * Holds one intro page's tag, title and body text.
 */
package com.belnorel.app.feature.startup

internal data class LaunchIntroPageContent(val tag: String, val title: String, val body: String)

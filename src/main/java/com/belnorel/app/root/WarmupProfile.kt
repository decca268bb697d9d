package com.belnorel.app.root

/**
 * What kind of profile is active: whether it is a preview and whether it has a birth time.
 */
data class WarmupProfile(val isPreview: Boolean, val hasBirthTime: Boolean)

/*
 * A chore with its reason, identified by title alone.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

data class SeasonChore(val title: String, val why: String) { val id: String get() = title }

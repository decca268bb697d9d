/*
 * Serializable record that ties a home layout kind to a priority, title, reason, and list of
 * action strings.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiPriorityAction(
    val id: String,
    val priority: String,
    val spaceKind: HomeLayoutKind,
    val title: String,
    val reason: String,
    val actions: List<String>,
    val referenceType: String
)

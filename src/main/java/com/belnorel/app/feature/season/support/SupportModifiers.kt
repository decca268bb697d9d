/*
 * Merges a node's descendants into one accessibility node announced as a button. Its description
 * is the label passed through ChineseScript.display.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import com.belnorel.app.core.i18n.ChineseScript

internal fun Modifier.androidSemantics(label: String): Modifier = semantics(mergeDescendants = true) {
    contentDescription = ChineseScript.display(label)
    role = Role.Button
}

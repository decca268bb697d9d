/*
 * Holds one tool row's id, texts and ink icon, plus a route that may be null.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.ink.InkIconKind

class ToolListItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val ink: InkIconKind,
    val route: HomeToolRoute?,
)

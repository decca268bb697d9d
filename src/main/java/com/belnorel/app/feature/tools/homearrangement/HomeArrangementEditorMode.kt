/*
 * Sealed editor mode; Edit carries the id of the house being edited.
 */
package com.belnorel.app.feature.tools.homearrangement

sealed class HomeArrangementEditorMode {
    data class Edit(val houseId: String) : HomeArrangementEditorMode()
}

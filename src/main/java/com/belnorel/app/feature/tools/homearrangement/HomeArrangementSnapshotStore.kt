/*
 * Holds at most one process-wide snapshot of home arrangement state; each write to last replaces
 * it, and it reads null until set.
 */
package com.belnorel.app.feature.tools.homearrangement

object HomeArrangementSnapshotStore {
    class Snapshot(
        val context: String,
        val houses: List<YangzhaiHouseResponse>,
        val selectedHouseId: String?,
        val previews: Map<String, HomeArchivePreview>,
        val references: Map<String, YangzhaiReferenceResponse>,
    )

    var last: Snapshot? = null
}

/*
 * Holds an editable copy of a plan room and turns it back into a HomePlanRoom. The area is kept as
 * the raw text the user types. The secondary constructors fill that text from an existing room's
 * area. areaM2 parses the text, and isAreaInputValid accepts text that is empty or parses.
 * planRoom builds the result, taking unedited fields from original and using user-patch defaults
 * when there is no original. newRoom creates a placeholder square for a room that was missed.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.feature.today.scene.swiftRound

data class RoomEdit(
    val id: String,
    val name: String,
    val kind: String,
    val polygon: List<HomePlanPoint>,
    val areaM2Text: String,
    val original: HomePlanRoom?
) {
    /**
     * Seeds the text from the room's own area, and a null area gives empty text.
     */
    constructor(room: HomePlanRoom) : this(
        id = room.id,
        name = room.name,
        kind = room.kind,
        polygon = room.polygon,
        areaM2Text = room.areaM2?.let { formatOneDecimal(it) } ?: "",
        original = room
    )

    constructor(
        id: String,
        name: String,
        kind: String,
        polygon: List<HomePlanPoint>,
        original: HomePlanRoom?
    ) : this(
        id = id,
        name = name,
        kind = kind,
        polygon = polygon,
        // No area given: fall back to the original room's area, formatted to
        // one decimal.
        areaM2Text = original?.areaM2?.let { formatOneDecimal(it) } ?: "",
        original = original
    )

    val areaM2: Double?
        get() {
            // Both the full-width and the ASCII comma become a decimal point, so "12,5" reads as
            // 12.5.
            val t = areaM2Text.trimmingWhitespacesAndNewlines().replace("，", ".").replace(",", ".")
            if (t.isEmpty()) return null
            if (!areaPattern.matches(t)) return null
            val v = t.toDoubleOrNull() ?: return null
            // Out-of-range values give null rather than being clamped. Negative numbers pass the
            // pattern but fail here.
            if (v < 0.5 || v > 1000.0) return null
            // Scales by ten, rounds with swiftRound and scales back.
            return swiftRound(v * 10.0) / 10.0
        }

    /**
     * Empty text is valid and means no area. Other text is valid only when areaM2 yields a value.
     */
    val isAreaInputValid: Boolean
        get() = areaM2Text.trimmingWhitespacesAndNewlines().isEmpty() || areaM2 != null

    val planRoom: HomePlanRoom
        get() {
            // The anchor is the mean of the vertices. maxOf(1, ...) keeps an empty polygon from
            // dividing by zero and puts its anchor at 0, 0.
            val avgX = polygon.map { it.x }.sum() / maxOf(1, polygon.size)
            val avgY = polygon.map { it.y }.sum() / maxOf(1, polygon.size)
            // Read once, because areaM2 reparses the text on each access.
            val a = areaM2
            // With no area, areaSource and areaConfidence are null. A room without an original is
            // marked "userPatch", with confidence 1.0 and userCorrected true.
            return HomePlanRoom(
                id = id,
                name = name,
                kind = kind,
                rawText = original?.rawText.orEmpty(),
                polygon = polygon,
                anchor = HomePlanPoint(avgX, avgY),
                areaRatio = original?.areaRatio,
                areaM2 = a,
                areaSource = if (a == null) null else (original?.areaSource ?: "userPatch"),
                areaConfidence = if (a == null) null else (original?.areaConfidence ?: 1.0),
                confidence = original?.confidence ?: 1.0,
                source = original?.source ?: "userPatch",
                userCorrected = original?.userCorrected ?: true
            )
        }

    companion object {
        /** A room the recognition missed: a small square at the middle of the boundary, kind still to be chosen. */
        fun newRoom(boundary: List<HomePlanPoint>): RoomEdit {
            // The centre is the vertex mean, and an empty boundary uses 0.5 on each axis.
            val cx = if (boundary.isEmpty()) 0.5 else boundary.map { it.x }.average()
            val cy = if (boundary.isEmpty()) 0.5 else boundary.map { it.y }.average()
            // Half the side length: a centre of (0.5, 0.5) gives corners from (0.45, 0.45) to
            // (0.55, 0.55).
            val half = 0.05
            val square = listOf(
                HomePlanPoint(cx - half, cy - half), HomePlanPoint(cx + half, cy - half),
                HomePlanPoint(cx + half, cy + half), HomePlanPoint(cx - half, cy + half),
            )
            // Gets a fresh random id. With no original, the area text is empty, so planRoom yields
            // a null area and source "userPatch".
            return RoomEdit(java.util.UUID.randomUUID().toString(), RoomKindOption.Unknown.title, RoomKindOption.Unknown.rawValue, square, null)
        }

        private val areaPattern = Regex("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?$")
    }
}

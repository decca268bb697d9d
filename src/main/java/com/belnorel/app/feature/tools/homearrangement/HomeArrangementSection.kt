/*
 * Enumerates the five page sections in declaration order. Each has a raw id plus a Chinese title,
 * a short subtitle and a symbol name, each chosen by an exhaustive when, so adding a case forces
 * all three to be filled.
 */
package com.belnorel.app.feature.tools.homearrangement

/** 居家布置页的分区：总览/格局/宫位/空间/布置 */
enum class HomeArrangementSection(val rawValue: String) {
    overview("overview"), structure("structure"), palace("palace"), space("space"), care("care");

    val id: String get() = rawValue

    val title: String get() = when (this) {
        overview -> "总览"; structure -> "格局"; palace -> "宫位"; space -> "空间"; care -> "布置"
    }
    val subtitle: String get() = when (this) {
        overview -> "先看全貌"; structure -> "看整宅"; palace -> "看九宫"; space -> "看房间"; care -> "落到行动"
    }
    val symbolName: String get() = when (this) {
        overview -> "house"; structure -> "square.split.2x2"; palace -> "square.grid.3x3"
        space -> "door.left.hand.open"; care -> "checklist"
    }
}

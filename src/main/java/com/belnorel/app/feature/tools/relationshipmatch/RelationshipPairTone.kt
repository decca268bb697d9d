/*
 * Maps a raw tone string to close, mid or far; any unrecognised string becomes mid.
 */
package com.belnorel.app.feature.tools.relationshipmatch

// MARK: - 模型

enum class RelationshipPairTone(val rawValue: String) {
    close("close"),
    mid("mid"),
    far("far")
    ;

    companion object {
        operator fun invoke(raw: String): RelationshipPairTone = entries.firstOrNull { it.rawValue == raw } ?: mid
    }
}

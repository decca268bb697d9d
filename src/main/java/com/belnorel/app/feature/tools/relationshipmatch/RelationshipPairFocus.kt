/*
 * Five scene focuses, each with a display title, that report whether their feature is present in a
 * pair scene and can be looked up from a term string.
 */
package com.belnorel.app.feature.tools.relationshipmatch

enum class RelationshipPairFocus(val title: String) {
    Bridge("小桥"),
    Gorge("沟"),
    Fog("雾"),
    Stone("石头"),
    Lamp("灯");

    fun exists(scene: RelationshipPairBook.Scene): Boolean = when (this) {
        Bridge -> scene.bridge
        Gorge -> scene.gorge
        Fog -> scene.fog
        Stone -> scene.boulder != null
        Lamp -> !scene.lampAToB.isNullOrEmpty() || !scene.lampBToA.isNullOrEmpty()
    }

    companion object {
        /**
         * Unknown terms give null, and two different terms both map to Bridge.
         */
        operator fun invoke(term: String): RelationshipPairFocus? = when (term) {
            "六合", "天干五合" -> Bridge
            "六冲" -> Gorge
            "相害" -> Fog
            "相克" -> Stone
            "用神" -> Lamp
            else -> null
        }
    }
}

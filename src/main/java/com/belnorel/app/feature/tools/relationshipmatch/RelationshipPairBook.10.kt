package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook private constructor(
    private val copy: Map<String, String>,
) {
    @Serializable
    data class Support(val where: String, val ch: String)

    @Serializable
    data class Snag(val id: String, val term: String, val title: String, val picture: String, val text: String, val doText: String, val pro: String? = null)
}

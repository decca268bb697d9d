/*
 * Works out the relation label between two profiles. A label stored in preferences under both ids
 * wins; otherwise one is derived from the profiles' roles. Partner ids are stored per primary
 * profile, and directional labels can be flipped with inverse.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences

object FamilyArchiveRelation {
    private const val partnerKeyPrefix = "youlu.relationship-pair.partner.v1."
    private const val relationKeyPrefix = "youlu.relationship-pair.relation.v1."

    /**
     * Key order matters: the key for (a, b) differs from the key for (b, a), so the reverse lookup
     * returns null unless it was stored separately.
     */
    fun storedRelation(
        a: String,
        b: String,
        prefs: AppPreferences = AppPreferences.shared,
    ): String? = prefs.string(relationKey(a, b))

    fun relation(
        a: HomeProfile,
        b: HomeProfile,
        prefs: AppPreferences = AppPreferences.shared,
    ): String = storedRelation(a.id, b.id, prefs)
        ?: defaultRelation(a, b)

    fun rememberPartner(partnerId: String, primaryId: String, prefs: AppPreferences = AppPreferences.shared) {
        prefs.setString("$partnerKeyPrefix$primaryId", partnerId)
    }

    /**
     * Only parent/child and boss/subordinate are directional pairs. Any other label, such as
     * spouse or sibling, comes back unchanged.
     */
    fun inverse(id: String): String = when (id) {
        "parent" -> "child"
        "child" -> "parent"
        "boss" -> "subordinate"
        "subordinate" -> "boss"
        else -> id
    }

    private fun relationKey(firstId: String, secondId: String): String = "$relationKeyPrefix$firstId.$secondId"

    // Derives a relation from the two profiles' roles when none has been stored.
    fun defaultRelation(a: HomeProfile, b: HomeProfile): String {
        val roleA = a.role.substituteSiblingRole()
        val roleB = b.role.substituteSiblingRole()
        // With a as self, the label comes straight from b's role, for example father or mother
        // gives parent.
        if (roleA == "self") return fromMe(roleB)
        // With b as self, a's role is read as if from self and then flipped, for example father
        // gives inverse("parent"), which is child.
        if (roleB == "self") return inverse(fromMe(roleA))
        if ((roleA == "father" && roleB == "mother") || (roleA == "mother" && roleB == "father")) return "spouse"
        if (roleA == "spouse" && roleB == "child") return "child"
        if (roleA == "child" && roleB == "spouse") return "parent"
        if ((roleA == "father" || roleA == "mother") && roleB == "sibling") return "child"
        if (roleA == "sibling" && (roleB == "father" || roleB == "mother")) return "parent"
        // Two children or two siblings are siblings to each other; brother and sister were already
        // folded into sibling above.
        if ((roleA == "child" && roleB == "child") || (roleA == "sibling" && roleB == "sibling")) return "sibling"
        return "general"
    }

    /**
     * Any role not listed, including null, falls back to general.
     */
    private fun fromMe(role: String?): String = when (role) {
        "spouse" -> "spouse"
        "father", "mother" -> "parent"
        "child" -> "child"
        "sibling" -> "sibling"
        "friend" -> "friend"
        else -> "general"
    }

    private fun String?.substituteSiblingRole(): String? = when (this) {
        "brother", "sister" -> "sibling"
        else -> this
    }
}

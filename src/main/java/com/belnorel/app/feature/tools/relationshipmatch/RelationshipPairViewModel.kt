/*
 * Keeps the state for a two-profile relationship reading: it picks a partner from the other
 * profiles, settles what the relation between the two is, and loads either a book for the pair or
 * a demo book into observable flows. resolvePartner fills candidates and partner, and every
 * partner change calls resolveRelation so relationId follows it. load builds its key from partner
 * and relationId, so those must be settled before it runs. Partner and relation choices persist in
 * AppPreferences, and each relation is written in both directions, the reverse entry holding the
 * inverse kind.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLError
import com.belnorel.app.core.network.URLErrorCode
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * lightStore is a function, so the shared interaction store is looked up at each record rather
 * than once at construction.
 */
class RelationshipPairViewModel(
    private val store: RelationshipPairStore = RelationshipPairStore.shared,
    private val lightStore: () -> AppLightInteractionStore = { AppLightInteractionStore.shared },
) {
    private val _book = MutableStateFlow<RelationshipPairBook?>(null)
    val book: StateFlow<RelationshipPairBook?> = _book.asStateFlow()
    private val _phase = MutableStateFlow<Phase>(Phase.Idle)
    val phase: StateFlow<Phase> = _phase.asStateFlow()
    private val _mode = MutableStateFlow(Mode.Empty)
    val mode: StateFlow<Mode> = _mode.asStateFlow()
    private val _partner = MutableStateFlow<HomeProfile?>(null)
    val partner: StateFlow<HomeProfile?> = _partner.asStateFlow()
    private val _candidates = MutableStateFlow<List<HomeProfile>>(emptyList())
    val candidates: StateFlow<List<HomeProfile>> = _candidates.asStateFlow()
    private val _relationId = MutableStateFlow("general")
    val relationId: StateFlow<String> = _relationId.asStateFlow()

    // Key of the book now held in _book, or "empty" after a load with nothing to show; load
    // compares against it to skip repeated work.
    private var loadedKey: String? = null
    // Set by showDemo or preferDemo and cleared by leaveDemo or any partner choice; it lets load
    // show the demo book when no real pair is possible.
    private var wantsDemo = false

    fun resolvePartner(
        current: HomeProfile,
        profiles: List<HomeProfile>,
    ) {
        val results = Companion.candidates(current, profiles)
        _candidates.value = results
        // A partner still present among the fresh candidates is kept, swapped for the new object
        // so that updated fields are used.
        _partner.value?.let { selected ->
            val match = results.firstOrNull { it.id == selected.id }
            if (match != null) {
                _partner.value = match
                resolveRelation(current)
                return
            }
        }
        // Otherwise the partner remembered for this profile is used, then the first candidate;
        // with no candidates the partner becomes null.
        val storedId = AppPreferences.shared.string(partnerKeyPrefix + current.id)
        _partner.value = results.firstOrNull { it.id == storedId } ?: results.firstOrNull()
        resolveRelation(current)
    }

    fun choose(
        partner: HomeProfile,
        current: HomeProfile,
    ) {
        wantsDemo = false
        // Re-picking the current partner only clears the demo wish, skipping analytics and the
        // preference write.
        if (partner.id == _partner.value?.id) return
        Analytics.setting("relationship_partner", "changed")
        _partner.value = partner
        AppPreferences.shared.setString(partnerKeyPrefix + current.id, partner.id)
        resolveRelation(current)
    }

    fun resolveRelation(current: HomeProfile) {
        val other = _partner.value ?: run {
            _relationId.value = "general"
            return
        }
        // A relation the user stored wins over the one inferred from roles.
        _relationId.value = storedRelation(current.id, other.id) ?: defaultRelation(current, other)
    }

    fun choose(
        relation: String,
        current: HomeProfile,
    ) {
        val other = _partner.value ?: return
        // This skips only when the relation is both unchanged and already stored, so confirming
        // the inferred default still stores it and makes isRelationChosen true.
        if (relation == _relationId.value && storedRelation(current.id, other.id) != null) return
        storeRelation(relation, current.id, other.id)
        Analytics.setting("relationship_kind", relation)
        _relationId.value = relation
    }

    fun isRelationChosen(current: HomeProfile): Boolean {
        val other = _partner.value ?: return false
        return storedRelation(current.id, other.id) != null
    }

    fun resetRelation(current: HomeProfile) {
        val other = _partner.value ?: return
        // Both directions are removed, so resolveRelation falls back to defaultRelation.
        AppPreferences.shared.remove(relationKey(current.id, other.id))
        AppPreferences.shared.remove(relationKey(other.id, current.id))
        resolveRelation(current)
    }

    fun showDemo() {
        Analytics.content(AnalyticsEvent.contentOpen, "relationship_demo")
        wantsDemo = true
    }

    fun leaveDemo() {
        wantsDemo = false
    }

    // A real pair needs a partner and a current profile that is not a preview and has a birth
    // time; candidates already enforce the same rules on the partner.
    private fun canPair(current: HomeProfile) = _partner.value != null && !current.isPreview && !current.apiBirthTime.isNullOrEmpty()

    suspend fun load(
        current: HomeProfile,
        session: UserSession?,
        force: Boolean = false,
        preferDemo: Boolean = false,
    ) {
        // preferDemo can only turn the demo wish on, never off.
        if (preferDemo) wantsDemo = true
        val today = RelationshipPairStore.today()
        val pair = canPair(current)
        if (!pair && !wantsDemo) {
            _book.value = null
            _mode.value = Mode.Empty
            _phase.value = Phase.Loaded
            loadedKey = "empty"
            return
        }

        val partner = _partner.value
        val relation = _relationId.value
        // With no pair the key is the day's demo key; otherwise it combines both profiles, the day
        // and the relation, so changing the relation asks for a different book.
        val loadKey = when {
            !pair -> RelationshipPairStore.demoKey(today)
            partner != null -> RelationshipPairStore.key(current, partner, today, relation)
            else -> RelationshipPairStore.demoKey(today)
        }
        // An unforced call for the book already shown returns without touching any state.
        if (!force && loadedKey == loadKey && _book.value != null) return

        if (!force) {
            val cached = when {
                !pair -> store.cachedDemo(today)
                partner != null -> store.cached(current, partner, today, relation)
                else -> null
            }
            if (cached != null) {
                _book.value = cached
                _mode.value = if (pair) Mode.Pair else Mode.Demo
                _phase.value = Phase.Loaded
                loadedKey = loadKey
                if (pair) recordPairViewed(current)
                return
            }
        }

        // A forced reload of the same key keeps the old book on screen without switching to
        // Loading.
        if (_book.value == null || loadedKey != loadKey) _phase.value = Phase.Loading
        try {
            val next = when {
                !pair -> store.ensureDemo(today)
                partner != null -> store.ensure(current, partner, today, relation, session)
                else -> store.ensureDemo(today)
            }
            _book.value = next
            _mode.value = if (pair) Mode.Pair else Mode.Demo
            _phase.value = Phase.Loaded
            loadedKey = loadKey
            if (pair) recordPairViewed(current)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Analytics.appError("relationship_pair_load", Analytics.errorKind(error))
            // When a book for this same key is already shown, a failed refresh keeps it and leaves
            // phase as it was.
            if (_book.value != null && loadedKey == loadKey) return
            _book.value = null
            _phase.value = Phase.Failed(plainMessage(error))
        }
    }

    private fun recordPairViewed(current: HomeProfile) {
        val partner = _partner.value ?: return
        if (current.isPreview || partner.isPreview) return
        Analytics.content(AnalyticsEvent.contentOpen, "relationship_pair")
        // Sorting makes A×B and B×A record the same entry, e.g. ids "b7" and "a2" give "a2|b7".
        val pairKey = listOf(current.id, partner.id).sorted().joinToString("|")
        lightStore().record(
            AppLightInteractionKind.RelationshipPair,
            current.id,
            pairKey,
            "${current.name} × ${partner.name}",
            "关系合卷",
        )
    }

    // Idle lasts only until the first load sets another phase.
    sealed class Phase {
        object Idle : Phase()
        object Loading : Phase()
        object Loaded : Phase()
        data class Failed(val message: String) : Phase()
    }

    // Pair shows a real pair's book, Demo the day's demo book, and Empty shows nothing.
    enum class Mode { Pair, Empty, Demo }

    companion object {
        /**
         * The remembered partner is stored per primary profile id under this prefix.
         */
        private const val partnerKeyPrefix = "youlu.relationship-pair.partner.v1."

        /**
         * The current profile is excluded, as are previews and profiles without a birth time.
         */
        fun candidates(current: HomeProfile, profiles: List<HomeProfile>) = profiles.filter { it.id != current.id && !it.isPreview && !it.apiBirthTime.isNullOrEmpty() }

        fun rememberPartner(partnerId: String, primaryId: String) {
            AppPreferences.shared.setString(partnerKeyPrefix + primaryId, partnerId)
        }

        // 已存便用用户选的，未存则按角色推断。
        fun relation(a: HomeProfile, b: HomeProfile): String = storedRelation(a.id, b.id) ?: defaultRelation(a, b)
        fun hasStoredRelation(a: HomeProfile, b: HomeProfile) = storedRelation(a.id, b.id) != null
        fun remember(relation: String, a: HomeProfile, b: HomeProfile) = storeRelation(relation, a.id, b.id)
        fun clearRelation(a: HomeProfile, b: HomeProfile) {
            AppPreferences.shared.remove(relationKey(a.id, b.id))
            AppPreferences.shared.remove(relationKey(b.id, a.id))
        }
        /**
         * For example "boss" gives "subordinate"; unlisted ids such as "general" come back
         * unchanged.
         */
        fun inverse(id: String) = mapOf("parent" to "child", "child" to "parent", "spouse" to "spouse", "friend" to "friend", "sibling" to "sibling", "boss" to "subordinate", "subordinate" to "boss")[id] ?: id

        // 关系关键字按关系对记住，A→B 与 B→A 互为反义。
        private const val relationKeyPrefix = "youlu.relationship-pair.relation.v1."
        /**
         * relationKey("a", "b") is the prefix followed by "a.b"; swapping the arguments gives the
         * reverse entry.
         */
        private fun relationKey(a: String, b: String) = relationKeyPrefix + a + "." + b
        private fun storedRelation(a: String, b: String): String? = AppPreferences.shared.string(relationKey(a, b))
        /**
         * Storing "parent" for (a, b) also writes "child" for (b, a), keeping both directions
         * consistent.
         */
        private fun storeRelation(id: String, a: String, b: String) {
            AppPreferences.shared.setString(relationKey(a, b), id)
            AppPreferences.shared.setString(relationKey(b, a), inverse(id))
        }

        // 未存时按角色推断 b 相对 a 的亲属关系；不推断「上级/下级」。
        fun defaultRelation(a: HomeProfile, b: HomeProfile): String {
            // brother/sister 在此归一到 sibling，否则手足关系会落到 general。
            fun canon(role: String?): String? {
                return when (role) {
                    "brother", "sister" -> "sibling"
                    else -> role
                }
            }
            // Maps b's role, as seen from a self profile, to b's relation to a; a "mother" there
            // is a "parent".
            fun fromMe(role: String?) = when (role) { "spouse" -> "spouse"; "father", "mother" -> "parent"; "child" -> "child"; "sibling" -> "sibling"; "friend" -> "friend"; else -> "general" }

            val ra = canon(a.role)
            val rb = canon(b.role)
            // If a is self, b's own role is the answer; if b is self, a's role is inverted, so a
            // mother seen from her child gives "child".
            if (ra == "self") return fromMe(rb)
            if (rb == "self") return inverse(fromMe(ra))
            // Two parents of the same self are taken to be spouses.
            if (ra == "father" && rb == "mother" || ra == "mother" && rb == "father") return "spouse"
            // The spouse's relation to the child, seen from the child, is a child; the next line
            // is the mirror case.
            if (ra == "spouse" && rb == "child") return "child"
            if (ra == "child" && rb == "spouse") return "parent"
            // A sibling of self is a child of self's parent, and that parent is the sibling's
            // parent.
            if ((ra == "father" || ra == "mother") && rb == "sibling") return "child"
            if (ra == "sibling" && (rb == "father" || rb == "mother")) return "parent"
            if (ra == "child" && rb == "child" || ra == "sibling" && rb == "sibling") return "sibling"
            return "general" // 其余组合不推断
        }

        /**
         * Turns a load failure into a short user message: missing birth time, no internet
         * connection, or a generic retry line for anything else.
         */
        internal fun plainMessage(error: Throwable): String = when {
            error is AppNetworkError.MissingProfileBirthTime -> "有一份档案还没有生辰，补上就能一起看。"
            (error as? URLError)?.code == URLErrorCode.notConnectedToInternet -> "没连上网，稍后再试。"
            else -> "这幅画没铺开，再试一次。"
        }
    }
}

/*
 * Describes one candidate for the Today card: its text, an optional tap action or inline chips, a
 * mark and tint for display, and how completion is recorded. Only score and done can change after
 * construction, and done changes the reason the bubble shows.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayBubbleLine
import java.time.Instant

data class TodayOneThingCandidate(
    val id: String,
    val kind: String,
    val group: Group,
    var score: Double,
    val kicker: String,
    val title: String,
    val reason: String,
    val action: Action? = null,
    val inline: Inline = Inline.None,
    val mark: Mark,
    val tint: Tint,
    val tintStrong: Boolean = false,
    val completion: Completion = Completion.onReturn,
    val cooldownDays: Int = 1,
    val receiptLine: String = "收好了。",
    val seal: String = "事",
    val reserved: Boolean = false,
    var done: Boolean = false,
) {
    /**
     * Each rawValue is the same string as the constant's name, so rawValue and name give the same
     * text.
     */
    enum class Group(val rawValue: String) {
        season("season"),
        family("family"),
        date("date"),
        home("home"),
        mind("mind"),
        study("study"),
        profile("profile"),
        almanac("almanac"),
        discover("discover"),
    }

    enum class Completion {
        inPlace,
        onReturn,
        none,
    }

    sealed class Mark {
        data class Glyph(val text: String) : Mark()
        data object Play : Mark()
        data object Ripple : Mark()
        data class TermName(val text: String) : Mark()
        data class Number(val value: String, val unit: String) : Mark()
        data object Rings : Mark()
        data class Symbol(val name: String) : Mark()
        data class Plan(val value: Int) : Mark()
        data object Plus : Mark()
    }

    sealed class Inline {
        data object None : Inline()
        data class Chips(val chips: List<Chip>) : Inline()
        data object Feeling : Inline()
    }

    /**
     * The id is the title, so two chips with the same title in one list share an id.
     */
    data class Chip(val title: String, val action: Action) {
        val id: String get() = title
    }

    sealed class Action {
        data object Biography : Action()
        data class ChoosePlan(val activity: String?) : Action()
        data class MemoOn(val date: Instant) : Action()
        data object Listen : Action()
        data object FamilyArchive : Action()
        data class Tool(val route: HomeToolRoute) : Action()
        data object SeasonTab : Action()
        data object ProfileArchive : Action()
        data object CreateProfile : Action()
    }

    /**
     * As with Group, each rawValue equals the constant's name.
     */
    enum class Tint(val rawValue: String) {
        warm("warm"),
        rose("rose"),
        sage("sage"),
        dusk("dusk"),
        slate("slate"),
    }

    /**
     * This is recomputed on every read, so it picks up changes to done.
     */
    val bubbleLine: TodayBubbleLine
        get() = TodayBubbleLine(title, displayReason)

    /**
     * When done is true, a fixed message replaces reason; otherwise reason is shown unchanged.
     */
    val displayReason: String
        get() = if (done) "已经办过了。想再看一眼，点一下就去。" else reason
}

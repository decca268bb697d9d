/*
 * Holds the season lifestyle page's inputs and derives the pentad, guide, year and a flat hou
 * index once, at construction. actionSubjectID and isActionDone are getters, so each read fetches
 * the current day key and queries the store again. Because of this, the done state for the same
 * pentad shows as undone once the day key changes.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonPentad
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.feature.season.SeasonTermGuide
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

/**
 * 页面衍生数据。pentad / guide / year / currentHou 由 archive+context 派生。
 * actionSubjectID 串联日期+物候：同物候跨日重置。
 */
class LifestyleData(
    val archive: SeasonArchive,
    val context: SeasonTermContext,
    val isToday: Boolean,
    val profile: HomeProfile,
    val sightings: SeasonSightingStore,
    val lightStore: AppLightInteractionStore,
    val lightRecords: List<AppLightInteractionRecord>,
    val seen: Map<String, List<Int>>,
) {
    val pentad: SeasonPentad = SeasonAlmanac.pentad(context.term.rawValue, context.houIndex)
    val guide: SeasonTermGuide = SeasonAlmanac.guide(context.term.rawValue)
    val year: Int = SeasonCal.year(archive.date)
    /**
     * Three hou per term: term rawValue 2 with houIndex 1 gives 7.
     */
    val currentHou: Int = context.term.rawValue * 3 + context.houIndex

    /** 行动闭环幂等键：日期+物候。 */
    val actionSubjectID: String
        get() = "${AppLightInteractionStore.dayKey()}|${pentad.id}"

    /**
     * Matched on kind, profile id and the day-scoped subject key, so it is false again on a new
     * day.
     */
    val isActionDone: Boolean
        get() = lightStore.contains(AppLightInteractionKind.SeasonLifestyle, profile.id, actionSubjectID)
}

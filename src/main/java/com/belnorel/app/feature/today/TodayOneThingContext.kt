/*
 * Collects everything TodayOneThingEngine reads to build and order the day's cards into one
 * immutable snapshot; two values are derived on each access.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayPhenology
import java.time.Instant

/** 今日一件事的输入快照。 */
data class TodayOneThingContext(
    val date: Instant,
    val daypart: TodayDaypart,
    val profile: HomeProfile,
    val hasFormalProfile: Boolean,
    val familyProfiles: List<HomeProfile>,
    val feeling: TodayFeeling?,
    val phenology: TodayPhenology,
    val term: SeasonTermContext,
    val currentEpisodeTitle: String?,
    val leadEpisodeTitle: String?,
    val poem: PoetryTodayPick?,
    val scheduleDraftActivity: String?,
    val hasScheduleDraft: Boolean,
    /** 传记总纲一句，可为空。 */
    val biographyThesis: String? = null
) {
    val profileId: String get() = profile.id
    /**
     * Counts the family profiles plus one for the user's own formal profile, e.g. two family
     * profiles and a formal profile give 3; the engine's relationship and family-map cards need at
     * least 2.
     */
    val formalProfileCount: Int get() = familyProfiles.size + if (hasFormalProfile) 1 else 0
}

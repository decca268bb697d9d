/*
 * Passes span, record, the cached lookup and the suspend fetch straight to
 * AlmanacErrandModel.ensureTerms, with its boolean argument fixed to true.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.SeasonHuangliDayRecord

import java.time.Instant

internal suspend fun ensureErrandTerms(
    model: AlmanacErrandModel,
    span: AlmanacTermSpan,
    record: SeasonHuangliDayRecord,
    cached: (String) -> SeasonHuangliDayRecord?,
    fetch: suspend (List<Instant>) -> Map<String, SeasonHuangliDayRecord>,
) {
    model.ensureTerms(span, record, cached, true, fetch)
}

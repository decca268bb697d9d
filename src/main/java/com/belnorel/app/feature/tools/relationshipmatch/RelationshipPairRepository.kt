/*
 * Builds GET requests to the relationship pair endpoints and decodes each response as a
 * RelationshipPairBook. The full variant sends both profiles' birth times, genders and names, plus
 * optional hour precision, anchor and relation parameters. The demo variant sends only an optional
 * anchor and no session or extra headers.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.api.CoreToolRepository
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.UserSession

suspend fun CoreToolRepository.fetchRelationshipPair(
    primary: HomeProfile,
    partner: HomeProfile,
    anchor: String? = null,
    relation: String? = null,
    session: UserSession?,
): RelationshipPairBook {
    val aTime = primary.apiBirthTime
    val bTime = partner.apiBirthTime
    // Both birth times are required, so a null or empty one throws before any request is made.
    if (aTime.isNullOrEmpty() || bTime.isNullOrEmpty()) {
        throw AppNetworkError.missingProfileBirthTime
    }
    val query = mutableListOf(
        URLQueryItem("birthTimeA", aTime),
        URLQueryItem("genderA", primary.gender.toString()),
        URLQueryItem("birthTimeB", bTime),
        URLQueryItem("genderB", partner.gender.toString()),
        URLQueryItem("nameA", primary.name),
        URLQueryItem("nameB", partner.name),
    )
    val aPrecision = primary.hourPrecision
    // Hour precision is sent only for a profile whose hour is pending and that has a precision
    // value.
    if (primary.isHourPending && aPrecision != null) {
        query.add(URLQueryItem("hourPrecisionA", aPrecision))
    }
    val bPrecision = partner.hourPrecision
    if (partner.isHourPending && bPrecision != null) {
        query.add(URLQueryItem("hourPrecisionB", bPrecision))
    }
    anchor?.takeIf { it.isNotEmpty() }?.let { query.add(URLQueryItem("anchor", it)) }
    // An empty anchor or relation is dropped, and so is a relation of general, so relation general
    // adds no parameter.
    relation?.takeIf { it.isNotEmpty() && it != "general" }?.let { query.add(URLQueryItem("relation", it)) }
    // 本地预览会话不带给服务端，改以匿名安装身份请求
    val boundSession = session?.takeIf { !it.isLocalPreview }
    // Without a usable session, the installation identity headers identify the caller. With one,
    // no extra headers are sent.
    val anonymous = if (boundSession == null) mapOf(
        "AZL7-Identity-Id" to AppInstallationIdentity.identityId,
        "AZL7-Identity-Type" to "android_anonymous",
    ) else emptyMap()
    return network.getWith(
        RelationshipPairBook.serializer(),
        "/relationship-match/pair",
        query,
        boundSession,
        anonymous,
        30.0,
    )
}

suspend fun CoreToolRepository.fetchRelationshipPairDemo(anchor: String? = null): RelationshipPairBook {
    val query = mutableListOf<URLQueryItem>()
    anchor?.takeIf { it.isNotEmpty() }?.let { query.add(URLQueryItem("anchor", it)) }
    return network.getWith(RelationshipPairBook.serializer(), "/relationship-match/pair/demo", query, null, emptyMap(), 30.0)
}

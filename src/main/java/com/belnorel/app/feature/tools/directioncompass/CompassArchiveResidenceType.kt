/*
 * Enumerates residence kinds for an archived house, each with a camelCase serial key and a Chinese
 * display title; Unknown is the first entry.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CompassArchiveResidenceType {
    @SerialName("unknown") Unknown,
    @SerialName("apartment") Apartment,
    @SerialName("detachedHouse") DetachedHouse,
    @SerialName("townhouse") Townhouse,
    @SerialName("courtyard") Courtyard,
    @SerialName("selfBuilt") SelfBuilt,
    @SerialName("other") Other,
    ;

    /**
     * Each entry has its own branch, so the when needs no else and any new entry needs a title.
     */
    val title: String
        get() = when (this) {
            Unknown -> "待识别住宅"
            Apartment -> "普通住宅"
            DetachedHouse -> "独立住宅"
            Townhouse -> "联排住宅"
            Courtyard -> "院落住宅"
            SelfBuilt -> "自建住宅"
            Other -> "其他住宅"
        }
}

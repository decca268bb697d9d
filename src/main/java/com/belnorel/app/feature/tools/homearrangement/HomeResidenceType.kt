/*
 * Serializable residence kinds, each carrying a raw string identical to its case name that also
 * serves as its id, plus a Chinese display title.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
enum class HomeResidenceType(val rawValue: String) {
    unknown("unknown"),
    apartment("apartment"),
    detachedHouse("detachedHouse"),
    townhouse("townhouse"),
    courtyard("courtyard"),
    selfBuilt("selfBuilt"),
    other("other");

    val id: String
        get() = rawValue

    /**
     * The when is exhaustive, so adding a case will not compile until it gets a title.
     */
    val title: String
        get() = when (this) {
            unknown -> "待识别住宅"
            apartment -> "普通住宅"
            detachedHouse -> "独立住宅"
            townhouse -> "联排住宅"
            courtyard -> "院落住宅"
            selfBuilt -> "自建住宅"
            other -> "其他住宅"
        }

    companion object {
        /**
         * Leaves out unknown, so any list built from it offers only the six concrete kinds.
         */
        val selectableCases: List<HomeResidenceType> = listOf(
            apartment,
            detachedHouse,
            townhouse,
            courtyard,
            selfBuilt,
            other,
        )
    }
}

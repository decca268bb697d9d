/*
 * Two serializable tiers that ToolAuspiciousSummary passes to withLevel to tag each date.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
enum class ToolAuspiciousLevel {
    best,
    good
    ;
}

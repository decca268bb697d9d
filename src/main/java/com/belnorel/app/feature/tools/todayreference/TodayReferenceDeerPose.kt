/*
 * An enum of exactly two poses, standing and lying.
 */
package com.belnorel.app.feature.tools.todayreference

enum class TodayReferenceDeerPose {
    standing,
    lying,
}

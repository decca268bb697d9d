/*
 * Weight factors for symbols. Bold's factor is about 1.53 times Regular's.
 */
package com.belnorel.app.feature.tools.todayreference

enum class ReferenceSymbolWeight(val factor: Float) {
    Regular(0.075f),
    Bold(0.115f),
}

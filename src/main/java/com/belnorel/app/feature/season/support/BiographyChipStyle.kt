/*
 * Three-valued enum with no properties or behavior of its own.
 */
package com.belnorel.app.feature.season.support

enum class BiographyChipStyle {
    Accent,
    Plain,
    Dim
}

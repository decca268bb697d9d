/*
 * Declares three scene phase constants, named in lowercase.
 */
package com.belnorel.app.core.analytics

enum class ScenePhase {
    inactive,
    active,
    background,
}

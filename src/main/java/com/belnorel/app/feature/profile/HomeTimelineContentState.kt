/*
 * Lists the four states that timeline content can be in.
 */
package com.belnorel.app.feature.profile

enum class HomeTimelineContentState {
    Loading,
    Unavailable,
    NewUser,
    Active
}

/*
 * Fixed set of four sheet identifiers used by the profile hub.
 */
package com.belnorel.app.feature.profile

enum class ProfileHubSheet {
  People,
  Entries,
  Next,
  Shelf,
}

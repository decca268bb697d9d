package com.belnorel.app.feature.profile

/** One titled paragraph of a settings information topic. */
data class ProfileHubInformationSection(val title: String, val body: String)

/*
 * Bundles the create-profile page's starting name, busy flag and the callbacks it reports through.
 */
package com.belnorel.app.feature.profile.createprofile

class CreateProfileQuickEnv(
    val initialName: String,
    val isCreating: Boolean,
    val setIsCreating: (Boolean) -> Unit,
    val onDismiss: () -> Unit,
    val onCreated: () -> Unit,
)

package com.belnorel.app.feature.biography

/** Values and callbacks that [BiographyIntakeEntry] needs. */
class BiographyIntakeEnv(
    val initialName: String,
    val isCreating: Boolean,
    val setIsCreating: (Boolean) -> Unit,
    val onQuickForm: (String) -> Unit,
    val onDismiss: () -> Unit,
    val onCreated: () -> Unit,
)

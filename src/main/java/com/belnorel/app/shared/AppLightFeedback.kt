/*
 * Holds the text and icon of a light feedback, each getting a fresh random id unless given.
 */
package com.belnorel.app.shared

import java.util.UUID

data class AppLightFeedback(
    val label: String = "已记下",
    val title: String,
    val message: String,
    val systemImage: String = "checkmark",
    val id: String = UUID.randomUUID().toString(),
)

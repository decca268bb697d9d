/*
 * Defines one serializable interaction record whose occurredAt Date is encoded and decoded through
 * ReferenceDateSerializer.
 */
package com.belnorel.app.shared

import java.util.Date

import kotlinx.serialization.Serializable

/**
 * Only value has a default, so only it may be absent when decoding; it then becomes null.
 */
@Serializable
data class AppLightInteractionRecord(
    val id: String,
    val kind: AppLightInteractionKind,
    val ownerID: String,
    val subjectID: String,
    val title: String,
    val detail: String,
    val value: String? = null,
    @Serializable(with = ReferenceDateSerializer::class)
    val occurredAt: Date,
)

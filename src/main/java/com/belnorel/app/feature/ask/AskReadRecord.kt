/*
 * Pairs a persisted card snapshot with its read time; id forwards the card's id.
 */
package com.belnorel.app.feature.ask

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * 已读主问卡记录。
 */
@Serializable
data class AskReadRecord(
    val card: AskCardDTO,
    @Serializable(with = AskReferenceDateSerializer::class) val at: Instant,
) {
    val id: String get() = card.id
}

/*
 * Keeps the read-card history in a StateFlow: newest first, one entry per card id, and at most
 * capacity entries. Construction loads the list from the file. Unreadable or undecodable data
 * gives an empty list, and rows whose card role is "keeper" or whose owner is "掌柜" are dropped.
 * record, remove and clear each hold the same lock while they swap in a new list and pass it to
 * AskRecordFiles.persist with the async writer. historyOf converts a card into the stored DTO
 * form.
 */
package com.belnorel.app.feature.ask

import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 主问卡已读历史：按卡 id 去重，最新的在最前，最多保留 capacity 条。
 * 持久化到 fileName。
 */
class AskReadHistory(
    private val file: File?,
    private val asyncWriter: (Runnable) -> Unit = AskRecordFiles.defaultAsyncWriter,
) {
    private val lock = Any()
    private val _records = MutableStateFlow(load(file))

    val records: StateFlow<List<AskReadRecord>> = _records.asStateFlow()

    fun record(
        card: AskCard,
        at: Instant = Instant.now(),
    ) = synchronized(lock) {
        // Dropping any existing entry with the same id first keeps ids unique, so reading a card
        // again moves it to the front rather than duplicating it.
        val list = _records.value.filterNot { it.id == card.id }.toMutableList()
        list.add(0, AskReadRecord(AskCardDTO.historyOf(card), at))
        // Trimming after the insert caps the size. With 200 stored and a new id added, the list
        // holds 201, and the oldest entry at index 200 is cleared.
        if (list.size > capacity) list.subList(capacity, list.size).clear()
        _records.value = list
        persist()
    }

    fun remove(id: String) = synchronized(lock) {
        _records.value = _records.value.filterNot { it.id == id }
        persist()
    }

    fun clear() = synchronized(lock) {
        _records.value = emptyList()
        persist()
    }

    private fun persist() {
        AskRecordFiles.persist(file, _records.value, asyncWriter)
    }

    companion object {
        const val capacity = 200
        const val fileName = "ask-read-history-v1.json"

        val shared: AskReadHistory by lazy {
            AskReadHistory(
                file = AskStorage.filesDir?.let { File(it, fileName) },
            )
        }

        /** 以指定持久化文件创建实例。 */
        fun create(
            file: File?,
            asyncWriter: (Runnable) -> Unit = AskRecordFiles.defaultAsyncWriter,
        ) = AskReadHistory(file, asyncWriter)

        fun load(file: File?): List<AskReadRecord> {
            val bytes = AskStorage.read(file) ?: return emptyList()
            val rows = AskRecordFiles.decode(bytes) ?: return emptyList()
            // 剔除掌柜的卡
            return rows.filter { row ->
                row.card.role != "keeper" && row.card.owner != "掌柜"
            }
        }

    }
}

/** 把主问卡转成可持久化的历史快照。 */
fun AskCardDTO.Companion.historyOf(card: AskCard): AskCardDTO {
    val role = when (card.role) {
        AskCard.Role.advisor -> "advisor"
        AskCard.Role.helper -> "helper"
    }
    val slide = card.slide?.let {
        AskSlideDTO(it.template, it.palette, it.ratio.toDouble(), it.text, it.em, it.art, it.subtitle)
    }
    return AskCardDTO(
        card.id,
        role,
        card.sign,
        card.title,
        card.benefit,
        card.peek,
        card.gate,
        card.owner,
        card.icon.rawValue,
        card.hook,
        card.cover,
        card.coverRatio.toDouble(),
        card.artRatio.toDouble(),
        slide,
        null,
        null,
        card.topics,
    )
}

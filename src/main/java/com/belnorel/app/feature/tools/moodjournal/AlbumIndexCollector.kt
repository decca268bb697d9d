package com.belnorel.app.feature.tools.moodjournal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector del deck album: notifica `onIndexChange` quando l'indice emesso
 * è diverso da quello corrente.
 */
internal class AlbumIndexCollector(
    private val index: Int,
    private val onIndexChange: (Int) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Only a changed index is reported; emitting the current index does nothing.
        if (value != index) onIndexChange(value)
    }
}

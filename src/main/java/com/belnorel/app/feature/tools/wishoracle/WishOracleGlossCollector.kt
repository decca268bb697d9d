/*
 * Uses an Int flow purely as a trigger: the emitted number is never read, only the shared state
 * changes.
 */
package com.belnorel.app.feature.tools.wishoracle

import kotlinx.coroutines.flow.FlowCollector

/**
 * 每收到一个新值就清掉 [gloss]（已为 null 时不重复写入）。
 */
internal class WishOracleGlossCollector(private val state: WishOracleState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (state.gloss != null) state.gloss = null
    }
}

package com.belnorel.app.feature.mindtrace.data

/**
 * 折叠规则：最多显示 [limit] 条。
 */
object MindTraceFold {
    /**
     * A compile-time constant, so callers inline it and must recompile after a change.
     */
    const val limit = 3
}

package com.belnorel.app.feature.tools.wishoracle

/** نتيجة العرّاف. */
data class OracleResult(
    val title: String,
    val subtitle: String,
    val symbol: String,
    val body: String,
    /** أزواج نصّية. */
    val details: List<Pair<String, String>>,
    val lines: List<String>,
    val actions: List<String>,
)

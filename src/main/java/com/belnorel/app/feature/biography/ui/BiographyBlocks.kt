package com.belnorel.app.feature.biography.ui

object BiographyBlocks {
    /**
     * Trimmed text, or null when blank or a placeholder such as "无" or a dash.
     */
    fun clean(s: String?): String? = s?.trim()?.takeIf { it.isNotEmpty() && it != "暂无" && it != "无" && it != "-" && it != "—" }
}

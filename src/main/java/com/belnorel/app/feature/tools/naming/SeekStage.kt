package com.belnorel.app.feature.tools.naming

// 探寻页步骤：图标字、标题、说明
private data class SeekStage(val glyph: String, val title: String, val detail: String)

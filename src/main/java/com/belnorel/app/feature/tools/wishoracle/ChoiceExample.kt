package com.belnorel.app.feature.tools.wishoracle

/** مثال جاهز للسؤال: السؤال والخياران. */
internal data class ChoiceExample(val question: String, val a: String, val b: String)

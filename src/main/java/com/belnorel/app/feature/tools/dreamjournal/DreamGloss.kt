package com.belnorel.app.feature.tools.dreamjournal

/** A glossary entry: a term and its plain-language explanation. */
class DreamGloss(val term: String, val plain: String)

package com.belnorel.app.feature.ask

// Default content type: the same (null) type for every book.
internal object AskBookContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows in one type, so any row can reuse another's
     * composition.
     */
    override fun invoke(item: Any?): Any? = null
}

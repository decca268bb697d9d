/*
 * Gives every item the same null content type.
 */
package com.belnorel.app.feature.ask

object AskBookNullContentType : (Any?) -> Nothing? {
    override fun invoke(message: Any?): Nothing? = null
}

package com.belnorel.app.feature.ask

import java.util.UUID

/** An ask session; each instance gets a random id. */
class AskFlow(val kind: Kind) {
    /**
     * Set once at construction and never reassigned.
     */
    val id: String = UUID.randomUUID().toString()

    /**
     * Sealed, so a when over kind must cover Card, Reader and General.
     */
    sealed class Kind {

        /** Questions about one specific card. */
        class Card(val card: AskCard) : Kind()

        /**
         * Cards taken from the reading. [more] supplies further cards on demand.
         */
        class Reader(
            val cards: List<AskCard>,
            val more: () -> List<AskCard>,
        ) : Kind()

        data object General : Kind()
    }
}

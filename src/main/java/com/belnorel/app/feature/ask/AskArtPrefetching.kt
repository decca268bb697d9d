/*
 * Pairs a cache check with a suspending loader, both defaulting to AskCoverLoader.
 */
package com.belnorel.app.feature.ask

internal class AskArtPrefetching(
    val isCached: (String) -> Boolean = { AskCoverLoader.cached(it) != null },
    val load: suspend (String) -> Unit = { AskCoverLoader.load(it) },
)

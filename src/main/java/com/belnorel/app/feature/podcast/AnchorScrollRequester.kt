/*
 * Wraps the scroll-request channel in a callback that hands each anchor key to requestScroll.
 */
package com.belnorel.app.feature.podcast

import kotlinx.coroutines.channels.Channel

internal fun anchorScrollRequester(scrollRequests: Channel<String>): (String) -> Unit = { anchorKey: String -> scrollRequests.requestScroll(anchorKey) }

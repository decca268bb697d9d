package com.belnorel.app.feature.tools.schedulememo

import java.util.concurrent.CancellationException

/**
 * Re-throws cancellation if encountered; otherwise it's a no-op.
 */
internal fun rethrowCancellation(e: Exception) {
    // Subclasses match too; any other exception returns normally for the caller to handle.
    if (e is CancellationException) {
        throw e
    }
}

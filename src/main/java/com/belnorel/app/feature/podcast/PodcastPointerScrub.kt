package com.belnorel.app.feature.podcast

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/// موضع الإصبع كنسبة من العرض، محصورة بين 0 و1.
private fun scrubFraction(width: Float, x: Float): Double {
    return (x / width).coerceIn(0f, 1f).toDouble()
}

// إيماءة المسح: المعامل الثاني يدلّ على رفع الإصبع. يُمرَّر الموضع الحيّ
// عند اللمس وأثناء السحب، ثم مرّة أخيرة بعد انتهاء السحب.
internal suspend fun AwaitPointerEventScope.podcastPointerScrub(
    onScrub: (Double, Boolean) -> Unit,
) {
    val width = size.width.toFloat()
    // A zero width would leave the fraction undefined, so no gesture is read.
    if (width <= 0f) return // العرض من حجم العنصر المقاس
    val down = awaitFirstDown(requireUnconsumed = false)
    var scrubbedToX = down.position.x
    onScrub(scrubFraction(width, scrubbedToX), false)
    down.consume()
    drag(down.id) { changed ->
        scrubbedToX = changed.position.x
        onScrub(scrubFraction(width, scrubbedToX), false)
        changed.consume()
    }
    // The last dragged position is reported as final even when the drag ended without a normal
    // release.
    onScrub(scrubFraction(width, scrubbedToX), true)
}

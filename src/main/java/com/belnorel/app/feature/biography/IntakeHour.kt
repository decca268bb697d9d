package com.belnorel.app.feature.biography

/**
 * ساعة الميلاد: دقيقة (ساعة:دقيقة)، أو باب بفهرس، أو شيتشن بفهرس،
 * أو غير معروفة، أو بدون ساعة.
 */
sealed interface IntakeHour {
    /** ساعة دقيقة معروفة. */
    data class Exact(val hour: Int, val minute: Int) : IntakeHour

    /** باب معروف بفهرسه [index]. */
    data class Block(val index: Int) : IntakeHour

    /** شيتشن معروف بفهرسه [index]. */
    data class Shichen(val index: Int) : IntakeHour

    /** غير معروفة. */
    data object Unknown : IntakeHour

    /** بدون ساعة؛ تختلف عن [Unknown]. */
    data object None : IntakeHour
}

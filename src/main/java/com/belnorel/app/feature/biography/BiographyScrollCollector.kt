package com.belnorel.app.feature.biography

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density

import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.today.BiographyChapter

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Bridges scroll to state: the scrim step, the picker's scroll-dismiss,
 * the gloss-card dismiss, the sticky-bar measurement and the center-rule
 * (spy) chapter pick.
 */
internal class BiographyScrollCollector(
    private val density: Density,
    private val touch: BiographyTouchBox,
    private val topInset: Float,
    private val scrimStep: MutableFloatState,
    private val pickerOpenedAtY: MutableState<Float?>,
    private val pickerPresented: State<Boolean>,
    private val pickerChange: State<(Boolean) -> Unit>,
    private val gloss: MutableState<BiographyGloss?>,
    private val spotInfo: MutableState<BiographySpotInfo?>,
    private val glossScrollY: MutableFloatState,
    private val barSticky: MutableState<Boolean>,
    private val viewportPx: MutableFloatState,
    private val currentChapter: MutableState<BiographyChapter>,
) : FlowCollector<Triple<Int, Float, Map<BiographyChapter, Float>>> {

    override suspend fun emit(value: Triple<Int, Float, Map<BiographyChapter, Float>>) {
        val scrollY = value.first
        val revealY = value.second
        val tops = value.third
        val d = density.density
        // Negated, so these dp values grow the opposite way to scrollY. pickerOpenedAtY and
        // glossScrollY must be stored the same way, or the 8dp gates compare mismatched numbers.
        val scrollDp = -scrollY / d
        val scrollPx = scrollY.toFloat()

        // The scrim fades in between 140 and 230 dp of scroll, snapped
        // to 1/8 steps so it does not change on every scrolled pixel.
        val target = ((scrollPx / d - 140f) / 90f).coerceIn(0f, 1f)
        // Example: 160 dp of scroll gives target (160-140)/90 ≈ 0.22, and ×8 = 1.78 rounds to 2,
        // so the step is 0.25.
        val quantized = (target * 8f).roundToInt() / 8f
        // Writes only when the step changes, so readers are not invalidated for every pixel.
        if (quantized != scrimStep.floatValue) scrimStep.floatValue = quantized

        // Scroll-dismiss for the picker, measured against the scroll value
        // the sheet was opened at (±8dp noise gate).
        val openAt = pickerOpenedAtY.value
        // A null openAt means no baseline was recorded, so the picker is never dismissed by
        // scroll.
        if (pickerPresented.value && openAt != null && abs(scrollDp - openAt) > 8f) {
            pickerChange.value(false)
        }

        // Keep the touch box's scroll position current.
        touch.scrollY = scrollDp

        // Any real scroll dismisses the open gloss card (±8dp noise gate).
        if ((gloss.value != null || spotInfo.value != null) &&
            abs(scrollDp - glossScrollY.floatValue) > 8f
        ) {
            dismissCards(gloss, spotInfo)
        }

        // The bar turns sticky once the reveal line has scrolled up to the top inset.
        val sticky = (revealY - scrollPx) / d <= topInset
        // The state is written only when the value actually flips.
        if (sticky != barSticky.value) barSticky.value = sticky

        // Center rule of the actual viewport: active chapter = the latest
        // one whose top is above the rule, at least 0.5× the viewport height.
        val spyDp = maxOf(topInset + BarHeight + 36f, viewportPx.floatValue / d * 0.5f)
        // Picks the largest top at or above the rule. If the map is empty or every top is below,
        // the first chapter is used.
        val chapter = tops.entries
            .filter { (it.value - scrollPx) / d <= spyDp }
            .maxByOrNull { it.value }?.key ?: BiographyChapter.entries.first()
        if (chapter != currentChapter.value) currentChapter.value = chapter
    }
}

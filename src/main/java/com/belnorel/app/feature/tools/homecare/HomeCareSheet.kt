/*
 * Shared Compose pieces for a home-care tool screen: a padded rounded paper card, a section
 * heading with a divider, and an overlay that animates a gloss card in from the bottom. The sheet
 * and the heading hold no state. The overlay host remembers the last non-null gloss, so its exit
 * animation still has a card to draw after the caller passes null.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.zIndex
import com.belnorel.app.design.SwiftUIAnimation
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

// Rounded, shadowed paper sheet that stacks its content vertically.
@Composable
internal fun HomeCareSheet(content: @Composable () -> Unit) {
  val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
  // Modifier order matters here: the shadow, background and border all use the same shape, and the
  // padding comes after them, so content sits 18dp inside the border on every side; children are
  // spaced 16dp apart.
  Column(
    Modifier
      .fillMaxWidth()
      .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
      .background(BiographyStyle.paper, shape)
      .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
      .padding(horizontal = 18.dp)
      .padding(top = 18.dp, bottom = 18.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
  ) {
    content()
  }
}

// Section heading: the title followed by a thin divider line filling the rest of the row.
@Composable
internal fun HomeCareSectionTitle(title: String) {
  Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
    // weight(1f) gives the line all the width left after the title and the 10dp gap.
    Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
  }
}

/**
 * Full-screen overlay at zIndex 5 that shows the card while gloss is non-null; onClose goes to the
 * card, and the card only animates out once the caller sets gloss back to null.
 */
@Composable
internal fun HomeCareGlossHost(gloss: HomeCareGloss?, onClose: () -> Unit) {
    // Keep the last gloss so it can slide back out rather than vanish on close.
    var lastGloss by remember { mutableStateOf(gloss) }
    // This runs during composition: a non-null gloss replaces lastGloss, while null keeps the old
    // value. For example, going from A to null keeps A on screen while the card slides out.
    if (gloss != null) lastGloss = gloss
    // shown is null only if gloss has never been non-null; in that case the box stays empty.
    val shown = lastGloss
    // Slide up from below the bottom edge with a fade, and leave quietly.
    AnimatedVisibility(
        visible = gloss != null,
        modifier = Modifier.fillMaxSize().zIndex(5f),
        enter = slideInVertically(SwiftUIAnimation.spring(0.34f, 0.86f)) { it } +
            fadeIn(SwiftUIAnimation.spring(0.34f, 0.86f)),
        exit = slideOutVertically(SwiftUIAnimation.easeOut(0.2f)) { it } +
            fadeOut(SwiftUIAnimation.easeOut(0.2f))
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // The 24dp bottom padding lifts the card off the bottom edge.
            shown?.let { HomeCareGlossCard(it, onClose, Modifier.padding(bottom = 24.dp)) }
        }
    }
}

package com.belnorel.app.feature.tools.homecare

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
  // One shape is shared by shadow, background and border so all three follow the same outline.
  val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
  // Modifier order matters: the shadow comes before the background so it is drawn outside the
  // sheet, the border after the background so it sits on top, and the padding last so content is
  // inset inside the border.
  Column(
    Modifier
      .fillMaxWidth()
      .iosShadow("2B2A52".hex(0.07f), 14.dp, 0.dp, 6.dp, shape)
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
private fun HomeCareSectionTitle(title: String) {
  Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
    // weight(1f) gives the line all width left after the title and the 10 dp gap.
    Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
  }
}

package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.ContinuousRoundedRectShape

/** The small seal naming an object of the picture: the first character of its title on vermilion. */
@Composable
internal fun RelationshipObjectSeal(focus: RelationshipPairFocus) {
    Box(
        Modifier.size(22.dp).background(BiographyStyle.vermilion.copy(alpha = 0.92f), ContinuousRoundedRectShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) { Text(focus.title.take(1), color = BiographyStyle.paper, style = TodayType.serifFixed(12f, true), maxLines = 1) }
}

/** The ring drawn round a focused object of the picture, [size] dp across. */
@Composable
internal fun RelationshipFocusRing(size: Float, modifier: Modifier = Modifier) {
    Box(modifier) { Box(Modifier.size(size.dp).border(1.5.dp, BiographyStyle.vermilion.copy(alpha = 0.8f), CircleShape)) }
}

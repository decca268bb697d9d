/*
 * Draws the caption for a relationship match that is still missing someone. It shows a large serif
 * heading and a smaller line of copy that can shrink, both using the shadow that HaloLayers
 * supplies. The copy depends on whether the profile is a preview and, if not, on the figure that
 * BiographyFigureStyle picks for it.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
private fun EmptyCaption(profile: HomeProfile, modifier: Modifier) {
    // A preview profile never gets a figure, so targetFigure is null and the generic line is used.
    val targetFigure = profile.takeIf { !it.isPreview }?.let { BiographyFigureStyle.forProfile(it) }
    // The personalised line puts the value returned by RelationshipMatchLogic.measure between the
    // leading character and the figure's objectName.
    val copy = if (targetFigure == null) {
        "这片山水等你们两个"
    } else {
        "你是一${RelationshipMatchLogic.measure(targetFigure.objectName)}${targetFigure.objectName}，旁边留着一个位置"
    }
    // Both text styles copy the halo shadow, so the heading and the copy share the same shadow.
    HaloLayers(modifier.fillMaxWidth()) { halo ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // The heading changes between preview and real profiles, matching the two branches
            // used for copy.
            Text(
                if (profile.isPreview) "还差两个人" else "还差一个人",
                style = TodayType.serif(26f, true).copy(shadow = halo),
                color = BiographyStyle.ink
            )
            // ShrinkText may scale the copy down to 80% of its size so that longer object names
            // still fit.
            ShrinkText(
                copy,
                style = TodayType.serif(13f).copy(shadow = halo),
                color = BiographyStyle.ink.copy(alpha = 0.9f),
                minScale = 0.8f
            )
        }
    }
}

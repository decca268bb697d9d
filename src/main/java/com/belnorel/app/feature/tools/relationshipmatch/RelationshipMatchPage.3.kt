package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.iosTextShadow

/**
 * Content runs twice, once per shadow, and must lay out identically so the copies overlap.
 */
@Composable
private fun HaloLayers(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    content: @Composable (Shadow) -> Unit,
) {
    val shadowK = iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.90f), 3.dp)
    val shadowW = iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.70f), 10.dp)
    Box(modifier = modifier, contentAlignment = alignment) {
        // The wide halo copy is decorative and hidden from accessibility.
        Box(contentAlignment = Alignment.TopStart, modifier = Modifier.clearAndSetSemantics { }) {
            content(shadowW)
        }
        // Drawn last so the tight halo sits above the wide one; this copy keeps semantics, so the
        // text is announced once.
        content(shadowK)
    }
}

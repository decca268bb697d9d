/*
 * Lays out the result stage in the caller's column: a scene block on top, then an inner column
 * that holds the paper section and tail over the paper colour. State lives in MutableState holders
 * the caller owns, so the lambdas handed to Paper write straight into them: the expanded-name set,
 * the showsHow toggle and the names anchor position.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.TopPullStretchState

import kotlin.collections.minus
import kotlin.collections.plus

internal class NamingResultStageContent(
    private val response: NamingComposeResponse,
    private val sceneModel: NamingSceneModel,
    private val width: Dp,
    private val sceneH: Dp,
    private val pullStretch: TopPullStretchState,
    private val viewModel: NamingComposeViewModel,
    private val cp: NamingCopy,
    private val onOpenFamilyArchive: () -> Unit,
    private val onLightFeedback: (AppLightFeedback) -> Unit,
    private val expandedNames: MutableState<Set<String>>,
    private val showsHow: MutableState<Boolean>,
    private val namesAnchorY: MutableFloatState
) {
    @Composable
    fun ColumnScope.invoke() {
        // pullPx goes in as a lambda, so it is read whenever SceneBlock calls it and not once when
        // this function runs.
        SceneBlock(response, sceneModel, width, sceneH, { pullStretch.pullPx })
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                    .fillMaxWidth()
                    // Paint the paper colour well below the content so over-scrolling never shows a gap
                    .drawBehind {
                        drawRect(
                            color = BiographyStyle.paperDeep,
                            topLeft = Offset(0F, 0F),
                            size =
                                Size(
                                    width = size.width,
                                    height = size.height + (1400.dp).toPx()
                                )
                        )
                    }
                    .padding(bottom = 56.dp)
        ) {
            Paper(
                response,
                viewModel,
                cp,
                width,
                expandedNames.value,
                { expandedNames.value = if (expandedNames.value.contains(it)) expandedNames.value.minus(it) else expandedNames.value.plus(it) },
                showsHow.value,
                { showsHow.value = !showsHow.value },
                { namesAnchorY.floatValue = it },
                onOpenFamilyArchive,
                onLightFeedback,
            )
            // The tail gets horizontal padding only and sits inside the column's bottom padding.
            Tail(cp, Modifier.padding(horizontal = 24.dp, vertical = 0.dp))
        }
    }
}

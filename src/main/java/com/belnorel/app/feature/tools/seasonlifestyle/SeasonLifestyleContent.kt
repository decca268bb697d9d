/*
 * Lays the page out as one vertical flow inside the caller's column. The scene runs edge to edge,
 * and the paper column reserves 56dp plus the bottom inset below the tail. Four
 * onGloballyPositioned callbacks overwrite entries in the shared anchors map each time their block
 * is placed, so after layout the map holds the latest coordinates of each tagged block.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.shared.TopPullStretchState
import java.util.HashMap

// The page body: the scene block, then the paper column (heading, sections, tail).
// Some sections register their coordinates in `anchors` under string keys.

internal class SeasonLifestyleContent(
    private val data: LifestyleData,
    private val width: Dp,
    private val sceneH: Dp,
    private val pullStretch: TopPullStretchState,
    private val actions: LifestyleActions,
    private val anchors: HashMap<String, LayoutCoordinates>,
    private val insets: SafeInsets,
    private val reduceMotion: Boolean,
) {
    @Composable
    fun ColumnScope.Content() {
        // The pull offset is passed as a lambda, so the scene reads pullStretch.pullPx when it
        // runs rather than getting one value captured here.
        SceneBlock(data, width, sceneH, { pullStretch.pullPx }, actions.shift,
            Modifier.onGloballyPositioned { anchors["season-top"] = it })
        Column(
            Modifier.fillMaxWidth().background(BiographyStyle.paperDeep)
                .padding(bottom = 56.dp + insets.bottom)
        ) {
            // Heading width is the page width minus 48dp, matching the 24dp margin on each side; a
            // 390dp page leaves 342dp.
            Heading(data, width - 48.dp, actions,
                Modifier.padding(horizontal = 24.dp).padding(top = 6.dp))
            // Sections start 22dp below the heading and sit 38dp apart.
            Column(Modifier.padding(top = 22.dp), verticalArrangement = Arrangement.spacedBy(38.dp)) {
                LookSection(data, actions, reduceMotion, Modifier.padding(horizontal = 24.dp))
                // Dish gets the full width with no side padding, unlike the look and daylight
                // sections.
                DishSection(data, width, actions,
                    Modifier.onGloballyPositioned { anchors["season-dish"] = it })
                CustomSection(data)
                DaylightSection(data, Modifier.padding(horizontal = 24.dp))
                DoSection(data, actions,
                    Modifier.onGloballyPositioned { anchors["season-do"] = it })
                // Strip also spans the full width and records its position under the season-strip
                // key.
                StripSection(data, width, actions,
                    Modifier.onGloballyPositioned { anchors["season-strip"] = it })
            }
            // Tail gets only side padding. The column's bottom padding supplies the space below
            // it.
            Tail(Modifier.padding(horizontal = 24.dp))
        }
    }
}

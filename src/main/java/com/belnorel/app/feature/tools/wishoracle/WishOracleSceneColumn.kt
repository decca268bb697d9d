/*
 * Lays out the screen body inside the caller's column: a scene block on top, shown only once a day
 * book is present, then a paper column ending in the tail. Sizes arrive as plain floats and become
 * dp here. The pull distance is passed as a lambda rather than a value.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.TopPullStretchState
import java.time.Instant

/**
 * 场景底版列 + paper + Tail。
 */
internal class WishOracleSceneColumn(
    private val state: WishOracleState,
    private val sceneModel: BiographySceneModel,
    private val width: Float,
    private val sceneH: Float,
    private val topInset: Float,
    private val sceneNow: Instant,
    private val scene: @Composable (WishOracleSceneArgs) -> Unit,
    private val pullStretch: TopPullStretchState,
    private val bookState: MutableState<TodayDayBook?>,
    private val onCreateProfile: () -> Unit,
    private val lightRecords: State<List<AppLightInteractionRecord>>,
) {
    /**
     * Both children are emitted in order into the caller's column, scene first, paper column
     * second.
     */
    @Composable operator fun invoke(scope: ColumnScope) {
        // Reading through the delegate ties this composable to bookState, so setting or clearing
        // the book recomposes it and shows or drops the scene.
        val book by bookState
        // 以 getter 传入 pullPx，由场景块自行延迟读取。The scene is drawn once a day book exists.
        book?.let { dayBook ->
            SceneBlock(
                state = state,
                model = sceneModel,
                book = dayBook,
                sceneWidth = width.dp,
                sceneHeight = sceneH.dp,
                skyOffset = topInset.dp,
                instant = sceneNow,
                sceneContent = scene,
                pullProgress = { pullStretch.pullPx },
            )
        }
        // paper 本体 + Tail（置底）。
        Column(
            Modifier.fillMaxWidth().background(BiographyStyle.paperDeep).padding(bottom = 56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading lightRecords.value here recomposes this block whenever the record list
            // changes, and Paper gets the current list.
            Paper(state, width.dp, lightRecords.value, onCreateProfile)
            // Tail comes after Paper in the top-aligned column, with the 56.dp bottom padding
            // below it.
            Tail(Modifier.padding(horizontal = 24.dp))
        }
    }
}

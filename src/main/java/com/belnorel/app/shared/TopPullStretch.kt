package com.belnorel.app.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp

/** Tirage maximal pris en compte, en dp. */
internal const val PullStretchMaxDp = 360f

/**
 * Échelle appliquée pour un tirage donné : 1 + tirage (plafonné à PullStretchMaxDp) / hauteur.
 * Retourne 1 si la hauteur n'est pas positive.
 */
internal fun pullStretchScale(pullDp: Float, heightDp: Float): Float {
    if (heightDp <= 0f) return 1f
    // The pull is clamped to 0..360 dp before dividing, so 90 dp on 180 dp gives 1.5, and 400 dp
    // on 180 dp gives 3.
    val t = pullDp.coerceIn(0f, PullStretchMaxDp) / heightDp
    return 1f + t
}

/** Zoom progressif de l'image pendant le tirage, ancré au centre du bord bas. */
internal fun Modifier.pullStretchZoom(height: Dp, pullPx: () -> Float): Modifier = graphicsLayer {
    val d = pullPx()
    // The pull arrives in pixels while the height is in dp, so it is converted before computing
    // the scale.
    val pullDp = d / density
    val s = pullStretchScale(pullDp, height.value)
    scaleX = s
    scaleY = s
    transformOrigin = TransformOrigin(0.5f, 1f)
}

/**
 * Étend la zone de dessin vers le haut de la hauteur gagnée par le zoom,
 * puis applique [pullStretchZoom].
 */
internal fun Modifier.pullStretchScene(height: Dp, pullPx: () -> Float): Modifier =
    drawWithContent {
        val d = pullPx()
        val pullDp = d / density
        val s = pullStretchScale(pullDp, height.value)
        // The zoom is anchored at the bottom edge, so the top rises by exactly height × (s − 1).
        // At s = 1.5 on 200 px, that is 100 px above the top edge.
        val extension = height.toPx() * (s - 1f)
        // The clip is widened upward so the scaled part that rises above the bounds stays visible.
        clipRect(top = -extension) {
            this@drawWithContent.drawContent()
        }
    }
        .pullStretchZoom(height, pullPx)

/** Compense le tirage pour que l'élément reste à sa place. */
internal fun Modifier.pullStretchPinned(pullPx: () -> Float): Modifier =
    graphicsLayer { translationY = -pullPx() }

@Composable
internal fun rememberTopPullStretch(
    scroll: ScrollState,
    viewportPx: () -> Float,
): TopPullStretchState {
    val scope = rememberCoroutineScope()
    // Only scroll and scope are keys; a new viewportPx lambda does not recreate the state.
    return remember(scroll, scope) { TopPullStretchState(scroll, viewportPx, scope) }
}

@Composable
internal fun rememberTopPullStretch(scroll: ScrollState): TopPullStretchState {
    val scope = rememberCoroutineScope()
    return remember(scroll, scope) { TopPullStretchState(scroll, null, scope) }
}

/**
 * Colonne défilante reliée au tirage : elle mesure la hauteur du viewport,
 * transmet le nested scroll à [pull] et se translate du tirage courant.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PullStretchScrollColumn(
    scroll: ScrollState? = null,
    pull: TopPullStretchState? = null,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    scrollState: ScrollState? = null,
    state: ScrollState? = null,
    pullStretch: TopPullStretchState? = null,
    stretch: TopPullStretchState? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Callers name the scroll state scroll/scrollState/state and the stretch pull/pullStretch/stretch.
    val scroll = scroll ?: scrollState ?: state ?: error("PullStretchScrollColumn needs a scroll state")
    val pull = pull ?: pullStretch ?: stretch ?: error("PullStretchScrollColumn needs a pull-stretch state")
    // Désactive l'overscroll par défaut.
    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
        Column(
            modifier = modifier
                .onSizeChanged { pull.measuredViewportPx = it.height.toFloat() }
                .nestedScroll(pull.connection)
                .verticalScroll(scroll)
                .graphicsLayer { translationY = pull.pullPx }
                .then(contentModifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/** Résistance élastique : croît avec offset et tend vers dimension ; 0 si l'un des deux n'est pas positif. */
internal fun rubberBand(offset: Float, dimension: Float): Float {
    // Zero offset or zero dimension gives no resistance instead of dividing by zero.
    if (offset <= 0f || dimension <= 0f) return 0f
    val factor = 0.55f
    // With factor 0.55 the result grows more slowly than offset and never reaches dimension:
    // offset 100 on dimension 100 gives 100 × (1 − 1/1.55) ≈ 35.5.
    return dimension * (1f - 1f / ((offset * factor / dimension) + 1f))
}

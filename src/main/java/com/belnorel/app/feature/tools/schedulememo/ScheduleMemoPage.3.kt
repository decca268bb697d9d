package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.shared.pullStretchScene
import kotlinx.coroutines.launch

/**
 * Hero scene at the top of the page. It crossfades from an ink-gradient placeholder to the real
 * scene once both the book and its scene model exist.
 */
@Composable
internal fun SceneBlock(
    ctx: ScheduleMemoPageContext,
    width: Dp,
    heightDp: Float,
    topInset: Float,
    pullPx: () -> Float,
) {
    val vm = ctx.vm
    val book = vm.book
    val height = heightDp.dp
    val scene = book?.scene
    val dayMaster = book?.person?.dayMaster
    // Keyed on scene, day master and whether a book exists, so other changes to the book reuse the
    // existing model.
    val model: ScheduleSceneModel? =
        remember(scene, dayMaster, book != null) {
            // Without a day master the scene falls back to "\u7532".
            book?.let { ScheduleSceneModel.makeToday(it.scene, it.person.dayMaster ?: "\u7532")
            }
        }
    Crossfade(
        targetState = book != null && model != null,
        animationSpec = tween(500),
        label = "scheduleScene",
    ) { haveReal ->
        if (haveReal && book != null && model != null) {
            // Notes and favorites are keys so that lamps rebuild after a tap or a long-tap changes
            // them.
            val lamps = remember(book, vm.notes, vm.favorites) {
                ScheduleMemoPageLogic.lamps(
                    book = book,
                    onTap = vm::lampTap,
                    onLongTap = vm::toggleFavorite,
                )
            }
            val stones = remember(book) { ScheduleMemoPageLogic.stones(book) }
            Box(
                Modifier.size(width, height)
                    .scheduleFrostIn(animate = !vm.startedFromCache, delay = 14.dp),
            ) {
                // Only this inner box stretches on pull. RangeBlock sits outside it and stays
                // unstretched.
                Box(
                    Modifier.size(width, height).pullStretchScene(height, pullPx),
                ) {
                    ScheduleMemoSceneView(
                        model = model,
                        widthDp = width,
                        heroHeightDp = height,
                        lamps = lamps,
                        stones = stones,
                        scenery = null,
                        selectedCellId = ctx.state.expandedDate,
                        onSelectCell = { id ->
                            ctx.state.expandedDate = id
                            ctx.scope.launch { ctx.vm.selectDate(id) }
                        },
                        statusBarHeightDp = topInset,
                        endMatColor = BiographyStyle.paperDeep,
                    )
                }
                RangeBlock(
                    ctx,
                    book,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 14.dp),
                )
            }
        } else {
            val ink = remember { fallbackInk() }
            val palette = remember { InkPalette(ink.first, ink.second.toDouble()) }
            Box(Modifier.size(width, height)) {
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to palette.skyTop.color,
                            0.78f to palette.skyMid.color,
                            1f to palette.paper.color,
                        ),
                    ),
                )
                // Fades the bottom 28% into paperDeep, the same colour the real scene uses as its
                // end mat.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.72f to Color.Transparent,
                            0.84f to BiographyStyle.paperDeep.copy(alpha = 0.6f),
                            1f to BiographyStyle.paperDeep,
                        ),
                    ),
                )
                val phase = vm.phase
                // The message and retry button appear only in the Failed phase. In other phases
                // just the gradient shows.
                if (phase is ScheduleMemoViewModel.Phase.Failed) {
                    Column(
                        Modifier.align(Alignment.Center).padding(top = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            phase.message,
                            style = TodayType.serif(15f),
                            color = BiographyStyle.ink2,
                            textAlign = TextAlign.Center,
                        )
                        BiographySealButton(
                            text = "再翻一次",
                            onClick = {
                                Analytics.click("scene_block_load")
                                ctx.scope.launch { vm.loadScene(ctx) }
                            },
                            filled = false,
                            modifier = Modifier.width(140.dp),
                        )
                    }
                }
                // A null book here keeps the bottom range row in the same place as in the real
                // scene.
                RangeBlock(
                    ctx,
                    null,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 14.dp),
                )
            }
        }
    }
}

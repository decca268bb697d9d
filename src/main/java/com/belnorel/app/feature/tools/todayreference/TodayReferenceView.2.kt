package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.api.TodayWeatherKind
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.localAppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.SeasonLyingDeer
import com.belnorel.app.feature.today.TodayPageSnow
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkLinearStops
import com.belnorel.app.feature.today.scene.inkRectPath
import kotlinx.coroutines.launch

/*
 * The deer scene with its weather, mood and ink layers, or, while the book or the model is missing,
 * a placeholder with the failure message and a retry button.
 */
@Composable
private fun SceneBlock(
    state: TodayReferencePageState,
    model: TodayReferenceSceneModel?,
    width: Dp,
    height: Dp,
    spin: Float,
) {
    // The scene needs both the loaded book and a scene model, so a missing one of either drops to
    // the placeholder branch.
    val book = state.book
    if (book == null || model == null) {
        // The placeholder keeps the same width and height as the real scene, so the surrounding
        // layout does not shift when loading ends.
        Box(Modifier.size(width, height), contentAlignment = Alignment.Center) {
            ReferenceStill(width, height, paint = { c, size ->
                c.fill(inkRectPath(0f, 0f, size.width, size.height), inkLinear(
                    listOf(hex("A8B4D8"), hex("F3D7C0")),
                    Offset(size.width / 2, 0f),
                    Offset(size.width / 2, size.height),
                ))
            })
            // Snow is drawn over the gradient and under the status content.
            TodayPageSnow(true, 0.28, Modifier.size(width, height))
            // The view model's phase decides the centre content: a Failed phase shows its message
            // and a retry control, and any other phase shows the lying deer at 96dp.
            when (val phase = state.viewModel.phase) {
                is TodayReferenceViewModel.Phase.Failed -> Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(phase.message, color = BiographyStyle.ink2, style = TodayType.serif(15f))
                    // The scope is remembered inside the Failed branch, so it only exists while
                    // the failure is shown, and a retry launched from it belongs to this
                    // composition.
                    val scope = rememberCoroutineScope()
                    val session = localAppSession.current
                    // Each tap logs the click before it starts state.load with the current
                    // session; loading is passed as false, so the button never shows a loading
                    // state itself.
                    BiographySealButton("再翻一次", Modifier.width(140.dp), loading = false, onClick = {
                        Analytics.click("scene_block_load")
                        scope.launch { state.load(session) }
                    })
                }
                else -> SeasonLyingDeer(96.dp)
            }
        }
    } else {
        val layout = TodayReferenceSceneLayout(width, height, 0)
        val dayTone = TodayDayTone(book.day.tone)
        // A day with no mood of its own takes the fallback mood of its tone, so the mood layers
        // always get a value.
        val mood = book.day.mood ?: dayTone.fallbackMood
        val weather = TodayWeatherKind(book.day.weather)
        // The spin is capped at 360 and divided by the height to give a growth factor. For
        // example, spin 180 at height 360 gives push 1.5, and spin 720 at height 600 is capped to
        // 360 and gives 1.6.
        val pushP = minOf(spin, 360f) / height.value
        val push = 1f + pushP
        Box(
            Modifier
                .size(width, height)
                .drawWithContent {
                    // The clip keeps the sides and bottom at the box edges but lets the top reach
                    // 800dp higher, so the scaled scene can grow upward past the box.
                    withTransform({ clipRect(0f, (-800).dp.toPx(), size.width, size.height) }) { drawContent() }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                Modifier
                    .size(width, height)
                    .graphicsLayer {
                        scaleX = push
                        scaleY = push
                        // Scaling from the bottom centre keeps the bottom edge in place while the
                        // scene grows upward and out to both sides.
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Saturation and brightness from the mood only touch the scene art; the weather,
                // mood and fade layers drawn after it are not adjusted.
                Box(
                    referenceColorAdjust(
                        Modifier.size(width, height),
                        TodayMoodLayerStyle.sceneSaturation(mood),
                        TodayMoodLayerStyle.sceneBrightness(mood),
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The deer stands only on a good day. Every other tone lays it down, and a bad
                    // day also fades it to 20% opacity.
                    val pose = if (dayTone == TodayDayTone.good) TodayReferenceDeerPose.standing else TodayReferenceDeerPose.lying
                    // The camera is pinned to the layout's birthCameraX, and the mood layer uses
                    // the same value to place the figure relative to the camera.
                    TodayReferencePorts.scene.Art(
                        model, layout, cameraXOverride = layout.birthCameraX,
                        pose = pose,
                        deerOpacity = if (dayTone == TodayDayTone.bad) 0.20 else 1.0,
                        Modifier.size(width, height),
                    )
                }
                // Both overlays are drawn still and share the layout's horizon and the model's
                // night flag, so they line up with the art.
                TodayWeatherLayer(weather, book.day.intensity, width, height, layout.horizonY, model.isNight, still = true)
                TodayMoodLayer(mood, width, height, layout.horizonY, layout.figureX - layout.birthCameraX, model.isNight, still = true)
                // The fade is clear down to 58% of the height and ends fully paperDeep at the
                // bottom, which blends the scene into the area behind the date block.
                ReferenceStill(width, height, paint = { c, size ->
                    val path = inkRectPath(0f, 0f, size.width, size.height)
                    c.fill(path, inkLinearStops(
                        listOf(
                            0.58f to Color.Transparent,
                            0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                            1.0f to BiographyStyle.paperDeep,
                        ),
                        Offset(size.width / 2, 0f),
                        Offset(size.width / 2, size.height),
                    ))
                })
            }
            // DateBlock sits outside the pushed box: inset 24/14 and unscaled.
            Box(
                Modifier
                    .size(width, height)
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 14.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                DateBlock(book.day)
            }
        }
    }
}

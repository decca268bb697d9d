/*
 * Builds the intake screen as a composable lambda: an ink scene on top, and a paper sheet laid
 * over the scene's lower edge. While the stage is Editing, the sheet shows the current step's form
 * with a fading step transition. Below the form sit an optional message, four step dots and
 * back/next buttons. Any other stage crossfades into a shared ProvenanceStatus view. All screen
 * state lives in BiographyIntakeState handles, read through stageOf, stepOf and messageOf and
 * changed through goToStep or through the advance call on the focus manager, so this file only
 * renders and forwards taps.
 */
package com.belnorel.app.feature.biography

import android.view.View
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.profile.deps.BiographySealButton
import kotlinx.coroutines.CoroutineScope

/**
 * Returns a lambda with a BoxWithConstraintsScope receiver instead of emitting UI, so the caller
 * must run it inside a BoxWithConstraints, since maxWidth is read as the scene width. In the
 * scene's top controls, the first handler steps back one step, or calls onDismiss on step 0. The
 * trailing handler opens the quick form with the trimmed name. Both handlers clear focus first.
 */
@Composable
internal fun BiographyIntakeBoxContent(
    sceneModel: BiographySceneModel,
    state: BiographyIntakeState,
    focus: FocusManager,
    onQuickForm: (String) -> Unit,
    sceneH: State<Dp>,
    stage: BiographyIntakeState,
    step: BiographyIntakeState,
    onDismiss: () -> Unit,
    selfTaken: Boolean,
    role: BiographyIntakeState,
    gender: BiographyIntakeState,
    sceneHeightMillis: MutableIntState,
    nameFocused: MutableState<Boolean>,
    year: BiographyIntakeState,
    month: BiographyIntakeState,
    day: BiographyIntakeState,
    hour: BiographyIntakeState,
    showExact: BiographyIntakeState,
    exactHour: BiographyIntakeState,
    exactMinute: BiographyIntakeState,
    showClues: BiographyIntakeState,
    province: BiographyIntakeState,
    city: BiographyIntakeState,
    useTrueSolarTime: BiographyIntakeState,
    message: BiographyIntakeState,
    canAdvance: Boolean,
    isCreating: Boolean,
    setIsCreating: (Boolean) -> Unit,
    scope: CoroutineScope,
    creatingTick: BiographyIntakeState,
    progress: Animatable<Float, AnimationVector1D>,
    session: AppSession,
    view: View,
    haptic: HapticFeedback,
    onCreated: () -> Unit,
    risenFigure: BiographyIntakeState,
): @Composable BoxWithConstraintsScope.() -> Unit = {
                val w = maxWidth
                Box(Modifier.fillMaxSize()) {
                    // 水墨场景（延伸铺到表单区后透出）
                    SceneArea(
                        w,

                        sceneH.value,
                        sceneModel,

                        state.sceneCaption,

                        stage.stageOf(stage),

                        step.stepOf(step),

                        { Analytics.click("top_controls_name_focused_2"); focus.clearFocus(); if (step.stepOf(step) == 0) onDismiss() else step.goToStep(step, step.stepOf(step) - 1) }
                    ) { Analytics.click("top_controls_name_focused"); focus.clearFocus(); onQuickForm(state.trimmedName) }

                    // 表单区（置于场景之上）：圆角上沿叠一道外阴影
                    val sheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
                    // The top padding is the scene height minus 14 dp, so the sheet overlaps the
                    // scene by 14 dp; a 300 dp scene puts the sheet's top at 286 dp. The shadow is
                    // shifted up by 3 dp so it falls onto the scene above the rounded edge.
                    // Compose padding rejects negative values, so sceneH must stay at least 14 dp.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .padding(top = sceneH.value - 14.dp)
                            .iosShadow(Color.Black.copy(alpha = 0.10f), radius = 10.dp, x = 0.dp, y = (-3).dp, shape = sheetShape)
                            .background(BiographyStyle.paper, sheetShape),
                    ) {
                        // Only the Editing stage shows the step form and action bar; every other
                        // stage value goes to the crossfade branch below.
                        if (stage.stageOf(stage) == IntakeStage.Editing) {
                            // 切换步骤：过渡只动 opacity，内容不动
                            Box(Modifier.weight(1f).fillMaxWidth()) {
                                // Keyed on the step index, with a 280 ms fade in and out and no
                                // slide. The content lambda receives its own index s, so the
                                // outgoing step keeps drawing its own form while it fades instead
                                // of jumping to the new step.
                                AnimatedContent(
                                    targetState = step.stepOf(step),
                                    transitionSpec = { fadeIn(tween(280)) togetherWith fadeOut(tween(280)) },
                                    label = "intakeStep"
                                ) { s ->
                                    // Step 0 is the name and role, 1 the birth date, 2 the hour and
                                    // 3 the place (see BiographyIntakeState.step).
                                    BiographyIntakeStepContent(
                                        state, selfTaken, focus, role, gender,
                                        sceneHeightMillis, nameFocused,
                                        year, month, day, hour,
                                        showExact, exactHour, exactMinute, showClues,
                                        province, city, useTrueSolarTime
                                    )(this, s)
                                }
                            }

                            // 底部动作：提示 + 步骤圆点 + 上一步 / 下一步
                            Column(
                                Modifier
                                    .navigationBarsPadding()
                                    .padding(start = 22.dp, end = 22.dp, top = 4.dp, bottom = 10.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // Visibility follows whether the message handle currently holds a
                                // message, with 200 ms fades on both sides.
                                AnimatedVisibility(
                                    visible = message.messageOf(message) != null,
                                    enter = fadeIn(tween(200)),
                                    exit = fadeOut(tween(200)),
                                ) {
                                    // The null check repeats the visibility test so that msg is
                                    // non-null for Text; once the message turns null during the
                                    // exit fade, no Text is emitted.
                                    message.messageOf(message)?.let { msg ->
                                        Text(
                                            msg, color = Ink2Color, fontSize = 12.sp, lineHeight = 18.sp,
                                            textAlign = TextAlign.Center,
                                            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                                        )
                                    }
                                }

                                // 圆点指示：当前步为短朱砂胶囊（非纯彩圆点）
                                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // Four dots match the four steps of BiographyIntakeStepContent
                                    // (0 to 3). Adding a step means changing both places.
                                    // The current step widens from 5.dp to 16.dp over 280 ms.
                                    repeat(4) { i ->
                                        val w2 by animateDpAsState(
                                            targetValue = if (i == step.stepOf(step)) 16.dp else 5.dp,
                                            animationSpec = tween(280, easing = easeInOut),
                                            label = "dot"
                                        )
                                        // The dot is 5 dp tall, and CircleShape rounds fully, so
                                        // at 16 dp wide it reads as a capsule. At rest the row is
                                        // three 5 dp dots, one 16 dp dot and three 5 dp gaps,
                                        // which is 46 dp. Going from step 1 to step 2, dot 1
                                        // shrinks while dot 2 grows over the same 280 ms, so the
                                        // width stays near 46 dp.
                                        Box(
                                            Modifier.size(w2, 5.dp)
                                                .background(
                                                    if (i == step.stepOf(step)) SealColor else Ink2Color.copy(alpha = 0.22f),
                                                    CircleShape
                                                )
                                        )
                                    }
                                }
                                // Top alignment keeps both buttons on a shared upper edge if their
                                // heights differ.
                                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                    // There is no back button on step 0; leaving from there goes
                                    // through the scene's top control, which calls onDismiss.
                                    if (step.stepOf(step) > 0) {
                                        // Fixed at 112 dp so the next button, which takes the rest
                                        // of the row, keeps a stable width on steps 1 to 3.
                                        BiographySealButton(
                                            "上一步",
                                            modifier = Modifier.width(112.dp),
                                            symbol = "chevron.left",
                                            filled = false
                                        ) { Analytics.click("panel_name_focused"); focus.clearFocus(); step.goToStep(step, step.stepOf(step) - 1) }
                                    }
                                    // When canAdvance is false, the next button is only dimmed to
                                    // 45 % opacity and stays tappable. The click handler below is
                                    // what ignores the tap. On step 0 the back button is absent,
                                    // so this box fills the whole row.
                                    Box(Modifier.weight(1f).alpha(if (canAdvance) 1f else 0.45f)) {
                                        // The label comes from state.nextTitle. A tap with
                                        // canAdvance true logs the click and passes the step,
                                        // hour, creation flag and setter, coroutine scope, tick,
                                        // scene height, stage, progress animatable, session, view,
                                        // haptics, completion callback, risen figure and message
                                        // handles to advance. That call, not this composable,
                                        // decides what changes next.
                                        BiographySealButton(
                                            state.nextTitle,
                                            symbol = null,
                                            filled = true
                                        ) { if (canAdvance) { Analytics.click("panel_advance"); focus.advance(step, hour, state, isCreating, setIsCreating, scope, creatingTick, sceneHeightMillis, stage, progress, session, view, haptic, onCreated, risenFigure, message) } }
                                    }
                                }
                            }
                        } else {
                            // 其余阶段共用同一容器，只换状态，不反复插拔整段布局
                            Crossfade(targetState = stage.stageOf(stage), animationSpec = tween(300), label = "intakeStatus") { st ->
                                ProvenanceStatus(
                                    stage = st,
                                    state = state,
                                    progress = progress,
                                    creatingTick = creatingTick,
                                    risenFigure = risenFigure,
                                )
                            }
                        }
                    }
                }
            }

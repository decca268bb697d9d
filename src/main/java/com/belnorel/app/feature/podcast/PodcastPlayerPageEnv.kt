package com.belnorel.app.feature.podcast

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AnimatedFloatValue

/** 播放页入参。 */
class PodcastPlayerPageEnv(
    val pageOffset: AnimatedFloatValue,
    val hiddenOffset: Dp,
    val environmentTint: Color,
    val environmentTextColor: Color,
    val onRequestDismiss: () -> Unit,
    val player: PodcastPlayerController? = null,
    val profile: HomeProfile? = null,
    val userSession: UserSession? = null,
)

/*
 * Serves as a TodayBiographySource that never supplies biography content. Cache lookups return
 * null, the suspending draft and book calls always throw UnsupportedOperationException, and
 * preload does nothing, so callers must handle the exception or the null cached values. Only Art
 * produces output, painting a fixed two-layer gradient backdrop over its whole area.
 */
package com.belnorel.app.feature.today.biography

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.hex

/**
 * 始终不可用的默认实现：不提供小传内容，只绘制占位背景。
 */
object UnavailableTodayBiographySource : TodayBiographySource {

    /**
     * The key is just the profile id, so each profile still gets its own key even though nothing
     * is ever cached.
     */
    override fun cacheKey(profile: HomeProfile): String = profile.id

    override fun cachedDraft(profile: HomeProfile): TodayBiographyDraft? = null

    override fun cachedBook(profile: HomeProfile): TodayBiographyBook? = null

    override suspend fun draft(profile: HomeProfile, session: UserSession): TodayBiographyDraft {
        throw UnsupportedOperationException("小传模块未接入")
    }

    override suspend fun book(profile: HomeProfile, session: UserSession): TodayBiographyBook {
        throw UnsupportedOperationException("小传模块未接入")
    }

    override fun preload(profile: HomeProfile, session: UserSession?) = Unit

    @Composable
    override fun Art(
        profile: HomeProfile,
        draft: TodayBiographyDraft?,
        isSample: Boolean,
        modifier: Modifier,
    ) {
        // The draft and isSample arguments are ignored, and the placeholder fills the whole area.
        Canvas(modifier = modifier.fillMaxSize()) {
            // Base layer: a three-stop vertical gradient running from the top edge down to the
            // full canvas height.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(hex("B9B5C8"), hex("E6DDD6"), hex("EFE9DD")),
                    startY = 0f,
                    endY = size.height,
                )
            )
            // Drawn second so it sits on top: a 35% white glow centred at 75% of the width and 70%
            // of the height, fading to transparent over a radius equal to the canvas height.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(Color.White.copy(alpha = 0.35f), Color.Transparent),
                    center = Offset(size.width * 0.75f, size.height * 0.7f),
                    radius = size.height,
                )
            )
        }
    }
}

/*
 * Draws simple screens for the home shell's secondary pages, the player page and the settings
 * sidebar. HomeSecondaryPlaceholderPage picks a title from the destination's content and hands it
 * to ToolEntryPlaceholder, which shows a back button in a top bar above a centered title and a
 * fixed note. Back and close actions go to the HomeShellController, which either pops the
 * secondary page or dismisses the player page. The settings sidebar only fills its space with the
 * theme background.
 */
package com.belnorel.app.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton

@Composable
fun HomeSecondaryPlaceholderPage(
    destination: HomeSecondaryDestination,
    controller: HomeShellController,
) {
    // A when used as an expression must cover every case. Tool and contextual tool routes supply
    // their own title. The archive, profile creation and both biography cases use fixed titles,
    // and the two biography cases share the same one.
    val title = when (val content = destination.content) {
        HomeSecondaryContent.FamilyArchive -> "家人档案"
        is HomeSecondaryContent.Tool -> content.route.title
        is HomeSecondaryContent.ContextualTool -> content.route.title
        HomeSecondaryContent.CreateProfile -> "建档"
        is HomeSecondaryContent.Biography -> "朱批小传"
        is HomeSecondaryContent.BiographyOf -> "朱批小传"
    }
    // Back pops only the secondary page stack through the controller. It does not leave the home
    // shell.
    ToolEntryPlaceholder(
        title = title,
        onBack = controller::popSecondaryPage,
    )
}

/**
 * The caller's modifier applies only to the outer box. The glyph defaults to Back, so callers pass
 * a different glyph only when the button should show something else.
 */
@Composable
internal fun ToolEntryPlaceholder(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: InkGlyphKind = InkGlyphKind.Back,
) {
    val insets = LocalAppSafeInsets.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.background)
    ) {
        // The bar column and the centered box both fill the whole outer box. The centered box is
        // drawn later, so it sits on top, and the title is centered on the full screen rather than
        // the area below the bar.
        Column(modifier = Modifier.fillMaxSize()) {
            // The safe-inset padding comes before height, so the box's total height is the inset
            // plus the bar height. With a 24dp inset and a 56dp bar, for example, it is 80dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = insets.top)
                    .height(AppTopBarMetrics.height)
                    .padding(horizontal = AppTopBarMetrics.horizontalPadding),
                contentAlignment = Alignment.CenterStart,
            ) {
                InkTopBarBackButton(
                    onBack = onBack,
                    glyph = glyph,
                    onLightSurface = true,
                )
            }
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = title,
                    style = TodayType.serif(22f, bold = true),
                    color = TodayPalette.ink,
                )
                Text(
                    text = "这一页还在整理中",
                    modifier = Modifier.padding(top = 10.dp),
                    color = TodayPalette.ink3,
                    style = TodayType.serif(14f),
                )
            }
        }
    }
}

@Composable
fun HomePlayerPagePlaceholder(controller: HomeShellController) {
    // This overload only binds the close action to the controller's dismissPlayerPage.
    HomePlayerPagePlaceholder(onClose = controller::dismissPlayerPage)
}

@Composable
fun HomePlayerPagePlaceholder(onClose: () -> Unit) {
    val insets = LocalAppSafeInsets.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(AppTheme.heroGradientColors))
    ) {
        // The player bar uses playerHeight instead of the standard bar height, and its button
        // shows the Close glyph.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = insets.top)
                .height(AppTopBarMetrics.playerHeight)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding),
            contentAlignment = Alignment.CenterStart,
        ) {
            InkTopBarBackButton(
                onBack = onClose,
                glyph = InkGlyphKind.Close,
            )
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The title is white here because it sits on the hero gradient rather than the plain
            // theme background.
            Text(
                text = "播放器",
                style = TodayType.serif(22f, bold = true),
                color = Color.White,
            )
        }
    }
}

@Composable
fun HomeSettingsSidebarPlaceholder() {
    // The settings sidebar has no content, only the theme background across all of its space.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.background),
    )
}

/*
 * Provides the pieces of the Ask card detail pages: the close button and top bar, the scrolling
 * detail body with its loading skeleton and error line, the card header, the favourite-and-ask
 * action bar, and the article layout that stacks a cover slide above the detail. The private
 * AskDetailSections is shared by the scrolling body and the opener content, so both show the same
 * intro, sections, uses and disclaimer. Favourite state is read from AskFavorites' shared records,
 * so every action bar on screen updates when any one of them toggles.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.ask.slides.AskSlideKind
import com.belnorel.app.feature.ask.slides.AskSlideRender
import com.belnorel.app.ink.AppPrimaryButton
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppSpinner

/** The close button of Ask pages. */
@Composable
fun AppCloseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Reuses the top bar's back button with the Close glyph rather than drawing a separate
    // control.
    InkTopBarBackButton(onClick = onClick, modifier = modifier, glyph = InkGlyphKind.Close)
}

/** Top bar of a pushed Ask page: close on the left, the title centred. */
@Composable
fun AskSecondaryTopBar(title: String, background: Color, onClose: () -> Unit) {
    // Both children are aligned inside one Box, so the title is centred on the full bar width, not
    // on the space left beside the button.
    Box(
        Modifier.fillMaxWidth().background(background).height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
    ) {
        AppCloseButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterStart))
        Text(title, style = TodayType.serif(16f, true), color = BiographyStyle.ink, modifier = Modifier.align(Alignment.Center))
    }
}

/** The loaded detail: intro, sections, uses and the disclaimer. */
@Composable
fun AskCardDetailBody(detail: AskCardDetail, accentColor: Color, containerWidth: Dp) {
    // The column scrolls by itself, so placing it inside another vertical scroll with unbounded
    // height would fail to measure.
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AskDetailSections(detail, accentColor)
    }
}

@Composable
private fun AskDetailSections(detail: AskCardDetail, accentColor: Color) {
    // Emits straight into the caller's Column, so spacing and padding come from the caller.
    Text(detail.intro, style = TodayType.serif(15f), color = BiographyStyle.ink)
    for (section in detail.sections) {
        Text(section.heading, style = TodayType.serif(15f, true), color = accentColor)
        Text(section.body, style = TodayType.serif(14f), color = BiographyStyle.ink)
    }
    // The uses heading appears only when there is at least one use. An empty disclaimer is skipped
    // as well.
    if (detail.uses.isNotEmpty()) {
        Text("可以这样用", style = TodayType.serif(15f, true), color = accentColor)
        // Each use is prefixed with a middle dot.
        for (use in detail.uses) Text("· $use", style = TodayType.serif(14f), color = BiographyStyle.ink2)
    }
    if (detail.disclaimer.isNotEmpty()) {
        Text(detail.disclaimer, style = TodayType.serif(11.5f), color = BiographyStyle.ink3)
    }
}

/** The detail didn't load: a line and a retry action. */
@Composable
fun AskCardDetailError(accentColor: Color, onRetry: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
        // pressable comes before padding, so the 12 dp padding enlarges the tap area.
        Text(
            "内容没加载出来，点这里再试一次",
            style = TodayType.serif(13f),
            color = accentColor,
            modifier = Modifier.pressable(onClick = onRetry).padding(12.dp),
        )
    }
}

/** Grey bars standing in for the text while the detail loads. */
@Composable
fun AskCardDetailSkeleton(loadFailed: Boolean, containerWidth: Dp) {
    Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Five bars at fixed fractions of the content width. The 44 dp removed matches the 22 dp
        // padding on each side. Example: containerWidth 360 dp gives a full bar of 316 dp and a
        // 0.5 bar of 158 dp.
        for (fraction in listOf(0.9f, 1f, 0.7f, 0.95f, 0.5f)) {
            Box(
                Modifier.width((containerWidth - 44.dp) * fraction).height(14.dp)
                    .background(BiographyStyle.ink.copy(alpha = 0.06f), ContinuousRoundedRectShape(4.dp)),
            )
        }
    }
}

/** Bottom bar of the detail page: the favourite toggle and the ask button. */
@Composable
fun AskDetailBottomBar(card: AskCard, accentColor: Color, background: Color, onAskClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().background(background).padding(horizontal = 20.dp, vertical = 10.dp)) {
        AskDetailActionBar(card, onAskClick, accentColor)
    }
}

/** The favourite toggle (kept in [AskFavorites]) and the "ask directly" button. */
@Composable
fun AskDetailActionBar(card: AskCard, onAsk: () -> Unit, accentColor: Color) {
    // Collected as state, so a toggle anywhere recomposes this bar. Membership is matched by id,
    // not by card equality.
    val favorites by AskFavorites.shared.records.collectAsState()
    val isFavorite = favorites.any { it.id == card.id }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // The label and colour flip with isFavorite, and a tap toggles the card in the shared
        // store.
        Text(
            if (isFavorite) "已收藏" else "收藏",
            style = TodayType.serif(14f, true),
            color = if (isFavorite) accentColor else BiographyStyle.ink2,
            modifier = Modifier.pressable { AskFavorites.shared.toggle(card) }.padding(8.dp),
        )
        // Weight gives the button all the row width the favourite label leaves.
        AppPrimaryButton(onClick = onAsk, modifier = Modifier.weight(1f), content = AskFlowSlots.askDirectlyButtonContent)
    }
}

/** Sign, title and benefit of a card. */
@Composable
fun AskDetailHeader(card: AskCard) {
    Column(Modifier.padding(top = 18.dp, bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(card.sign, style = TodayType.serif(12f, true), color = BiographyStyle.vermilion)
        Text(card.title, style = TodayType.serif(22f, true), color = BiographyStyle.ink)
        Text(card.benefit, style = TodayType.serif(14f), color = BiographyStyle.ink2)
    }
}

/** The detail with its openers; tapping an opener asks it. */
@Composable
fun AskDetailContent(detail: AskCardDetail, card: AskCard, accent: Color, onAccent: Color, onOpenerClick: (String) -> Unit) {
    // The same sections as the scrolling body, followed by the tappable openers.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        AskDetailSections(detail, accent)
        // Each opener is clipped to two lines with an ellipsis. pressable is applied before
        // background and padding, so the whole pill, padding included, is tappable and sends the
        // opener's text.
        if (detail.openers.isNotEmpty()) {
            Text("点一句，直接问", style = TodayType.serif(13f, true), color = BiographyStyle.ink2)
            for (opener in detail.openers) {
                Text(
                    opener,
                    style = TodayType.serif(14f),
                    color = onAccent,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth().pressable { onOpenerClick(opener) }
                        .background(accent, ContinuousRoundedRectShape(14.dp)).padding(horizontal = 16.dp, vertical = 10.dp),
                )
            }
        }
    }
}

/** A slide card's article: its cover slide, then the detail (or a retry line, or a spinner). */
@Composable
fun AskArticleBody(
    card: AskCard,
    detail: AskCardDetail?,
    failed: Boolean,
    accent: Color,
    onAccent: Color,
    maxWidth: Dp,
    maxHeight: Dp,
    onRetry: () -> Unit,
    onOpenerClick: (String) -> Unit,
    onAskClick: () -> Unit,
) {
    // Drawn at maxWidth outside the padded column, so the cover spans the full width.
    AskSlideRender(card = card, kind = AskSlideKind.Cover, width = maxWidth)
    Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 24.dp)) {
        AskDetailHeader(card)
        // A present detail wins over the failure flag, so a stale failure shows no retry once the
        // detail has arrived. With neither, a spinner is shown.
        when {
            detail != null -> AskDetailContent(detail, card, accent, onAccent, onOpenerClick)
            failed -> AskLoadFailure(onRetry)
            else -> Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) { AppSpinner(BiographyStyle.ink3, 20.dp) }
        }
        Spacer(Modifier.height(16.dp))
        // The action bar scrolls with the article, below the detail, rather than being pinned.
        AskDetailActionBar(card, onAskClick, accent)
    }
}

/** Inline load failure with a retry action. */
@Composable
fun AskLoadFailure(onRetry: () -> Unit) {
    // Uses the same error line with vermilion as the accent.
    AskCardDetailError(BiographyStyle.vermilion, onRetry)
}

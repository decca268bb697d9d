/*
 * Joins the biography feature to the Today feature. install roots the disk cache and fills the
 * Today ports, so they hold these sources only after it runs. Two composables draw a dawn backdrop
 * and a static birth scene cropped to a card. The extension functions copy biography types into
 * Today card types.
 */
package com.belnorel.app.feature.biography

import android.app.Application
import com.belnorel.app.feature.today.biography.TodayBiographyPorts
import com.belnorel.app.feature.tools.todayreference.TodayReferencePorts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.BiographySceneView
import com.belnorel.app.feature.today.biography.TodayBiographyBook
import com.belnorel.app.feature.today.biography.TodayBiographyDraft

object BiographyWiring
{
    // Installs the disk cache in the app's cache directory and connects the
    // Today ports to the biography repository.

    fun install( application: Application )
    {
        BiographyDiskStore.shared.install( application.cacheDir )
        // The shared repository instance is the one wrapped by the Today source.
        BiographyRepository.shared.also( { TodayBiographyPorts.source = RepositoryTodayBiographySource( it ) } )
        TodayReferencePorts.scene = RepositoryTodayReferenceSceneSource()
    }
}

@Composable
fun DawnGradientArt(modifier: Modifier) {
    Canvas(modifier.fillMaxSize()) {
        // The three stops run from the top edge down across the full height.
        val grad = Brush.verticalGradient(
            colors = listOf(hex("B9B5C8"), hex("E6DDD6"), hex("EFE9DD")),
            startY = 0f, endY = size.height,
        )
        drawRect(grad)
        // A soft white glow is laid over the gradient. On a 400×800 canvas it is centred at (300,
        // 560) with radius 800, fading from 35% white to transparent.
        drawRect(Brush.radialGradient(
            colors = listOf(Color.White.copy(alpha = 0.35f), Color.Transparent),
            center = Offset(size.width * 0.75f, size.height * 0.7f),
            radius = size.height,
        ))
    }
}

@Composable
fun BoxWithCardScene(draft: BiographyDraft, modifier: Modifier) {
    androidx.compose.foundation.layout.BoxWithConstraints(modifier.fillMaxSize().clipToBounds()) {
        val w = maxWidth; val h = maxHeight
        // A zero-sized box draws nothing.
        if (w.value <= 0f || h.value <= 0f) return@BoxWithConstraints
        
        // 书面宽按卡宽除以 2.63 算；岛数固定为 6。
        val bookFill = w.value / 2.63f
        
        // bookFill comes from the width, so keying on the size also covers it. A 263 dp wide card
        // gives 100.
        val layout = remember(w.value, h.value) {
            BiographySceneLayout(bookFill, h.value, 0)
        }
        // Keyed on draft.version only, so a new draft with the same version keeps the earlier
        // model.
        val model = remember(draft.version) {
            BiographySceneModel.cached(draft, null, BiographySceneModel.Moment.Birth)
        }
        
        // The scene keeps its own width from the layout, and clipToBounds crops whatever overflows
        // the card.
        Box(Modifier.align(Alignment.TopStart).size(width = layout.sceneWidth.dp, height = h)) {
            BiographySceneView(
                model, layout,
                revealedLayers = 6,
                pose = BiographyDeerPose.Lying,
            )
        }
    }
}

fun BiographyDraft.toTodayCardDraft(): TodayBiographyDraft {
    return TodayBiographyDraft(
        version = this.version,
        thesis = TodayBiographyDraft.Thesis(
            headline = thesis.headline,
            lesson = thesis.lesson
        ),
        figure = TodayBiographyDraft.Figure(
            measure = figure.measure,
            objectName = figure.objectName,
            dayMaster = figure.dayMaster
        ),
        birth = TodayBiographyDraft.Birth(
            dateText = birth.dateText,
            termName = birth.termName,
            daysAfterTerm = birth.daysAfterTerm,
            hourLight = birth.hourLight
        )
    )
}

/**
 * Claims and shadow keep only their text. journeyTheme is null when there is no journey.
 */
fun BiographyRulebook.toTodayCardBook(): TodayBiographyBook {
    return TodayBiographyBook(
        lessonLine = plain.lessonLine,
        thesisFigure = plain.thesisFigure,
        peopleHero = plain.peopleHero,
        claims = reading.claims.map { it.text },
        shadow = reading.shadow.map { it.text },
        journeyTheme = journey?.theme
    )
}

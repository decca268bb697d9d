/*
 * Shows one home tool page. CoreToolPage reads the app session, keeps the profile-picker flag in
 * remembered state, and builds a ToolPageEnv from the profile, the view model, the shell callbacks
 * and whatever fields the entry context carries. It then chooses the entry composable for the
 * route. HomeCare is the one route that takes its own arguments instead of the env. The env is
 * rebuilt on each recomposition, so a picker toggle made through it reaches the tool as a new
 * value.
 */
package com.belnorel.app.shell.toolpage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.feature.tools.almanac.AlmanacReaderToolEntry
import com.belnorel.app.feature.tools.directioncompass.DirectionCompassToolEntry
import com.belnorel.app.feature.tools.dreamjournal.DreamJournalToolEntry
import com.belnorel.app.feature.tools.homearrangement.HomeArrangementToolEntry
import com.belnorel.app.feature.tools.homecare.HomeCarePage
import com.belnorel.app.feature.tools.mindfulmoment.MindfulMomentToolEntry
import com.belnorel.app.feature.tools.moodjournal.MoodJournalToolEntry
import com.belnorel.app.feature.tools.naming.NamingToolEntry
import com.belnorel.app.feature.tools.poetry.PoetryToolEntry
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipMatchToolEntry
import com.belnorel.app.feature.tools.schedulememo.ScheduleMemoToolEntry
import com.belnorel.app.feature.tools.seasonlifestyle.SeasonLifestyleToolEntry
import com.belnorel.app.feature.tools.todayreference.TodayReferenceToolEntry
import com.belnorel.app.feature.tools.wishoracle.WishOracleToolEntry
import java.time.Instant

/**
 * The page of one tool: builds its [ToolPageEnv] from the profile, the shell callbacks and the
 * entry context, then shows the tool's entry for [route].
 */
@Composable
fun CoreToolPage(
    route: HomeToolRoute,
    profile: HomeProfile,
    model: SeasonViewModel,
    onBack: () -> Unit,
    context: HomeToolEntryContext?,
    onCreateProfile: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenFamilyBiographyFor: (HomeProfile) -> Unit,
    onOpenBiographyFor: (HomeProfile) -> Unit,
    onOpenAlmanac: (Instant) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenMoodMemoir: () -> Unit,
) {
    // The session supplies the environment tint for this profile.
    val session = LocalAppSession.current
    // Survives recomposition but resets to false when this page leaves composition. Each toggle
    // flips it and recomposes the page with a rebuilt env.
    var isProfilePickerPresented by remember { mutableStateOf(false) }
    // Each as? cast yields null when the context is null or of another kind. A Dream context, for
    // example, sets only dreamEntryRecordID and leaves the other three context fields null.
    val env = ToolPageEnv(
        profile = profile,
        seasonViewModel = model,
        environmentTint = session.environmentTint(profile),
        onDismiss = onBack,
        onCreateProfile = onCreateProfile,
        onOpenRelatedTool = onOpenTool,
        // The pair chart opens the biography of a family member; the other tools that of the
        // profile they show.
        onOpenProfileBiography = if (route == HomeToolRoute.RelationshipMatch) onOpenFamilyBiographyFor else onOpenBiographyFor,
        onOpenAlmanac = onOpenAlmanac,
        onOpenScheduleMemo = onOpenScheduleMemo,
        onOpenFamilyArchive = onOpenFamilyArchive,
        onOpenMindTrace = onOpenMoodMemoir,
        isProfilePickerPresented = isProfilePickerPresented,
        onToggleProfilePicker = { isProfilePickerPresented = !isProfilePickerPresented },
        scheduleMemoEntryContext = (context as? HomeToolEntryContext.ScheduleMemo)?.context,
        dreamEntryRecordID = (context as? HomeToolEntryContext.Dream)?.context?.recordID,
        poetryStartAllIndex = (context as? HomeToolEntryContext.Poetry)?.context?.allIndex,
        todayReferenceInitialTrendDate = (context as? HomeToolEntryContext.TodayReference)?.context?.trendDate,
    )
    // Each route gets the same env, except HomeCare below.
    when (route) {
        HomeToolRoute.TodayReference -> TodayReferenceToolEntry(env)
        HomeToolRoute.NamingInspiration -> NamingToolEntry(env)
        HomeToolRoute.DreamJournal -> DreamJournalToolEntry(env)
        HomeToolRoute.WishOracle -> WishOracleToolEntry(env)
        HomeToolRoute.SeasonLifestyle -> SeasonLifestyleToolEntry(env)
        HomeToolRoute.ScheduleMemo -> ScheduleMemoToolEntry(env)
        HomeToolRoute.AlmanacReader -> AlmanacReaderToolEntry(env)
        HomeToolRoute.DirectionCompass -> DirectionCompassToolEntry(env)
        // HomeCare takes the archive from the model's dashboard and the profile id as owner. Its
        // three links open tools through onOpenTool, and term detail opens the SeasonLifestyle
        // route.
        HomeToolRoute.HomeCare -> HomeCarePage(
            seasonArchive = model.dashboard.archive,
            ownerID = profile.id,
            onOpenCompass = { onOpenTool(HomeToolRoute.DirectionCompass) },
            onOpenHomeArrangement = { onOpenTool(HomeToolRoute.HomeArrangement) },
            onOpenTermDetail = { onOpenTool(HomeToolRoute.SeasonLifestyle) },
        )
        HomeToolRoute.HomeArrangement -> HomeArrangementToolEntry(env)
        // This is the route whose env opens family biographies through onOpenFamilyBiographyFor.
        HomeToolRoute.RelationshipMatch -> RelationshipMatchToolEntry(env)
        HomeToolRoute.MindfulMoment -> MindfulMomentToolEntry(env)
        HomeToolRoute.PoetryAppreciation -> PoetryToolEntry(env)
        HomeToolRoute.MoodJournal -> MoodJournalToolEntry(env)
    }
}

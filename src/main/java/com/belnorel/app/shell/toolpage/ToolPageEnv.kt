package com.belnorel.app.shell.toolpage

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.model.HomeToolRoute
import java.time.Instant

/**
 * What a tool entry gets from [CoreToolPage]: the selected profile, the shared season model, the
 * navigation callbacks of the shell and the values carried by the tool's entry context.
 */
class ToolPageEnv(
    val profile: HomeProfile,
    val seasonViewModel: SeasonViewModel,
    val environmentTint: Color,
    val onDismiss: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onOpenRelatedTool: (HomeToolRoute) -> Unit,
    val onOpenProfileBiography: (HomeProfile) -> Unit,
    val onOpenAlmanac: (Instant) -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenFamilyArchive: () -> Unit,
    val onOpenMindTrace: () -> Unit,
    val isProfilePickerPresented: Boolean,
    val onToggleProfilePicker: () -> Unit,
    val scheduleMemoEntryContext: ScheduleMemoEntryContext?,
    val dreamEntryRecordID: String?,
    val poetryStartAllIndex: Int?,
    val todayReferenceInitialTrendDate: Instant?,
)

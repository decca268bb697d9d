package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord

/**
 * profile is passed through unchanged alongside onCreateProfile for the sheet to handle.
 */
internal fun almanacPaperFamilySheetContent(
    record: SeasonHuangliDayRecord,
    profile: HomeProfile,
    inkTermIndex: Int,
    onShow: Function1<BiographyGloss, Unit>,
    onCreateProfile: Function0<Unit>
): @Composable () -> Unit = {
    AlmanacFamilySheet(record, profile, inkTermIndex, onShow, onCreateProfile)
}

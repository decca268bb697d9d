package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.today.todayPaperBackground
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import java.time.LocalDateTime

/**
 * Both pickers use this one seal colour.
 */
private val CreateProfileSeal = TodayPalette.Seal

@Composable
private fun BirthSection(
    tone: TodayTone,
    locked: Boolean,
    birthTime: String,
    birthPlace: String,
    solarDesc: String,
    timeExpanded: Boolean,
    locationExpanded: Boolean,
    birthDate: LocalDateTime,
    onBirthDateChange: (LocalDateTime) -> Unit,
    province: String,
    city: String,
    onLocationChange: (String, String) -> Unit,
    solarEnabled: Boolean,
    onSolarToggle: () -> Unit,
    onTimeClick: () -> Unit,
    onLocationClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SectionHeading("出生资料", "时间、地点与时间换算", tone)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .todayPaperBackground(16.dp, true, false)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The time row always passes false, because birthTime is shown exactly as given.
            ExpandRow(
                "出生时间", birthTime, false,
                timeExpanded, tone, locked, onTimeClick,
            ) {
                // The picker reports changes only through onBirthDateChange. The birthTime label
                // is a separate parameter, so the caller must keep it in step with birthDate.
                CreateProfileWheelDatePicker(
                    birthDate, onBirthDateChange,
                    CreateProfileSeal, Modifier.createProfileGroove(14.dp),
                )
            }

            // When birthPlace is empty, the row shows the prompt text, and the flag passed with it
            // is true only in that case.
            ExpandRow(
                "出生地点",
                birthPlace.ifEmpty { "选择出生地点" },
                birthPlace.isEmpty(),
                locationExpanded, tone, locked, onLocationClick,
            ) {
                // province and city feed the wheel, but the row label comes from birthPlace, which
                // the caller keeps in sync.
                CreateProfileWheelLocationPicker(
                    province, city,
                    onLocationChange, CreateProfileSeal,
                    Modifier.createProfileGroove(14.dp),
                )
            }

            // The toggle is ignored while the section is locked.
            CreateProfileSolarToggle(
                "使用真太阳时",
                solarDesc,
                solarEnabled,
                { if (!locked) onSolarToggle() },
                tone,
                Modifier.createProfileGroove(),
            )
        }
    }
}

/*
 * Draws the create-profile form as one scrolling column: a hero, a headline, a basic-details
 * section, a birth-details section and a data usage note. CreateProfileContent holds the scroll
 * and pull state, display values and the MutableState holders the form reads and writes. Invoking
 * it inside a BoxWithConstraints scope draws the form. Each child callback writes straight back
 * into those holders, so whoever built the instance owns the state and sees edits on the next
 * recomposition. The date and location pickers stay mutually exclusive, and focusing the name
 * field closes both.
 */
package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.TopPullStretchState
import java.time.LocalDateTime

@Composable
internal operator fun CreateProfileContent.invoke(scope: BoxWithConstraintsScope) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scroll),
    ) {
        // The inner block is moved by the pull offset through graphicsLayer, which shifts only its
        // drawing, so layout and scroll length do not change while the user stretches the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { translationY = pull.pullPx },
        ) {
            // Width is the raw dp number of the scope's maxWidth, and height is topInset plus 176.
            // The lambda divides the pull in pixels by the screen density to give dp, so 60 px at
            // density 3 gives 20.
            CreateProfileHero(
                width = scope.maxWidth.value,
                height = topInset + 176f,
                tone = tone,
            ) {
                pull.pullPx / density.density
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(bottom = 28.dp),
            ) {
                PageHeadline(tone)
                Box(modifier = Modifier.padding(top = 26.dp), contentAlignment = Alignment.TopStart) {
                    // The section is editable only while no creation is running. Each typed name
                    // goes through profilePrefixChars with a limit of 24 before it is stored.
                    BasicSection(
                        tone = tone,
                        editable = !isCreating,
                        name = name.value,
                        onNameChange = { name.value = profilePrefixChars(it, 24) },
                        nameFlag = nameFocused.value,
                        onNameFlagChange = { nameFocused.value = it },
                        gender = gender.value,
                        onGenderChange = { gender.value = it },
                        role = role.value,
                        roleFlag = selfTaken,
                        onRoleChange = { selected ->
                            Analytics.click("role_button_r")
                            role.value = selected
                            when (selected) {
                                // Picking father sets gender to 1 and mother sets it to 0. Any
                                // other role, or null, keeps the gender the user already chose.
                                ProfileRole.father -> gender.value = 1
                                ProfileRole.mother -> gender.value = 0
                                else -> Unit
                            }
                        },
                        onNameClear = { Analytics.click("name_field_tap"); name.value = "" },
                        onNameFlag = {
                            if (it) {
                                // Only gaining focus closes the pickers; losing focus leaves them
                                // as they are.
                                showDatePicker.value = false
                                showLocationPicker.value = false
                            }
                        },
                        onGenderFlag = { Analytics.click("gender_button_gender"); gender.value = it },
                        onNameCheck = { focus.clearFocus() },
                    )
                }
                Box(modifier = Modifier.padding(top = 30.dp), contentAlignment = Alignment.TopStart) {
                    // The section is locked by the same isCreating flag that disables the basic
                    // section. The row callbacks clear focus, flip their own picker, and close the
                    // other picker only when theirs opens, so closing one picker never reopens the
                    // other. The solar toggle simply inverts the stored flag.
                    BirthSection(
                        tone = tone,
                        locked = isCreating,
                        birthTime = birthSummary,
                        birthPlace = locationSummary,
                        solarDesc = trueSolarTimeSummary,
                        timeExpanded = showDatePicker.value,
                        locationExpanded = showLocationPicker.value,
                        birthDate = birthDate.value,
                        onBirthDateChange = { birthDate.value = it },
                        province = province.value,
                        city = city.value,
                        onLocationChange = { p, c ->
                            province.value = p
                            city.value = c
                        },
                        solarEnabled = useTrueSolarTime.value,
                        onSolarToggle = { useTrueSolarTime.value = !useTrueSolarTime.value },
                        onTimeClick = {
                            Analytics.click("birth_time_row_should_expand")
                            focus.clearFocus()
                            val nextShow = !showDatePicker.value
                            showDatePicker.value = nextShow
                            if (nextShow) showLocationPicker.value = false
                        },
                        onLocationClick = {
                            Analytics.click("location_row_should_expand")
                            focus.clearFocus()
                            val nextShow = !showLocationPicker.value
                            showLocationPicker.value = nextShow
                            if (nextShow) showDatePicker.value = false
                        },
                    )
                }
                Box(modifier = Modifier.padding(top = 14.dp), contentAlignment = Alignment.TopStart) {
                    // Placed last, under the birth section, with 14 dp of top spacing.
                    DataUsageNote(tone)
                }
            }
        }
    }
}

/**
 * A holder with no logic of its own. The three summary strings are shown as given, while
 * birthDate, province, city and the other MutableState fields are written back by the form.
 * topInset is added to 176 to size the hero, and density converts the pull offset into dp.
 */
internal class CreateProfileContent(
    val scroll: ScrollState,
    val pull: TopPullStretchState,
    val topInset: Float,
    val tone: TodayTone,
    val density: Density,
    val isCreating: Boolean,
    val selfTaken: Boolean,
    val focus: FocusManager,
    val name: MutableState<String>,
    val nameFocused: MutableState<Boolean>,
    val gender: MutableState<Int>,
    val role: MutableState<ProfileRole?>,
    val showDatePicker: MutableState<Boolean>,
    val showLocationPicker: MutableState<Boolean>,
    val birthSummary: String,
    val locationSummary: String,
    val trueSolarTimeSummary: String,
    val birthDate: MutableState<LocalDateTime>,
    val province: MutableState<String>,
    val city: MutableState<String>,
    val useTrueSolarTime: MutableState<Boolean>,
)

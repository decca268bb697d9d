/*
 * Renders the body of one intake step inside a scrolling, padded column, choosing among name,
 * date, hour and place forms by the step index. Each form reads its current values from the intake
 * state objects, either as properties or through top-level reader functions. It gets callbacks
 * that write back through matching setters or state methods. Several callbacks also log an
 * analytics click or setting alongside the write.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.feature.tools.ToolLocationData

/**
 * Holds the intake state objects for each field, a focus manager and two Compose mutable holders.
 * None of them are created here, and each field's state is touched only through its own reader and
 * setter.
 */
internal class BiographyIntakeStepContent(
    private val state: BiographyIntakeState,
    private val selfTaken: Boolean,
    private val focus: FocusManager,
    private val roleState: BiographyIntakeState,
    private val genderState: BiographyIntakeState,
    private val sceneHeightMillis: MutableIntState,
    private val nameFocused: MutableState<Boolean>,
    private val yearState: BiographyIntakeState,
    private val monthState: BiographyIntakeState,
    private val dayState: BiographyIntakeState,
    private val hourState: BiographyIntakeState,
    private val showExactState: BiographyIntakeState,
    private val exactHourState: BiographyIntakeState,
    private val exactMinuteState: BiographyIntakeState,
    private val showCluesState: BiographyIntakeState,
    private val provinceState: BiographyIntakeState,
    private val cityState: BiographyIntakeState,
    private val useTrueSolarTimeState: BiographyIntakeState
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, step: Int) {
        // Scroll comes before padding, so the padding sits inside the scrolled content, and every
        // step shares the same insets and 16 dp gap.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Indices 0, 1 and 2 pick the name, date and hour forms, and every other value,
            // including negatives, falls to the place form. There, picking a province writes it
            // first and then checks the current city against that province's list. If the city is
            // absent, it becomes the first listed one, or an empty string when the list is empty.
            // Toggling true solar time writes the flag before logging the new value as a setting.
            when (step) {
                // The name-change adapter is remembered with state as its key, so one instance is
                // reused across recompositions until a different state object arrives. A focus
                // change, gained or lost, first writes 300 to the scene height holder and then
                // stores the focus flag.
                0 -> NameStep(
                    forOther = state.forOther,
                    role = roleOf(roleState),
                    selfTaken = selfTaken,
                    name = state.name,
                    onNameChange = remember(state) { BiographyIntakeNameUpdate(state) },
                    gender = genderOf(genderState),
                    onRole = { selected ->
                        Analytics.click("role_chip_r")
                        setRole(roleState, selected)
                        when (selected) {
                            // Father presets gender index 1 and mother index 0, while other roles
                            // leave gender as it was; onGender can still override either preset
                            // afterwards.
                            ProfileRole.father -> setGender(genderState, 1)
                            ProfileRole.mother -> setGender(genderState, 0)
                            else -> Unit
                        }
                    },
                    onGender = { index -> Analytics.click("gender_button_gender"); setGender(genderState, index) },
                    onFocusedChange = { focused ->
                        setSceneHeightMillis(sceneHeightMillis, 300)
                        setNameFocused(nameFocused, focused)
                    },
                    onClearFocus = { focus.clearFocus() }
                )

                // The form's whose argument gets state.addressName, while its addressName argument
                // gets the trimmed name. Year, month and day are written independently, and no
                // clamping of day to month happens here.
                1 -> DateStep(
                    forOther = state.forOther,
                    whose = state.addressName,
                    addressName = state.trimmedName,
                    currentYear = state.currentYear,
                    year = yearOf(yearState),
                    month = monthOf(monthState),
                    day = dayOf(dayState),
                    months = state.months,
                    days = state.days,
                    onYear = { value -> setYear(yearState, value) },
                    onMonth = { value -> setMonth(monthState, value) },
                    onDay = { value -> setDay(dayState, value) }
                )

                // Choosing a block or Not sure hides the exact-time editor before setting the
                // hour. A shichen tap compares the current hour with ==: with Shichen(3) selected,
                // tapping 3 gives Block(defaultBlock) and tapping 4 gives Shichen(4). Exact hour
                // and minute edits store the field first and only then call syncExact, so the new
                // value is already written when it runs. Show clues only ever sets its flag to
                // true from here.
                2 -> HourStep(
                    hour = hourOf(hourState),
                    showExact = showExactOf(showExactState),
                    exactHour = exactHourOf(exactHourState),
                    exactMinute = exactMinuteOf(exactMinuteState),
                    onBlock = { value ->
                        Analytics.click("block_tile_show_exact")
                        setShowExact(showExactState, false)
                        setHour(hourState, IntakeHour.Block(value))
                    },
                    onShichen = { value, defaultBlock ->
                        Analytics.click("shichen_chip_hour")
                        // Tapping the selected shichen again falls back to its block
                        if (hourOf(hourState) == IntakeHour.Shichen(value)) setHour(
                            hourState,
                            IntakeHour.Block(defaultBlock)
                        ) else setHour(hourState, IntakeHour.Shichen(value))
                    },
                    onExactHour = { value -> setExactHour(exactHourState, value); state.syncExact() },
                    onExactMinute = { value -> setExactMinute(exactMinuteState, value); state.syncExact() },
                    onShowExact = { state.toggleExact() },
                    onNotSure = {
                        setShowExact(showExactState, false)
                        setHour(hourState, IntakeHour.Unknown)
                    },
                    onShowClues = { Analytics.click("hour_step_show_clues"); setShowClues(showCluesState, true) }
                )

                else -> PlaceStep(
                    forOther = state.forOther,
                    province = provinceOf(provinceState),
                    city = cityOf(cityState),
                    onProvince = { value ->
                        setProvince(provinceState, value)
                        // Keep the city only if it belongs to the new province
                        val cities = ToolLocationData.cities(value)
                        if (cityOf(cityState) !in cities) setCity(
                            cityState,
                            cities.firstOrNull().orEmpty()
                        )
                    },
                    onCity = { value -> setCity(cityState, value) },
                    hour = hourOf(hourState),
                    useTrueSolarTime = useTrueSolarTimeOf(useTrueSolarTimeState),
                    trueSolarSummary = state.trueSolarSummary,
                    onTrueSolarTimeChange = { value ->
                        setUseTrueSolarTime(useTrueSolarTimeState, value); Analytics.setting(
                        "intake_true_solar_time",
                        value
                    )
                    }
                )
            }
        }
    }
}

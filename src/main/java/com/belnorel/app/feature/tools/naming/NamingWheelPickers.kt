/*
 * Builds the input controls for a naming form in Compose: a focus-aware grooved outline modifier,
 * an animated on/off switch row, and two multi-column wheel pickers. Both pickers draw a tinted
 * selection band and then a row of WheelColumn wrappers around WheelPickerColumn, each with faded
 * top and bottom edges. The pickers keep no state of their own. Every shown index is derived from
 * the values passed in, and each wheel move is reported through a callback, so the caller must
 * store the result and pass it back for the wheels to move.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.tools.ToolLocationData
import com.belnorel.app.shared.MinimumScaleText
import com.belnorel.app.shared.WheelPickerColumn
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId

// Wheel pickers and controls for the naming flow: grooved field modifier, solar toggle,
// date/time wheels and province/city wheels.

private val WheelRowHeight = 34.dp
private val DateSelectedColor = Color(red = 36f / 255f, green = 28f / 255f, blue = 40f / 255f)
private val DateOtherColor = Color(red = 110f / 255f, green = 103f / 255f, blue = 113f / 255f, alpha = 0.42f)
private val LocationColor = Color(red = 31f / 255f, green = 23f / 255f, blue = 38f / 255f)
/**
 * Holds the years from 1900 through the current year. The list is built lazily on first read and
 * never rebuilt, so its upper bound is the year at that first access for as long as the process
 * runs.
 */
private val wheelYears: List<Int> by lazy { (1_900..LocalDate.now().year).toList() }

/** Soft grooved outline with an animated glow while focused. */
fun Modifier.namingGroove(cornerRadius: Dp = 12.dp, isFocused: Boolean = false): Modifier = composed {
    // The same shape is given to the shadow, the fill and the border, so all three follow the same
    // corners.
    val shape = ContinuousRoundedRectShape(cornerRadius)
    // The glow fades between alpha 0 and 0.12 over 150 ms. When unfocused, the shadow stays in the
    // chain but is fully transparent.
    val glazeColor by animateColorAsState(
        targetValue = TodayPalette.seal.copy(alpha = if (isFocused) 0.12f else 0f),
        animationSpec = tween(durationMillis = 150, easing = easeOut),
        label = "grooveGlow",
    )
    // The modifiers are applied in a fixed order: the glow shadow first, then the translucent grey
    // fill, then the border.
    this
        .iosShadow(glazeColor, radius = 5.dp, shape = shape)
        .background(hex("8E8984", alpha = 0.085f), shape)
        .border(
            width = if (isFocused) 1.dp else 0.8.dp,
            brush = if (isFocused) {
                // Both stops have the same colour, so the focused border is a solid tint passed in
                // the brush form that the border call takes here.
                Brush.verticalGradient(
                    listOf(
                        TodayPalette.seal.copy(alpha = 0.55f),
                        TodayPalette.seal.copy(alpha = 0.55f),
                    )
                )
            } else {
                // The unfocused border runs from a darker grey at the top to near-white at the
                // bottom.
                Brush.verticalGradient(
                    listOf(
                        hex("8E8984", alpha = 0.30f),
                        Color.White.copy(alpha = 0.85f),
                    )
                )
            },
            shape = shape,
        )
}

/**
 * The switch is stateless. `on` drives both animations, and the whole 58 dp row is the tap target,
 * so the caller must flip its own state inside onToggle.
 */
@Composable
fun NamingSolarToggle(
    title: String,
    subtitle: String,
    on: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val trackColor by animateColorAsState(
        targetValue = if (on) TodayPalette.seal.copy(alpha = 0.92f) else hex("1F1D1B", alpha = 0.16f),
        animationSpec = tween(durationMillis = 160, easing = easeOut),
        label = "solarTrack",
    )
    // The knob is placed at 2 dp plus this offset on the 52 dp track. Off, it spans 2–30 dp; on,
    // 24–52 dp.
    val knobOffset by animateDpAsState(
        targetValue = if (on) 22.dp else 0.dp,
        animationSpec = tween(durationMillis = 160, easing = easeOut),
        label = "solarKnob",
    )

    Row(
        modifier = modifier.fillMaxWidth().height(58.dp)
            .pressable {
                // The analytics event is logged before the caller's callback runs, once per press.
                Analytics.click("create_profile_solar_toggle_is_on_toggle")
                onToggle()
            }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            NText(title, style = TodayType.serif(15f), color = AppTheme.textPrimary)
            NText(subtitle, style = TodayType.sans(11.5f), color = AppTheme.textSecondary, letterSpacing = 0.4f)
        }
        // This spacer is a child of the Row, so the 12 dp spacing applies on both sides of it. The
        // gap between the text and the track is 12 + 8 + 12 = 32 dp.
        Box(modifier = Modifier.width(8.dp))

        Box(
            modifier = Modifier.size(52.dp, 32.dp).background(trackColor, CircleShape),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier.offset(x = 2.dp + knobOffset, y = 2.dp)
                    .size(28.dp)
                    .iosShadow(color = hex("24182A", alpha = 0.20f), radius = 3.dp, y = 1.dp, shape = CircleShape)
                    .background(hex("FFFEFC"), CircleShape),
            )
        }
    }
}

/**
 * Fills its parent and centres one rounded highlight, one wheel row tall, at the vertical middle,
 * tinted with the caller's colour at 7% alpha.
 */
@Composable
private fun WheelSelectionBand(
    bandColor: Color,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .fillMaxWidth()
                .height(WheelRowHeight)
                .background(bandColor.copy(alpha = 0.07f), ContinuousRoundedRectShape(18.dp)),
        )
    }
}

/**
 * Adapts WheelPickerColumn for these pickers. It uses the shared row height, shrinks labels down
 * to 70% of their size via MinimumScaleText so they fit, and colours the selected row differently
 * from the rest.
 */
@Composable
private fun WheelColumn(
    count: Int,
    selectedIndex: Int,
    label: (Int) -> String,
    selectedColor: Color,
    otherColor: Color,
    weight: FontWeight,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.TopStart) {
        WheelPickerColumn(
            count = count,
            selectedIndex = selectedIndex,
            onSelect = onSelect,
            rowHeight = WheelRowHeight,
            modifier = Modifier.fillMaxSize(),
        ) { index, selected ->
            MinimumScaleText(
                text = label(index),
                style = TodayType.sansFixed(size = 15f, weight = weight).copy(textAlign = TextAlign.Center),
                color = if (selected) selectedColor else otherColor,
                minScale = 0.7f,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            )
        }

        // Drawn after the wheel, so it lies over it. Paper colour sits at 60% alpha at the top and
        // bottom edges and is fully clear between 32% and 68% of the height, which fades the outer
        // rows.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.00f to BiographyStyle.paper.copy(alpha = 0.60f),
                    0.32f to BiographyStyle.paper.copy(alpha = 0.00f),
                    0.68f to BiographyStyle.paper.copy(alpha = 0.00f),
                    1.00f to BiographyStyle.paper.copy(alpha = 0.60f),
                ),
            ),
        )
    }
}

/** Wheel date+time picker (year/month/day/hour/minute). */
@Composable
fun NamingWheelDatePicker(
    selection: Instant,
    onSelectionChange: (Instant) -> Unit,
    bandColor: Color,
    modifier: Modifier = Modifier,
    zone: ZoneId = ZoneId.systemDefault(),
) {
    // Converts the instant to wall-clock time in `zone`. Every wheel index and every published
    // value is derived from this one value.
    val cal = selection.atZone(zone).toLocalDateTime()
    val year = cal.year
    val month = cal.monthValue
    // This sets the day column's row count. For example, February 2024 gives 29 rows.
    val daysInSelectedMonth = YearMonth.of(year, month).lengthOfMonth()
    val day = minOf(cal.dayOfMonth, daysInSelectedMonth)

    // Clamps the day to the target month's length before emitting the new instant.
    fun publish(y: Int, m: Int, d: Int, h: Int, min: Int) {
        // Suppose the selection is 31 January 2023 and the month wheel picks February: minOf(31,
        // 28) gives 28 February. Without the clamp, LocalDateTime.of would throw for day 31.
        val daysInMonth = YearMonth.of(y, m).lengthOfMonth()
        // If the wall-clock time falls in a daylight-saving gap, java.time shifts it forward by
        // the gap's length. In an overlap, it takes the earlier offset.
        onSelectionChange(LocalDateTime.of(y, m, minOf(d, daysInMonth), h, min).atZone(zone).toInstant())
    }

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The band is declared before the Row inside the Box, so it is drawn beneath the wheels.
        WheelSelectionBand(bandColor)
        Row(
            modifier = Modifier.fillMaxSize().clipToBounds(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // indexOf returns -1 for a year outside the list, and maxOf turns that into row 0. The
            // wheel then shows 1900 while the selection itself stays unchanged.
            WheelColumn(
                count = wheelYears.size, selectedIndex = maxOf(wheelYears.indexOf(year), 0),
                label = { "${wheelYears[it]}年" }, selectedColor = DateSelectedColor, otherColor = DateOtherColor,
                weight = FontWeight.Medium,
                onSelect = { publish(wheelYears[it], month, day, cal.hour, cal.minute) },
                modifier = Modifier.weight(0.30f),
            )
            // Months are 1-based, while wheel rows are 0-based, hence month - 1 for the index and
            // it + 1 for the label and the published value.
            WheelColumn(
                count = 12, selectedIndex = month - 1, label = { "${it + 1}月" },
                selectedColor = DateSelectedColor, otherColor = DateOtherColor, weight = FontWeight.Normal,
                onSelect = { publish(year, it + 1, day, cal.hour, cal.minute) },
                modifier = Modifier.weight(0.17f),
            )
            // The row count follows the selected month. Moving from a 31-day month to a 30-day one
            // drops the last row, and publish has already clamped the day.
            WheelColumn(
                count = daysInSelectedMonth, selectedIndex = day - 1, label = { "${it + 1}日" },
                selectedColor = DateSelectedColor, otherColor = DateOtherColor, weight = FontWeight.Normal,
                onSelect = { publish(year, month, it + 1, cal.hour, cal.minute) },
                modifier = Modifier.weight(0.17f),
            )
            WheelColumn(
                count = 24, selectedIndex = cal.hour, label = { "${it}时" },
                selectedColor = DateSelectedColor, otherColor = DateOtherColor, weight = FontWeight.Normal,
                onSelect = { publish(year, month, day, it, cal.minute) },
                modifier = Modifier.weight(0.18f),
            )
            // Minutes are zero-padded to two digits, so 5 shows as "05". The width of the five
            // columns totals 1.0.
            WheelColumn(
                count = 60, selectedIndex = cal.minute, label = { "%02d".format(it) },
                selectedColor = DateSelectedColor, otherColor = DateOtherColor, weight = FontWeight.Normal,
                onSelect = { publish(year, month, day, cal.hour, it) },
                modifier = Modifier.weight(0.18f),
            )
        }
    }
}

/** Province + city linked wheel columns. */
@Composable
fun NamingWheelLocationPicker(
    province: String,
    city: String,
    onChange: (String, String) -> Unit,
    bandColor: Color,
    modifier: Modifier = Modifier,
) {
    val provinces = ToolLocationData.provinces
    // An empty province shows the first province in the list. If the list is also empty, the
    // result is an empty string.
    val selectedProvince = province.ifEmpty { provinces.firstOrNull().orEmpty() }
    val cities = ToolLocationData.cities(selectedProvince)
    // This fallback only affects what is displayed. Writing the corrected city back to the caller
    // is left to the effect below.
    val selectedCity = if (city in cities) city else cities.firstOrNull().orEmpty()

    // Snap an unknown city to the first city of the shown province.
    LaunchedEffect(selectedProvince, city) {
        if (cities.isNotEmpty() && city !in cities) {
            onChange(selectedProvince, cities[0])
        }
    }

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        WheelSelectionBand(bandColor)
        Row(
            modifier = Modifier.fillMaxSize().clipToBounds(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            WheelColumn(
                count = provinces.size,
                selectedIndex = maxOf(provinces.indexOf(selectedProvince), 0),
                label = { provinces[it] },
                selectedColor = LocationColor,
                otherColor = LocationColor,
                weight = FontWeight.Normal,
                onSelect = {
                    val newProvince = provinces[it]
                    val safeCities = ToolLocationData.cities(newProvince)
                    val safeCity = if (selectedCity in safeCities) selectedCity else safeCities.firstOrNull().orEmpty()
                    onChange(newProvince, safeCity)
                },
                modifier = Modifier.weight(0.46f),
            )
            WheelColumn(
                count = cities.size,
                selectedIndex = maxOf(cities.indexOf(selectedCity), 0),
                label = { cities[it] },
                selectedColor = LocationColor,
                otherColor = LocationColor,
                weight = FontWeight.Normal,
                onSelect = { onChange(selectedProvince, cities[it]) },
                modifier = Modifier.weight(0.54f),
            )
        }
    }
}

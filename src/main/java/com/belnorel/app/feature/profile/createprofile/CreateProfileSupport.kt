/*
 * Provides shared pieces for the create-profile form. These are grapheme-aware text truncation,
 * drawn backgrounds for input fields and selected options, an animated switch row, and wheel
 * pickers for a birth date-time and a province/city pair. Each picker stacks a tinted selection
 * band under a row of WheelColumn instances, and each WheelColumn adapts WheelPickerColumn with a
 * WheelColumnItem row renderer. The pickers are controlled. They derive wheel indices from the
 * values passed in and report every wheel change through a callback. Before publishing, they
 * recompute dependent values, such as clamping the day or falling back to another city.
 */
package com.belnorel.app.feature.profile.createprofile

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.tools.ToolLocationData
import com.belnorel.app.shared.WheelPickerColumn
import java.text.BreakIterator
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth

/**
 * Counts user-perceived characters, not UTF-16 units, so an emoji or a letter with a combining
 * mark is never cut in half. With limit 3 on "abcdef", next() returns 1, 2 and 3, giving "abc". A
 * shorter string hits DONE and is returned whole. A limit of zero or less skips the loop and
 * yields an empty string.
 */
internal fun profilePrefixChars(value: String, limit: Int): String {
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(value)
    var end = 0
    repeat(limit) {
        end = iterator.next()
        if (end == BreakIterator.DONE) return value
    }
    return value.substring(0, end)
}

/**
 * Draws a sunken field look: a shadow, a faint fill, then a border. The shadow uses the seal
 * colour only when focused, because its alpha is 0 otherwise.
 */
internal fun Modifier.createProfileGroove(
    cornerRadius: Dp = 12.dp,
    isFocused: Boolean = false,
): Modifier {
    val shape = ContinuousRoundedRectShape(cornerRadius)
    return iosShadow(
        TodayPalette.seal.copy(alpha = if (isFocused) 0.12f else 0f),
        5.dp,
        0.dp,
        0.dp,
        shape,
    ).drawBehind {
        drawRoundRect(
            color = hex("8E8984", 0.085f),
            cornerRadius = CornerRadius(cornerRadius.toPx()),
        )
        if (isFocused) {
            // The stroke is inset by half its width and the size shrinks by the full width, so the
            // line stays inside the bounds instead of being clipped. The corner radius shrinks by
            // the same half width to keep the curve concentric with the fill.
            val strokeWidth = 1.dp.toPx()
            drawRoundRect(
                color = TodayPalette.seal.copy(alpha = 0.55f),
                topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                size = Size(size.width - strokeWidth, size.height - strokeWidth),
                cornerRadius = CornerRadius(cornerRadius.toPx() - strokeWidth / 2),
                style = Stroke(strokeWidth),
            )
        } else {
            // When unfocused, a thinner border fades from a darker top edge to a near-white bottom
            // edge.
            val strokeWidth = 0.8.dp.toPx()
            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(hex("8E8984", 0.3f), Color.White.copy(alpha = 0.85f)),
                ),
                topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                size = Size(size.width - strokeWidth, size.height - strokeWidth),
                cornerRadius = CornerRadius(cornerRadius.toPx() - strokeWidth / 2),
                style = Stroke(strokeWidth),
            )
        }
    }
}

/**
 * Marks a chosen option with a faint seal-tinted fill and a 1dp seal border, inset the same way as
 * the focused groove. Drawing behind the content leaves layout and size unchanged.
 */
internal fun Modifier.createProfileSealSelected(cornerRadius: Dp = 12.dp): Modifier =
    drawBehind {
        val seal = TodayPalette.seal
        drawRoundRect(
            color = seal.copy(alpha = 0.07f),
            cornerRadius = CornerRadius(cornerRadius.toPx()),
        )
        val strokeWidth = 1.dp.toPx()
        drawRoundRect(
            color = seal.copy(alpha = 0.55f),
            topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
            size = Size(size.width - strokeWidth, size.height - strokeWidth),
            cornerRadius = CornerRadius(cornerRadius.toPx() - strokeWidth / 2),
            style = Stroke(strokeWidth),
        )
    }

@Composable
internal fun CreateProfileSolarToggle(
    title: String,
    subtitle: String,
    isOn: Boolean,
    onToggle: () -> Unit,
    tone: TodayTone,
    modifier: Modifier = Modifier,
) {
    val trackColor by animateColorAsState(
        if (isOn) TodayPalette.seal.copy(alpha = 0.92f) else hex("1F1D1B", 0.16f),
        animationSpec = tween(160),
        label = "track",
    )
    // The knob sits 2dp in from the left when off and 22dp when on. 22 + 28 leaves a 2dp margin
    // inside the 52dp track, which matches the 2dp vertical inset (2 + 28 + 2 = 32).
    val knobOffset by animateDpAsState(
        if (isOn) 22.dp else 2.dp,
        animationSpec = tween(160),
        label = "knob",
    )
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(58.dp)
            .pressable {
                Analytics.click("create_profile_solar_toggle_is_on_toggle")
                onToggle()
            }
            .semantics {
                contentDescription = ChineseScript.display(title)
                stateDescription = ChineseScript.display(if (isOn) "已开启" else "已关闭")
                role = Role.Switch
            }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(title, color = tone.ink, style = TodayType.serif(15f))
            Text(
                subtitle,
                color = tone.ink2,
                style = TodayType.sans(11.5f).copy(letterSpacing = 0.4.sp),
            )
        }
        Box(modifier = Modifier.size(52.dp, 32.dp)) {
            Box(
                modifier = Modifier
                    .size(52.dp, 32.dp)
                    .background(trackColor, CircleShape),
            )
            Box(
                modifier = Modifier
                    .offset(x = knobOffset, y = 2.dp)
                    .size(28.dp)
                    .iosShadow(
                        hex("24182A", 0.2f),
                        3.dp,
                        0.dp,
                        1.dp,
                        CircleShape,
                    )
                    .background(hex("FFFEFC"), CircleShape),
            )
        }
    }
}

/**
 * Both values are applied as dp. A wheel shows a little over five 34dp rows within 176dp.
 */
private const val WheelHeight = 176
private const val WheelRowHeight = 34

@Composable
private fun WheelSelectionBand(color: Color) {
    WheelBand(
        color = color.copy(alpha = 0.07f),
        horizontalPadding = 10.dp,
        height = WheelRowHeight.dp,
        cornerRadius = 18.dp,
    )
}

@Composable
internal fun WheelBand(
    color: Color,
    horizontalPadding: Dp,
    height: Dp,
    cornerRadius: Dp,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth()
                .height(height)
                .background(color, ContinuousRoundedRectShape(cornerRadius)),
        )
    }
}

@Composable
internal fun WheelColumn(
    count: Int,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    title: (Int) -> String,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    centered: Boolean = true,
    height: Int = WheelHeight,
    itemHeight: Int = WheelRowHeight,
    fontSize: Float = 15f,
    dimmed: Boolean = false,
) {
    // One renderer is built per composition and reused for every row through the row lambda.
    val item = WheelColumnItem(fadeUnselected = !dimmed, textSize = fontSize, bold = highlighted, verbatim = false, title = title)
    WheelPickerColumn(
        count = count,
        selectedIndex = selectedIndex,
        onSelect = onSelected,
        rowHeight = itemHeight.dp,
        modifier = modifier.fillMaxSize(),
        row = { index, selected -> item(index, selected) },
    )
}

@Composable
internal fun CreateProfileWheelDatePicker(
    selection: LocalDateTime,
    onSelectionChange: (LocalDateTime) -> Unit,
    bandColor: Color,
    modifier: Modifier = Modifier,
) {
    // The year list is remembered from the first composition and runs from 1900 to the current
    // year. A selection year outside that range gives indexOf -1, which is coerced to the first
    // row.
    val years = remember { (1900..LocalDate.now().year).toList() }
    // The day wheel's row count follows the selected month, so February 2023 has 28 rows.
    val daysInMonth = YearMonth.of(selection.year, selection.monthValue).lengthOfMonth()

    // Every wheel change rebuilds the full LocalDateTime from the current selection with one field
    // replaced. The day is clamped to the new month's length: 31 January followed by choosing
    // February in 2023 gives min(31, 28) = 28. Without the clamp, LocalDateTime.of would throw.
    // Moving 29 February 2024 to 2023 is clamped the same way.
    fun publish(
        year: Int = selection.year,
        month: Int = selection.monthValue,
        day: Int = selection.dayOfMonth,
        hour: Int = selection.hour,
        minute: Int = selection.minute,
    ) {
        val clampedDay = minOf(day, YearMonth.of(year, month).lengthOfMonth())
        onSelectionChange(LocalDateTime.of(year, month, clampedDay, hour, minute))
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(WheelHeight.dp)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The band is composed before the row, so it paints underneath the wheel text.
        WheelSelectionBand(color = bandColor)
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The column weights add up to 1.0 (0.30 + 2 × 0.17 + 2 × 0.18).
            WheelColumn(
                count = years.size,
                selectedIndex = years.indexOf(selection.year).coerceAtLeast(0),
                onSelected = { publish(year = years[it]) },
                title = { "${years[it]}年" },
                highlighted = true,
                modifier = Modifier.weight(0.30f),
            )
            WheelColumn(
                count = 12,
                selectedIndex = selection.monthValue - 1,
                onSelected = { publish(month = it + 1) },
                title = { "${it + 1}月" },
                highlighted = false,
                modifier = Modifier.weight(0.17f),
            )
            WheelColumn(
                count = daysInMonth,
                selectedIndex = selection.dayOfMonth - 1,
                onSelected = { publish(day = it + 1) },
                title = { "${it + 1}日" },
                highlighted = false,
                modifier = Modifier.weight(0.17f),
            )
            WheelColumn(
                count = 24,
                selectedIndex = selection.hour,
                onSelected = { publish(hour = it) },
                title = { "${it}时" },
                highlighted = false,
                modifier = Modifier.weight(0.18f),
            )
            // Minutes are zero-padded, so 5 shows as "05".
            WheelColumn(
                count = 60,
                selectedIndex = selection.minute,
                onSelected = { publish(minute = it) },
                title = { String.format("%02d", it) },
                highlighted = false,
                modifier = Modifier.weight(0.18f),
            )
        }
    }
}

@Composable
internal fun CreateProfileWheelLocationPicker(
    province: String,
    city: String,
    onChange: (province: String, city: String) -> Unit,
    bandColor: Color,
    modifier: Modifier = Modifier,
) {
    val provinces = ToolLocationData.provinces
    val safeProvince = province.ifEmpty { provinces.firstOrNull().orEmpty() }
    val cities = ToolLocationData.cities(safeProvince)
    val safeCity = city.takeIf { it in cities } ?: cities.firstOrNull().orEmpty()

    // Keyed on the raw inputs. When normalisation changed either value, the corrected pair is
    // pushed once so the caller's state matches the wheels. After the caller adopts it, the values
    // are equal and no further call is made.
    LaunchedEffect(province, city) {
        if (safeProvince != province || safeCity != city) {
            onChange(safeProvince, safeCity)
        }
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(WheelHeight.dp)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        WheelSelectionBand(color = bandColor)
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // On a province change, the current city is kept if the new province also lists it.
            // Otherwise the new province's first city is used, so the reported pair is always
            // consistent.
            WheelColumn(
                count = provinces.size,
                selectedIndex = provinces.indexOf(safeProvince).coerceAtLeast(0),
                onSelected = {
                    val nextProvince = provinces[it]
                    val nextCity = ToolLocationData.cities(nextProvince).let { nextCities ->
                        safeCity.takeIf { current -> current in nextCities }
                            ?: nextCities.firstOrNull().orEmpty()
                    }
                    onChange(nextProvince, nextCity)
                },
                title = { provinces[it] },
                highlighted = false,
                modifier = Modifier.weight(0.46f),
                centered = false,
            )
            // Indices refer to the normalised province's city list, so each selection reports that
            // province together with one of its own cities.
            WheelColumn(
                count = cities.size,
                selectedIndex = cities.indexOf(safeCity).coerceAtLeast(0),
                onSelected = { onChange(safeProvince, cities[it]) },
                title = { cities[it] },
                highlighted = false,
                modifier = Modifier.weight(0.54f),
                centered = false,
            )
        }
    }
}

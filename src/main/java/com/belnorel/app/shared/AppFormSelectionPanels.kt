/*
 * Compose panels for picking values inside AppFormPanelFrame: a two-column grid of text options, a
 * date-and-time picker with Date and Time tabs, and a province-and-city picker, the last two built
 * from the generic AppValueSelectionColumn below. Each picker keeps its draft in remembered state
 * and hands it out only through onConfirm, while the option grid reports each tap through onSelect
 * straight away. Every value column keeps the selected row centred in a fixed viewport. It jumps
 * there on first composition, then animates or jumps again whenever the selection changes. Date
 * edits all pass through AppDateTimeSelectionLogic.setDate, which receives the draft together with
 * initialDisplay and minDate.
 */
package com.belnorel.app.shared

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.black
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.sansStyle

import java.util.Date
import java.util.Locale

/**
 * Fixed height of every row in a value column; the centring offset in AppValueSelectionColumn is
 * derived from it, so changing it moves where the selected row lands.
 */
internal val ColumnRowHeight = 44.dp
/**
 * Gap between rows in a value column; the centring offset is measured from the item's own top, so
 * it does not depend on this gap.
 */
private val ColumnRowSpacing = 5.dp
/**
 * Visible height of each value column's scrolling list; half of it, minus half a row, is how far
 * the selected row's top sits below the viewport top.
 */
private val ColumnViewportHeight = 218.dp

/**
 * Shows options two per row; the selected one is the entry equal to selection, and a tap reports
 * the tapped option at once through onSelect.
 */
@Composable
fun AppOptionSelectionPanel(
    title: String,
    subtitle: String,
    options: List<String>,
    selection: String,
    accent: Color,
    onCancel: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // Number of two-option rows, rounded up; for example 5 options give ceil(2.5) = 3 rows.
    val rows = kotlin.math.ceil(options.size / 2.0).toInt()
    // Estimates 52dp per row plus 24dp of padding, capped at 340dp; 3 rows give 180dp, while 13
    // rows would give 700dp and are capped, leaving the rest to the vertical scroll.
    val optionContentHeight = (rows * 52 + 24).coerceAtMost(340).dp
    // This call passes no confirm callback, so a choice is reported only through onSelect in each
    // option row.
    AppFormPanelFrame(
        "\u9009\u62e9\u504f\u597d",
        title,
        accent,
        onCancel,
        subtitle,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(optionContentHeight)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // Splits the options into pairs in list order; with an odd count the last chunk holds
            // a single option.
            options.chunked(2).forEach { pair ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { option ->
                        val selected = option == selection
                        // Weight 1 gives each option in a pair an equal half of the row width.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .appFormPressable {
                                    // The analytics click is recorded before the selection is
                                    // handed to the caller.
                                    SharedAnalytics.click("app_option_selection_panel_select")
                                    onSelect(option)
                                }
                                .heightIn(min = 43.dp)
                                .continuousPaper(
                                    if (selected) AppTheme.interactionSurface else black(0.022f),
                                    if (selected) AppTheme.interactionBorder else Color.Transparent,
                                    0.8.dp,
                                    12.dp,
                                )
                                .padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Weight 1 lets the label take the space left over, so the checkmark
                            // stays at the right edge.
                            AppText(
                                option,
                                sansStyle(14f, if (selected) FontWeight.SemiBold else FontWeight.Medium),
                                AppTheme.textPrimary,
                                Modifier.weight(1f),
                            )
                            // Only the option equal to selection shows the checkmark; if no option
                            // matches, none is marked.
                            if (selected) {
                                SFSymbolIcon("checkmark", 10.dp, AppTheme.interactionAccent, weight = FontWeight.Bold)
                            }
                        }
                    }
                    // A lone final option would otherwise stretch to full width, so a spacer fills
                    // the other half and keeps it aligned with the column above.
                    if (pair.size == 1) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Edits a draft Date in two tabs, one for year, month and day and one for hour and minute;
 * onConfirm receives the draft, and onCancel leaves the caller's date untouched.
 */
@Composable
fun AppDateTimeSelectionPanel(
    initialDate: Date,
    accent: Color,
    onCancel: () -> Unit,
    onConfirm: (Date) -> Unit,
    title: String = "\u6838\u5fc3\u51fa\u751f\u4f9d\u636e",
    subtitle: String = "\u9009\u62e9\u51fa\u751f\u65f6\u95f4",
    confirmLabel: String = "\u786e\u8ba4\u4f7f\u7528",
    range: IntRange = IntRange(1900, AppDateTimeSelectionLogic.currentYear()),
    initialDisplay: Date = Date(),
    reduceMotionOverride: Boolean = true,
    minDate: Date? = null,
) {
    val reduceMotion = rememberReduceMotion()
    // Remembered once from initialDate; later changes to initialDate do not reset the draft.
    var date by remember { mutableStateOf(initialDate) }
    // Which tab is shown; switching tabs never changes the draft date.
    var mode by remember { mutableStateOf(DateTimeMode.Date) }
    // Recomputed on every recomposition, so each column's selection always follows the current
    // draft.
    val p = AppDateTimeSelectionLogic.components(date)
    val year = p.year
    val month = p.monthValue
    val day = p.dayOfMonth
    val hour = p.hour
    val minute = p.minute
    // The length of the day column depends on the draft year and month, so changing either one
    // recomposes the day list with the right number of entries.
    val days = AppDateTimeSelectionLogic.daysInMonth(year, month)

    // Replaces the given components of the draft date.
    fun setDate(
        year: Int? = null,
        month: Int? = null,
        day: Int? = null,
        hour: Int? = null,
        minute: Int? = null,
    ) {
        // Every column edit goes through the logic helper, which also receives initialDisplay and
        // minDate, so any adjusting of the new value happens there and not in the columns.
        date = AppDateTimeSelectionLogic.setDate(date, initialDisplay, year, month, day, hour, minute, minDate)
    }

    // The confirm lambda reads the draft when it is pressed, not when the frame is composed.
    AppFormPanelFrame(
        title,
        subtitle,
        accent,
        onCancel,
        AppDateTimeSelectionLogic.summary(date, reduceMotionOverride),
        confirmLabel,
        { onConfirm(date) },
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One pressable tab per DateTimeMode entry, in declaration order, each taking an
                // equal share of the width.
                DateTimeMode.entries.forEach { item ->
                    val selected = mode == item
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .appFormPressable { mode = item }
                            .heightIn(min = 36.dp)
                            .continuousPaper(
                                if (selected) AppTheme.interactionSurface else black(0.022f),
                                if (selected) AppTheme.interactionBorder else Color.Transparent,
                                0.8.dp,
                                12.dp,
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(
                            item.title,
                            sansStyle(13f, FontWeight.SemiBold),
                            if (selected) AppTheme.textPrimary else AppTheme.textSecondary,
                            Modifier,
                        )
                    }
                }
            }
            // A duration of 0 makes the tab switch instant when reduce motion is on; otherwise the
            // tabs fade over 200ms.
            Crossfade(
                targetState = mode,
                animationSpec = tween(if (reduceMotion) 0 else 200, easing = easeOut),
            ) { nextMode ->
                when (nextMode) {
                    DateTimeMode.Date -> {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp, 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Years come from range; if the draft year lies outside it, indexOf
                            // returns -1 and the column neither scrolls nor marks a row.
                            AppValueSelectionColumn(
                                title = "\u5e74",
                                values = range.toList(),
                                selection = year,
                                display = { value -> value.toString() },
                                accent = accent,
                                onSelect = { value -> setDate(year = value) },
                                modifier = Modifier.weight(1f),
                            )
                            AppValueSelectionColumn(
                                title = "\u6708",
                                values = (1..12).toList(),
                                selection = month,
                                display = { value -> "$value\u6708" },
                                accent = accent,
                                onSelect = { value -> setDate(month = value) },
                                modifier = Modifier.weight(1f),
                            )
                            // Rebuilt from days, so for example a month of 30 days shows 1 to 30.
                            AppValueSelectionColumn(
                                title = "\u65e5",
                                values = (1..days).toList(),
                                selection = day,
                                display = { value -> value.toString() },
                                accent = accent,
                                onSelect = { value -> setDate(day = value) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }

                    DateTimeMode.Time -> {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp, 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Zero-pads with Locale.US so 7 shows as 07 in ASCII digits whatever
                            // the device locale is.
                            AppValueSelectionColumn(
                                title = "\u5c0f\u65f6",
                                values = (0..23).toList(),
                                selection = hour,
                                display = { value -> "%02d".format(Locale.US, value) },
                                accent = accent,
                                onSelect = { value -> setDate(hour = value) },
                                modifier = Modifier.weight(1f),
                            )
                            AppValueSelectionColumn(
                                title = "\u5206\u949f",
                                values = (0..59).toList(),
                                selection = minute,
                                display = { value -> "%02d".format(Locale.US, value) },
                                accent = accent,
                                onSelect = { value -> setDate(minute = value) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks a province, then a city from the list that cities returns for it; the pair is reported
 * only through onConfirm.
 */
@Composable
fun AppLocationSelectionPanel(
    initialProvince: String,
    initialCity: String,
    provinces: List<String>,
    cities: (String) -> List<String>,
    accent: Color,
    onCancel: () -> Unit,
    onConfirm: (String, String) -> Unit,
    title: String = "\u6838\u5fc3\u51fa\u751f\u4f9d\u636e",
    subtitle: String = "\u9009\u62e9\u51fa\u751f\u5730\u70b9",
) {
    // Keeps initialProvince only if it appears in provinces, otherwise falls back to the first
    // province, or to an empty value when the list is empty.
    var draftProvince by remember {
        mutableStateOf(
            if (initialProvince in provinces) {
                initialProvince
            } else {
                provinces.firstOrNull().orEmpty()
            }
        )
    }
    // Validated against the cities of the already chosen draft province, with the same fallback to
    // that list's first entry.
    var draftCity by remember {
        mutableStateOf(
            cities(draftProvince).let { allowed ->
                if (initialCity in allowed) initialCity else allowed.firstOrNull().orEmpty()
            }
        )
    }
    // The summary shows the current draft pair, separated by a middle dot.
    AppFormPanelFrame(
        title,
        subtitle,
        accent,
        onCancel,
        "$draftProvince \u00b7 $draftCity",
        onConfirm = { onConfirm(draftProvince, draftCity) },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp, 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Changing the province keeps the current city only if the new province also lists it;
            // otherwise it moves to that province's first city.
            AppValueSelectionColumn(
                title = "\u7701\u4efd",
                values = provinces,
                selection = draftProvince,
                display = { it },
                accent = accent,
                onSelect = { selected ->
                    draftProvince = selected
                    val allowed = cities(selected)
                    if (draftCity !in allowed) {
                        draftCity = allowed.firstOrNull().orEmpty()
                    }
                },
                modifier = Modifier.weight(1f),
            )
            // The city list is fetched again on each recomposition, so it always matches the draft
            // province.
            AppValueSelectionColumn(
                title = "\u57ce\u5e02",
                values = cities(draftProvince),
                selection = draftCity,
                display = { it },
                accent = accent,
                onSelect = { draftCity = it },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * A titled, fixed-height scrolling list that marks and centres the entry equal to selection; taps
 * call onSelect only while enabledOverride is true.
 */
@Composable
fun <Value> AppValueSelectionColumn(
    title: String,
    values: List<Value>,
    selection: Value,
    display: (Value) -> String,
    accent: Color,
    onSelect: (Value) -> Unit,
    modifier: Modifier = Modifier,
    blurEnabledOverride: Boolean = false,
    enabledOverride: Boolean = true,
) {
    val reduceMotion = rememberReduceMotion()
    val state = rememberLazyListState()
    val density = LocalDensity.current
    // Centre-align rows in viewport. We scroll the item so its top sits
    // half-row above the viewport centre.
    val centerOffsetPx = with(density) {
        (ColumnViewportHeight / 2f - ColumnRowHeight / 2f).roundToPx()
    }
    // Updated state lets the one-shot effect below read the index from the latest composition
    // instead of one captured earlier.
    val currentSelectedIndex by rememberUpdatedState(values.indexOf(selection))

    // Runs once per entry into composition and jumps without animation, because nothing is on
    // screen yet to animate from.
    LaunchedEffect(Unit) {
        // A selection that is missing from values leaves the list at its top.
        if (currentSelectedIndex < 0) return@LaunchedEffect
        state.scrollToItem(currentSelectedIndex, -centerOffsetPx)
    }

    // The effect keyed on selection also runs on first composition; this flag skips that run,
    // because the initial jump above already handles it.
    var firstRun by remember { mutableStateOf(true) }
    LaunchedEffect(selection) {
        if (firstRun) {
            firstRun = false
            return@LaunchedEffect
        }
        // Looks the row up again because values may have changed along with selection.
        val idx = values.indexOf(selection)
        if (idx < 0) return@LaunchedEffect
        // With reduce motion on, the list jumps straight to the centred position instead of
        // animating.
        if (reduceMotion) {
            state.scrollToItem(idx, -centerOffsetPx)
            return@LaunchedEffect
        }
        // Animate to centre the target row using its measured position.
        val info = state.layoutInfo
        // Measured positions exist only for rows currently laid out, so a target off screen has no
        // entry here.
        val itemInfo = info.visibleItemsInfo.firstOrNull { it.index == idx }
        if (itemInfo != null) {
            // Centre-to-centre distance in pixels; for example, with a viewport of 0..436 the
            // centre is 218, and an item at offset 300 with size 88 has its centre at 344, giving
            // delta 126, so the list scrolls forward by 126px.
            val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2f
            val itemCenter = itemInfo.offset + itemInfo.size / 2f
            val delta = itemCenter - viewportCenter
            state.animateScrollBy(delta, tween(200, easing = easeOut))
        } else {
            // Off-screen targets have no measured offset, so the list falls back to the same jump
            // as the first composition.
            state.scrollToItem(idx, -centerOffsetPx)
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        AppText(
            title,
            sansStyle(11.5f, FontWeight.Medium),
            AppTheme.textSecondary,
            Modifier.padding(start = 4.dp),
        )
        LazyColumn(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .height(ColumnViewportHeight),
            verticalArrangement = Arrangement.spacedBy(ColumnRowSpacing),
        ) {
            // Each row compares its value with selection by equality, so duplicate values would
            // all appear selected.
            itemsIndexed(values) { _, value ->
                val isSelected = value == selection
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ColumnRowHeight)
                        .appFormPressable { if (enabledOverride) onSelect(value) }
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(
                            display(value),
                            sansStyle(14f, if (isSelected) FontWeight.SemiBold else FontWeight.Medium),
                            AppTheme.textPrimary,
                            Modifier.weight(1f),
                        )
                        if (isSelected) {
                            SFSymbolIcon("checkmark", 10.dp, AppTheme.interactionAccent, weight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
